package com.store.mdp.model;

/**
 * The app/upgrade answer: the newest version name and whether updating to it is mandatory.
 */
@SuppressWarnings("serial")
public class APPVersion extends APIResult {

    public String version;
    public boolean mandatoryFlag;

    public String getVersion() {
        return version;
    }

    public boolean getMandatoryFlag() {
        return mandatoryFlag;
    }
}
