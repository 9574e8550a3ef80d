package com.store.mdp.model;

/**
 * A score exchange order, as scoreExchange/exchange/list names its fields. Status 2 is shipped
 * (it has an express number).
 */
public class ExchangeVO {

	private String id;
	private String scoreGoodsName;
	private String exchangeDateTime;
	private String score;
	private String statusStr;
	private String iconImage;
	private int status;
	private String expressNum;

	public String getScoreGoodsName() {
		return scoreGoodsName;
	}

	public String getExchangeDateTime() {
		return exchangeDateTime;
	}

	public String getScore() {
		return score;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public String getIconImage() {
		return iconImage;
	}

	public int getStatus() {
		return status;
	}

	public String getExpressNum() {
		return expressNum;
	}

	/** The same order is the same id, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ExchangeVO && id != null && id.equals(((ExchangeVO) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
