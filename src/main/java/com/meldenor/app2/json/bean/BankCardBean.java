/*
 * Holds a bank card's bank code, card number and holder name as strings.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

public class BankCardBean extends JsonBean<BankCardBean> implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**开户行代码*/
	private String bank_code;
	/**银行卡号*/
	private String bank_card;
	/**持卡人姓名*/
	private String realname;
	
	public String getBank_code() {
		return bank_code;
	}
	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}
	/**
	 * The card_number accessors read and write the bank_card field, so the accessor name differs
	 * from the field it backs.
	 */
	public String getCard_number() {
		return bank_card;
	}
	public void setCard_number(String card_number) {
		this.bank_card = card_number;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}

}
