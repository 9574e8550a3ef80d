/*
 * Request body for creating an order: one InputOrderItem holds the buyer's contact and address,
 * the amounts and phase, and two lists, one of InputMcdItem lines and one of InputCoupleItem uses.
 * The three nested types are inner, not static, classes, so each instance is bound to an enclosing
 * InputInsertOrder and outside code must create one with outer.new InputOrderItem(). Nothing here
 * computes or cross-checks the amounts; every total is whatever the sender supplied.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class InputInsertOrder extends InputBase{
	/**
	 * Null until set; no default item is created.
	 */
	public InputOrderItem item;
	

	public InputOrderItem getItem() {
		return item;
	}

	public void setItem(InputOrderItem item) {
		this.item = item;
	}

	public class InputOrderItem{
		public String colName;
		public String colTel;
		public String colProvince;
		public String colCity;
		public String colArea;
		public String colAddress;
		/**
		 * colPrice and colTotal are separate inputs; nothing derives one from the other or from
		 * the item lines.
		 */
		public float colPrice;
		public float colTotal;
		public String colPhase;
		public String colTypeID;
		public float colCoupAmount;   //优惠券
		public float colAccount; //账户金额
		
		/**
		 * Both lists stay null until set, so readers must handle null as well as an empty list.
		 */
		public List<InputMcdItem> mcditems; //商品列表
		public List<InputCoupleItem> coupleitems; //优惠券使用列表
		
		
		public String getColName() {
			return colName;
		}
		public void setColName(String colName) {
			this.colName = colName;
		}
		public String getColTel() {
			return colTel;
		}
		public void setColTel(String colTel) {
			this.colTel = colTel;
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
		public float getColPrice() {
			return colPrice;
		}
		public void setColPrice(float colPrice) {
			this.colPrice = colPrice;
		}
		public float getColTotal() {
			return colTotal;
		}
		public void setColTotal(float colTotal) {
			this.colTotal = colTotal;
		}
		public String getColPhase() {
			return colPhase;
		}
		public void setColPhase(String colPhase) {
			this.colPhase = colPhase;
		}
		public String getColTypeID() {
			return colTypeID;
		}
		public void setColTypeID(String colTypeID) {
			this.colTypeID = colTypeID;
		}
		public float getColCoupAmount() {
			return colCoupAmount;
		}
		public void setColCoupAmount(float colCoupAmount) {
			this.colCoupAmount = colCoupAmount;
		}
		public float getColAccount() {
			return colAccount;
		}
		public void setColAccount(float colAccount) {
			this.colAccount = colAccount;
		}
		public List<InputMcdItem> getMcditems() {
			return mcditems;
		}
		public void setMcditems(List<InputMcdItem> mcditems) {
			this.mcditems = mcditems;
		}
		public List<InputCoupleItem> getCoupleitems() {
			return coupleitems;
		}
		public void setCoupleitems(List<InputCoupleItem> coupleitems) {
			this.coupleitems = coupleitems;
		}
		
		
	}
	/**
	 * One order line; colOldPrice, colPrice, colDiscount and colTotal are stored as given, with no
	 * check that colTotal equals colPrice times colNum.
	 */
	public class InputMcdItem{
		public String colMcdID;
		/**
		 * Plain int count; zero or negative values are accepted as set.
		 */
		public int colNum;
		public float colOldPrice;
		public float colPrice;
		public float colDiscount;
		public float colTotal;
		
		public String getColMcdID() {
			return colMcdID;
		}
		public void setColMcdID(String colMcdID) {
			this.colMcdID = colMcdID;
		}
		public int getColNum() {
			return colNum;
		}
		public void setColNum(int colNum) {
			this.colNum = colNum;
		}
		public float getColOldPrice() {
			return colOldPrice;
		}
		public void setColOldPrice(float colOldPrice) {
			this.colOldPrice = colOldPrice;
		}
		public float getColPrice() {
			return colPrice;
		}
		public void setColPrice(float colPrice) {
			this.colPrice = colPrice;
		}
		public float getColDiscount() {
			return colDiscount;
		}
		public void setColDiscount(float colDiscount) {
			this.colDiscount = colDiscount;
		}
		public float getColTotal() {
			return colTotal;
		}
		public void setColTotal(float colTotal) {
			this.colTotal = colTotal;
		}
		
	}
	/**
	 * One entry per coupon applied, pairing a colCoupleID with a float colAmout; nothing here ties
	 * the sum of the entries to colCoupAmount.
	 */
	public class InputCoupleItem{
		public String colCoupleID;
		public float colAmout;
		
		public String getColCoupleID() {
			return colCoupleID;
		}
		public void setColCoupleID(String colCoupleID) {
			this.colCoupleID = colCoupleID;
		}
		public float getColAmout() {
			return colAmout;
		}
		public void setColAmout(float colAmout) {
			this.colAmout = colAmout;
		}
	}
}
