package com.store.mdp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A material group of the material/list answer: a title and its files.
 */
public class DataItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private List<DataListItem> materialItemList;

	public String getTitle() {
		return title;
	}

	public List<DataListItem> getMaterialItemList() {
		return materialItemList;
	}

	/** Groups are told apart by title, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof DataItem && title != null && title.equals(((DataItem) o).title);
	}

	@Override
	public int hashCode() {
		return title == null ? 0 : title.hashCode();
	}
}
