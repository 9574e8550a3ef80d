package com.store.mdp.model;

import java.io.Serializable;

/**
 * A terminal (store) type: its label and its code, e.g. 药店 / 1001.
 */
public class SalesType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String code;

	public SalesType(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
