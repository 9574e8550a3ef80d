/*
 * Request body for a listing query: crttime and size, plus sorttype, cateid and searchcontent.
 * Every field is a string left null until set, so a receiver must handle null, empty and
 * unparsable values itself; nothing here converts size to a number.
 */
package com.store.mdp.screen.model;

public class InputNextMcd extends InputBase{

	public String crttime;
	public String size;
	public String sorttype;
	public String cateid;
	public String searchcontent;
	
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

	public String getSorttype() {
		return sorttype;
	}

	public void setSorttype(String sorttype) {
		this.sorttype = sorttype;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getSearchcontent() {
		return searchcontent;
	}

	public void setSearchcontent(String searchcontent) {
		this.searchcontent = searchcontent;
	}

}
