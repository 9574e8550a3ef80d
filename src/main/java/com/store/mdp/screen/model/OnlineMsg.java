/*
 * Value object for one message: id, description, type and creation time, all strings that start as
 * empty rather than null. equals and hashCode use exactly these four fields, so two messages match
 * only when all four match, and any state inherited from OutputBase is ignored.
 */
package com.store.mdp.screen.model;

/**
 * 消息列表获取的消息
 *
 */
public class OnlineMsg extends OutputBase {
	public OnlineMsg() {
	}

	private String colID = "";
	private String colDesc = "";
	private String colType = "";
	private String colCrtTime = "";

	public String getColID() {
		return colID;
	}

	public void setColID(String colID) {
		this.colID = colID;
	}

	public String getColDesc() {
		return colDesc;
	}

	public void setColDesc(String colDesc) {
		this.colDesc = colDesc;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	public String getColCrtTime() {
		return colCrtTime;
	}

	public void setColCrtTime(String colCrtTime) {
		this.colCrtTime = colCrtTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The getClass comparison means a subclass instance never equals an OnlineMsg, even with
		// the same four fields.
		if (o == null || getClass() != o.getClass())
			return false;

		OnlineMsg onlineMsg = (OnlineMsg) o;

		if (colID != null ? !colID.equals(onlineMsg.colID)
				: onlineMsg.colID != null)
			return false;
		if (colDesc != null ? !colDesc.equals(onlineMsg.colDesc)
				: onlineMsg.colDesc != null)
			return false;
		if (colType != null ? !colType.equals(onlineMsg.colType)
				: onlineMsg.colType != null)
			return false;
		return (colCrtTime != null ? colCrtTime.equals(onlineMsg.colCrtTime)
				: onlineMsg.colCrtTime == null);

	}

	@Override
	public int hashCode() {
		// Folds each field in with multiplier 31, a null field counting as 0; e.g. colID "a" (hash
		// 97) with the rest null gives 97, then 3007, 93217 and finally 2889727.
		int result = colID != null ? colID.hashCode() : 0;
		result = 31 * result + (colDesc != null ? colDesc.hashCode() : 0);
		result = 31 * result + (colType != null ? colType.hashCode() : 0);
		result = 31 * result + (colCrtTime != null ? colCrtTime.hashCode() : 0);
		return result;
	}
}
