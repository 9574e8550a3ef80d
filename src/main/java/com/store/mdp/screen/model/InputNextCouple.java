/*
 * Request body with three string values, crttime, size and couple_used; none is parsed or checked
 * here, and each is null until set.
 */
package com.store.mdp.screen.model;

public class InputNextCouple extends InputBase {
	public String crttime;
	public String size;
	public String couple_used;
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
	public String getCouple_used() {
		return couple_used;
	}
	public void setCouple_used(String couple_used) {
		this.couple_used = couple_used;
	}
	
}
