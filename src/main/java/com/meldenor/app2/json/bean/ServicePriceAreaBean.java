/*
 * Holds a price list as strings in one public field.
 */
package com.meldenor.app2.json.bean;

import java.util.ArrayList;

/**
 * 接收价格单元类
 */
public class ServicePriceAreaBean {

    public ArrayList<String> price; // 价格列表
}
