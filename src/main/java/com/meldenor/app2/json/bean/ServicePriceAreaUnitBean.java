/*
 * Carries a ServicePriceAreaBean in the public data field, extending BaseParseBean.
 */
package com.meldenor.app2.json.bean;

/**
 * 接收价格单元类
 */
public class ServicePriceAreaUnitBean extends BaseParseBean {
    public ServicePriceAreaBean data;
}
