package com.store.mdp.model;

import java.util.Objects;

/**
 * A direct subordinate: an agent (legal person, phone, address; pass and salesCount empty) or a
 * store (name, telephone, address, pass, salesCount).
 */
public class MyDirect {

	private String name;
	private String phone;
	private String address;
	private String pass;
	private String salesCount;

	public MyDirect(String name, String phone, String address, String pass, String salesCount) {
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.pass = pass;
		this.salesCount = salesCount;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getPass() {
		return pass;
	}

	public String getSalesCount() {
		return salesCount;
	}

	/** No id comes with a row, so all five fields decide whether it is listed already. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MyDirect))
			return false;
		MyDirect d = (MyDirect) o;
		return Objects.equals(name, d.name) && Objects.equals(phone, d.phone) && Objects.equals(address, d.address)
				&& Objects.equals(pass, d.pass) && Objects.equals(salesCount, d.salesCount);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, phone, address, pass, salesCount);
	}
}
