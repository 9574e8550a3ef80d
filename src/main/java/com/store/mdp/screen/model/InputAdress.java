/*
 * Request body carrying one shipping address: an id plus contact name, phone, province, city, area
 * and street text, on top of whatever InputBase adds. Every field is public and also has a getter
 * and setter, so values can be read or written either way with no checks in between.
 */
package com.store.mdp.screen.model;

public class InputAdress extends InputBase{

	public String address_id;
	public String colName;
	public String colPhone;
	public String colProvince;
	public String colCity;
	public String colArea;
	public String colAddress;
	public boolean colFirst;// 是否是默认地址
	public String getAddress_id() {
		return address_id;
	}
	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public String getColPhone() {
		return colPhone;
	}
	public void setColPhone(String colPhone) {
		this.colPhone = colPhone;
	}
	public String getColProvince() {
		return colProvince;
	}
	public void setColProvince(String colProvince) {
		this.colProvince = colProvince;
	}
	public String getColCity() {
		return colCity;
	}
	public void setColCity(String colCity) {
		this.colCity = colCity;
	}
	public String getColArea() {
		return colArea;
	}
	public void setColArea(String colArea) {
		this.colArea = colArea;
	}
	public String getColAddress() {
		return colAddress;
	}
	public void setColAddress(String colAddress) {
		this.colAddress = colAddress;
	}
	/**
	 * Boxes the primitive colFirst, so the result is never null and reads false until something
	 * sets it.
	 */
	public Boolean getColFirst() {
		return colFirst;
	}
	/**
	 * Unboxes on assignment, so passing null throws NullPointerException instead of clearing the
	 * flag.
	 */
	public void setColFirst(Boolean colFirst) {
		this.colFirst = colFirst;
	}
	
}
