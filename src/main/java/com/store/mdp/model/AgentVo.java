package com.store.mdp.model;

/**
 * An agent of the area query (address/checkAvailable "agents"). town may be the text "null".
 */
public class AgentVo {

    private String provinceName;
    private String cityName;
    private String districtName;
    private String town;
    private String legalPerson;
    private String typeStr;

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getTown() {
        return town;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getTypeStr() {
        return typeStr;
    }
}
