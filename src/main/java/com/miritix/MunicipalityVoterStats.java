/*
 * Extends VoterStats with a municipality id and display name under lowerCamel JSON keys.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MunicipalityVoterStats extends VoterStats {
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
    /**
     * These keys match those of MunicipalityComparativeResult and MunicipalityPartyResult, so the
     * municipality fields are read the same way across all three types.
     */
    @JsonProperty("municipalityId")
    private String _municipalityId;
    @JsonProperty("municipalityDisplayName")
    private String _municipalityDisplayName;

}
