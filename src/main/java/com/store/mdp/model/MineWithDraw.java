package com.store.mdp.model;

/**
 * A withdrawal record of withdraw/myWithdrawLog. status "4" is done, "6" revoked, any other in
 * progress; creationDate is epoch milliseconds.
 */
public class MineWithDraw {

	private String id;
	private String balance;
	private String status;
	private String statusStr;
	private String creationDate;

	public String getBalance() {
		return balance;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public String getCreationDate() {
		return creationDate;
	}

	/** The same record is the same id, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof MineWithDraw && id != null && id.equals(((MineWithDraw) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
