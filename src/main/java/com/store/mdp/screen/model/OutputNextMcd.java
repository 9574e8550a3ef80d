/*
 * Holds a list of merchandise items that reuses OutputHomePage.OutputMcdItem, so these items share
 * that type's value equality.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class OutputNextMcd extends OutputBase {

    public List<OutputHomePage.OutputMcdItem> items;

    public List<OutputHomePage.OutputMcdItem> getItems() {
        return items;
    }

    public void setItems(List<OutputHomePage.OutputMcdItem> items) {
        this.items = items;
    }

}
