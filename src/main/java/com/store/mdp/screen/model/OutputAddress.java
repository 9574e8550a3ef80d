package com.store.mdp.screen.model;

import java.io.Serializable;

/**
 * A saved delivery address (an item of ws_sp_address_get); sent between screens as the extra
 * "address".
 */
public class OutputAddress implements Serializable {

	private String colID;
	private String colName;
	private String colPhone;
	private String colProvince;
	private String colCity;
	private String colArea;
	private String colAddress;

	public String getColID() {
		return colID;
	}

	public String getColName() {
		return colName;
	}

	public String getColPhone() {
		return colPhone;
	}

	public String getColProvince() {
		return colProvince;
	}

	public String getColCity() {
		return colCity;
	}

	public String getColArea() {
		return colArea;
	}

	public String getColAddress() {
		return colAddress;
	}
}
