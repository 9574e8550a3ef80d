/*
 * Request body pairing an order_id with an order_phase, both raw strings with no check that the
 * phase is a known value.
 */
package com.store.mdp.screen.model;

public class InputOrderPhaseUp extends InputBase {

	public String order_id;
	public String order_phase;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_phase() {
		return order_phase;
	}
	public void setOrder_phase(String order_phase) {
		this.order_phase = order_phase;
	}
	
}
