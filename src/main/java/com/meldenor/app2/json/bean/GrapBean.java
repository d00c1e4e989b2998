/*
 * Exposes its one value as a public field with no accessors.
 */
package com.meldenor.app2.json.bean;

public class GrapBean {
    /**
     * 抢单后，订单的状态
     */
    public int status;
}
