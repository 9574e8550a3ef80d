/*
 * Response wrapping a list of OutputAddress entries in items, null until set and returned by the
 * getter without copying.
 */
package com.store.mdp.screen.model;

import java.util.List;

/**
 * 收货地址返回列表数据
 *
 */
public class OutputAddressList extends OutputBase {

	public List<OutputAddress> items;
	
	public List<OutputAddress> getItems() {
		return items;
	}

	public void setItems(List<OutputAddress> items) {
		this.items = items;
	}

}
