package com.store.mdp.model;

import java.io.Serializable;

/**
 * An issuing bank of bank/availableBanks, chosen when a card is bound. Serializable only: it
 * travels as the "bank" extra and is read back with getSerializableExtra.
 */
public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;

	public Bank(String id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
