/*
 * Adds a public GrapOrderData payload to the inherited status and message.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.message.GrapOrderData;

public class GrapOrderParseBean extends BaseParseBean {
    public GrapOrderData data;

}
