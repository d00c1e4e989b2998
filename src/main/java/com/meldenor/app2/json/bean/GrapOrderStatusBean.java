/*
 * Adds a public GrapBean payload beside the inherited status and message.
 */
package com.meldenor.app2.json.bean;

/**
 * 抢单的Bean
 */
public class GrapOrderStatusBean extends BaseParseBean {
    public GrapBean data;
}
