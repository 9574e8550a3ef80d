package com.store.mdp.model;

import java.io.Serializable;

/**
 * One file of a material group: its name and its link, relative to APIURL.CUSTOM_CDN_PATH.
 */
public class DataListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
