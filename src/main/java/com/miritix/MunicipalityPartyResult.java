/*
 * Adds a municipality id and display name to the party, vote and percentage fields inherited from
 * PartyResultBase. Unlike PartyResult and ProvincePartyResult, it has no seats field, so a seats
 * key in the JSON has no field here.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MunicipalityPartyResult extends PartyResultBase {
    public void setMunicipalityId(String municipalityId) {
        this._municipalityId = municipalityId;
    }

    public String getMunicipalityId() {
        return _municipalityId;
    }

    public void setMunicipalityDisplayName(String municipalityDisplayName) {
        this._municipalityDisplayName = municipalityDisplayName;
    }

    public String getMunicipalityDisplayName() {
        return _municipalityDisplayName;
    }
    @JsonProperty("municipalityId")
    private String _municipalityId;
    @JsonProperty("municipalityDisplayName")
    private String _municipalityDisplayName;

}
