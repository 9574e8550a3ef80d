/*
 * Response listing account log entries: items holds OutputAccountLogItem records, each a set of
 * string fields for id, description, amount, type code and time.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class OutputAccountLog extends OutputBase {

	/**
	 * Null until set; the getter hands back this same list, so changes made through it show up in
	 * the response.
	 */
	public List<OutputAccountLogItem> items;
	
	public List<OutputAccountLogItem> getItems() {
		return items;
	}

	public void setItems(List<OutputAccountLogItem> items) {
		this.items = items;
	}

	/**
	 * Non-static inner class, so each entry needs an enclosing OutputAccountLog; colPrice and
	 * colType are text, so any numeric use needs parsing first.
	 */
	public class OutputAccountLogItem {

		// 日志ID
		public String colID;
		// 变化描述
		public String colDesc;
		// 价格
		public String colPrice;
		// 类型1 充值 2，抵用券充值，3，支付，4，抵用券抵扣，5违约金
		public String colType;
		// 变化时间
		public String colCrtTime;
		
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
		public String getColPrice() {
			return colPrice;
		}
		public void setColPrice(String colPrice) {
			this.colPrice = colPrice;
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
		
		
	}
}
