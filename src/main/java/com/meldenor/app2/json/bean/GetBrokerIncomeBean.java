package com.meldenor.app2.json.bean;

/**
 * A line of a clinic manager's income list; same fields and codes as MyincomeBean.
 */
public class GetBrokerIncomeBean extends MyincomeBean {
}
