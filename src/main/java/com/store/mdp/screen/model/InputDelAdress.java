/*
 * Request body carrying only an address_id, stored as given with no validation.
 */
package com.store.mdp.screen.model;

public class InputDelAdress extends InputBase{

	public String address_id;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}
	
}
