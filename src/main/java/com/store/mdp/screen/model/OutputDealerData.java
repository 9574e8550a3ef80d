/*
 * Response listing dealer records: items holds OutputDealer entries, each a flat set of string
 * fields covering identity, registration, legal and bank details, contacts, account links, grade,
 * and the colIsOwn and colIceBox pair. Every value, including times and flags, is text with no
 * parsing or validation, and each field is public as well as reachable through its getter and
 * setter.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class OutputDealerData extends OutputBase {
	/**
	 * Null until set; the getter returns this very list rather than a copy.
	 */
	public List<OutputDealer> items ;
	

	public List<OutputDealer> getItems() {
		return items;
	}

	public void setItems(List<OutputDealer> items) {
		this.items = items;
	}


	/**
	 * Non-static inner class, so a record can only be built from an OutputDealerData instance,
	 * e.g. data.new OutputDealer().
	 */
	public class OutputDealer {
		public String colDealID;  //冻品商ID
		public String colName;//冻品商名称
		/**
		 * Kept as a string, so ordering records by it depends on the text format the sender used.
		 */
		public String colCreateTime;//注册时间
		public String colRecordNo;//备案号
		public String colLicense;//授权书
		public String colBoss;//法人代表
		public String colBankName;//开户银行
		public String colBankAccount;//银行帐户
		public String colLinkman; //联系人
		public String colLinkmanTel;//联系电话
		public String colAccount;//用户账户编号
		public String colBandTel;//账号绑定电话
		public String colGradeID;//冻品商级别编号
		/**
		 * Compared as text: test with equals("1"), since a numeric comparison does not compile
		 * against a String.
		 */
		public String colIsOwn;//是否是智能冰箱用户 1为是 2为否
		/**
		 * Set independently of colIsOwn; nothing here clears it when colIsOwn says the dealer is
		 * not a user.
		 */
		public String colIceBox;//智能冰箱编号
		
		public String getColIceBox() {
			return colIceBox;
		}
		public void setColIceBox(String colIceBox) {
			this.colIceBox = colIceBox;
		}
		public String getColDealID() {
			return colDealID;
		}
		public void setColDealID(String colDealID) {
			this.colDealID = colDealID;
		}
		public String getColName() {
			return colName;
		}
		public void setColName(String colName) {
			this.colName = colName;
		}
		public String getColCreateTime() {
			return colCreateTime;
		}
		public void setColCreateTime(String colCreateTime) {
			this.colCreateTime = colCreateTime;
		}
		public String getColRecordNo() {
			return colRecordNo;
		}
		public void setColRecordNo(String colRecordNo) {
			this.colRecordNo = colRecordNo;
		}
		public String getColLicense() {
			return colLicense;
		}
		public void setColLicense(String colLicense) {
			this.colLicense = colLicense;
		}
		public String getColBoss() {
			return colBoss;
		}
		public void setColBoss(String colBoss) {
			this.colBoss = colBoss;
		}
		public String getColBankName() {
			return colBankName;
		}
		public void setColBankName(String colBankName) {
			this.colBankName = colBankName;
		}
		public String getColBankAccount() {
			return colBankAccount;
		}
		public void setColBankAccount(String colBankAccount) {
			this.colBankAccount = colBankAccount;
		}
		public String getColLinkman() {
			return colLinkman;
		}
		public void setColLinkman(String colLinkman) {
			this.colLinkman = colLinkman;
		}
		public String getColLinkmanTel() {
			return colLinkmanTel;
		}
		public void setColLinkmanTel(String colLinkmanTel) {
			this.colLinkmanTel = colLinkmanTel;
		}
		public String getColAccount() {
			return colAccount;
		}
		public void setColAccount(String colAccount) {
			this.colAccount = colAccount;
		}
		public String getColBandTel() {
			return colBandTel;
		}
		public void setColBandTel(String colBandTel) {
			this.colBandTel = colBandTel;
		}
		public String getColGradeID() {
			return colGradeID;
		}
		public void setColGradeID(String colGradeID) {
			this.colGradeID = colGradeID;
		}
		public String getColIsOwn() {
			return colIsOwn;
		}
		public void setColIsOwn(String colIsOwn) {
			this.colIsOwn = colIsOwn;
		}
		
	}
}
