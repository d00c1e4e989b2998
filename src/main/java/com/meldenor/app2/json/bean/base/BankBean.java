package com.meldenor.app2.json.bean.base;

import java.util.List;

/**
 * Reply of the bank list: data is the list of banks a withdrawal can go to.
 */
public class BankBean extends JsonBean<List<BankBean.Bank>> {

	/** One bank: its code (sent with a withdrawal) and its display name. */
	public static class Bank {
		private String bank_code;
		private String bank_name;

		public String getBank_code() {
			return bank_code;
		}

		public String getBank_name() {
			return bank_name;
		}
	}
}
