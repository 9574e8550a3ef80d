/*
 * Request body with crttime, size and order_phase, all strings stored as given; size is not
 * converted to a number here and any field may be null.
 */
package com.store.mdp.screen.model;

public class InputNextOrder extends InputBase {
	public String crttime;
	public String size;
	public String order_phase;
	
	public String getCrttime() {
		return crttime;
	}
	public void setCrttime(String crttime) {
		this.crttime = crttime;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getOrder_phase() {
		return order_phase;
	}
	public void setOrder_phase(String order_phase) {
		this.order_phase = order_phase;
	}

	
}
