/*
 * Extends ComparativeResult with a municipality id and display name, read and written under the
 * lowerCamel JSON keys municipalityId and municipalityDisplayName.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MunicipalityComparativeResult extends ComparativeResult {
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
     * Both fields stay null when the JSON omits them, and nothing here checks that the id and the
     * name agree.
     */
    @JsonProperty("municipalityId")
    private String _municipalityId;
    @JsonProperty("municipalityDisplayName")
    private String _municipalityDisplayName;

}
