/*
 * Supplies wheel items as strings by index, with item count and maximum length.
 */
package com.meldenor.app2.adapter;

public interface WheelAdapter {

    /** Wheel adapter interface */

        String getItem(int index);

        int getItemsCount();

        int getMaximumLength();

}
