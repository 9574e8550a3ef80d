/*
 * Serializable pair of a bar code string and a used flag.
 */
package com.store.mdp.model;

import java.io.Serializable;

public class BarCodeData implements Serializable{
    private String barCode;

    /**
     * A Boolean wrapper, so it may be null as well as true or false.
     */
    private Boolean used;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Boolean getUsed() {
        return used;
    }

    public void setUsed(Boolean used) {
        this.used = used;
    }
}
