/*
 * Response whose items reuse OutputHomePage.OutputMcdItem, so any change to that type changes this
 * payload too.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class OutputChooseMcd extends OutputBase {

	public List<OutputHomePage.OutputMcdItem> items;

	public List<OutputHomePage.OutputMcdItem> getItems() {
		return items;
	}

	public void setItems(List<OutputHomePage.OutputMcdItem> items) {
		this.items = items;
	}
	
}
