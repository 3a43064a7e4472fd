/*
 * Carries a party's abbreviation, name and picture URL as strings bound to JSON keys through
 * @JsonProperty on the underscored fields; values are stored exactly as given, with no checks, and
 * stay null when absent.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ElectionParty {
    public void setAbbreviation(String abbreviation){
        this._abbreviation = abbreviation;
    }
    @JsonProperty("abbreviation")
    private String _abbreviation;
    public String getAbbreviation(){
        return this._abbreviation;
    }
    public void setName(String name){
        this._name = name;
    }
    @JsonProperty("name")
    private String _name;
    public String getName(){
        return this._name;
    }
    public void setPictureUrl(String pictureUrl){
        this._pictureUrl = pictureUrl;
    }
    @JsonProperty("pictureUrl")
    private String _pictureUrl;
    public String getPictureUrl(){
        return this._pictureUrl;
    }


}
