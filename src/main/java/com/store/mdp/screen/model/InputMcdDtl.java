/*
 * Request body naming one item by mcd_id, held as an unchecked string.
 */
package com.store.mdp.screen.model;

public class InputMcdDtl extends InputBase {
	public String mcd_id;

	public String getMcd_id() {
		return mcd_id;
	}

	public void setMcd_id(String mcd_id) {
		this.mcd_id = mcd_id;
	}
}
