/*
 * Extends VoterStats with a province id and display name under the same lowerCamel keys as the
 * other province types. It mirrors MunicipalityVoterStats.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProvinceVoterStats extends VoterStats {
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

}
