/*
 * Adds a PartySeats object and a province id and display name to the party fields from
 * PartyResultBase. It combines the seats field of PartyResult with province fields.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProvincePartyResult extends PartyResultBase {
    public void setSeats(PartySeats seats) {
        this._seats = seats;
    }

    public PartySeats getSeats() {
        return _seats;
    }

    public void setProvinceId(String provinceId) {
        this._provinceId = provinceId;
    }

    public String getProvinceId() {
        return _provinceId;
    }

    public void setProvinceDisplayName(String provinceDisplayName) {
        this._provinceDisplayName = provinceDisplayName;
    }

    public String getProvinceDisplayName() {
        return _provinceDisplayName;
    }
    @JsonProperty("provinceId")
    private String _provinceId;
    @JsonProperty("provinceDisplayName")
    private String _provinceDisplayName;
    /**
     * Uses the same key and type as the seats field of PartyResult, so the nested JSON object is
     * read the same way in both.
     */
    @JsonProperty("seats")
    private PartySeats _seats;

}
