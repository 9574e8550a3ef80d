/*
 * Serializable holder for a list of ApplyOrderBarCodeInfo entries; the list is stored and returned
 * as given, with no copy.
 */
package com.store.mdp.model;

import java.io.Serializable;
import java.util.List;

public class ApplyOrderBarCodeResult implements Serializable{
    private List<ApplyOrderBarCodeInfo> infoList;

    public List<ApplyOrderBarCodeInfo>  getInfoList() {
        return infoList;
    }

    public void setInfoList(List<ApplyOrderBarCodeInfo> infoList) {
        this.infoList = infoList;
    }
}
