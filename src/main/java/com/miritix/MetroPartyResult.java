/*
 * Holds a list of MetroLeader entries together with a province id and name and a municipality id
 * and display name, for Jackson to read from and write to JSON. Each private field is bound to its
 * capitalised JSON key by @JsonProperty, and the getters and setters only read and replace fields,
 * so any key absent from the input leaves its field null.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class MetroPartyResult {
    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getLeaders.
     */
    public void setLeaders(ArrayList<MetroLeader> Leaders) {
        this._Leaders = Leaders;
    }

    public ArrayList<MetroLeader> getLeaders() {
        return _Leaders;
    }

    public void setProvinceId(String ProvinceId) {
        this._ProvinceId = ProvinceId;
    }

    public String getProvinceId() {
        return _ProvinceId;
    }

    public void setProvinceName(String ProvinceName) {
        this._ProvinceName = ProvinceName;
    }

    public String getProvinceName() {
        return _ProvinceName;
    }

    public void setMunicipalityId(String MunicipalityId) {
        this._MunicipalityId = MunicipalityId;
    }

    public String getMunicipalityId() {
        return _MunicipalityId;
    }

    public void setMunicipalityDisplayName(String MunicipalityDisplayName) {
        this._MunicipalityDisplayName = MunicipalityDisplayName;
    }

    public String getMunicipalityDisplayName() {
        return _MunicipalityDisplayName;
    }
    /**
     * These keys start with capitals, unlike the lowerCamel keys of MunicipalityPartyResult, so
     * the two classes read differently shaped JSON.
     */
    @JsonProperty("Leaders")
    private ArrayList<MetroLeader> _Leaders;
    @JsonProperty("ProvinceId")
    private String _ProvinceId;
    @JsonProperty("ProvinceName")
    private String _ProvinceName;
    @JsonProperty("MunicipalityId")
    private String _MunicipalityId;
    @JsonProperty("MunicipalityDisplayName")
    private String _MunicipalityDisplayName;

}
