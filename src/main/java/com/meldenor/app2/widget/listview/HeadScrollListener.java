/*
 * Callback contract with one method that receives an integer margin.
 */
package com.meldenor.app2.widget.listview;

public interface HeadScrollListener {

	public void onHeadScroll(int margin);
	
}
