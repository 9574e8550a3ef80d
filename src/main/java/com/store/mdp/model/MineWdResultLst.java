/*
 * Groups MineWithDraw entries under a year string; it is neither Serializable nor a BaseItem, and
 * toString prints the list through the list's own toString.
 */
package com.store.mdp.model;

import java.util.List;

public class MineWdResultLst {

	private String year;
	private List<MineWithDraw> details;
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public List<MineWithDraw> getDetails() {
		return details;
	}
	public void setDetails(List<MineWithDraw> details) {
		this.details = details;
	}
	@Override
	public String toString() {
		return "MineWdResultLst [year=" + year + ", details=" + details + "]";
	}
	
	
	
}
