/*
 * Request body with a dealer's dealer_regtel and dealer_regpass as plain strings; no format or
 * length check happens here.
 */
package com.store.mdp.screen.model;

public class InputLoginDealer extends InputBase{

	public String dealer_regtel;
	public String dealer_regpass;
	public String getDealer_regtel() {
		return dealer_regtel;
	}
	public void setDealer_regtel(String dealer_regtel) {
		this.dealer_regtel = dealer_regtel;
	}
	public String getDealer_regpass() {
		return dealer_regpass;
	}
	public void setDealer_regpass(String dealer_regpass) {
		this.dealer_regpass = dealer_regpass;
	}
	
}
