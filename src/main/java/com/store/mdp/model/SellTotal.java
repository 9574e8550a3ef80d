package com.store.mdp.model;

/**
 * One entry of the account detail (statistics/rebate/list): a rebate or reward credited to the
 * account.
 */
public class SellTotal {

	private String id;
	private String title;
	private String amount;
	private String createDateStr;
	private String statusStr;

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public String getStatusStr() {
		return statusStr;
	}

	/** The same entry is the same id, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof SellTotal && id != null && id.equals(((SellTotal) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
