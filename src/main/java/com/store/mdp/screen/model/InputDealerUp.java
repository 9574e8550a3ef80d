/*
 * Request body holding a dealer's old and new pass strings; nothing here compares them, checks
 * them for emptiness or requires them to differ.
 */
package com.store.mdp.screen.model;

public class InputDealerUp extends InputBase {
	public String dealer_oldpass;
	public String dealer_newpass;
	public String getDealer_oldpass() {
		return dealer_oldpass;
	}
	public void setDealer_oldpass(String dealer_oldpass) {
		this.dealer_oldpass = dealer_oldpass;
	}
	public String getDealer_newpass() {
		return dealer_newpass;
	}
	public void setDealer_newpass(String dealer_newpass) {
		this.dealer_newpass = dealer_newpass;
	}
	
}
