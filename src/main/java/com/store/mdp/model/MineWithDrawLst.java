/*
 * Withdrawal log response that adds a count, a total and a list of MineWithDraw entries to the
 * APIResult envelope. The count, the total, cashWithdrawLogVO and bankCardVO are all strings.
 */
package com.store.mdp.model;

import java.util.List;

public class MineWithDrawLst extends APIResult {

	private String count;
	private String total;
	private String cashWithdrawLogVO;
	private String bankCardVO;
	private List<MineWithDraw> cashWithdrawLogVOs;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCashWithdrawLogVO() {
		return cashWithdrawLogVO;
	}

	public void setCashWithdrawLogVO(String cashWithdrawLogVO) {
		this.cashWithdrawLogVO = cashWithdrawLogVO;
	}

	public String getBankCardVO() {
		return bankCardVO;
	}

	public void setBankCardVO(String bankCardVO) {
		this.bankCardVO = bankCardVO;
	}

	/**
	 * The list is exposed under the name result: getResult and setResult read and write
	 * cashWithdrawLogVOs.
	 */
	public List<MineWithDraw> getResult() {
		return cashWithdrawLogVOs;
	}

	public void setResult(List<MineWithDraw> result) {
		this.cashWithdrawLogVOs = result;
	}

	/**
	 * The inherited status, message and code are not included in this string.
	 */
	@Override
	public String toString() {
		return "MineWithDrawLst [count=" + count + ", cashWithdrawLogVO="
				+ cashWithdrawLogVO + ", bankCardVO=" + bankCardVO
				+ ", result=" + cashWithdrawLogVOs + "]";
	}

}
