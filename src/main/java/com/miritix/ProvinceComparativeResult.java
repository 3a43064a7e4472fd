/*
 * Extends ComparativeResult with a province id and display name under the lowerCamel JSON keys
 * provinceId and provinceDisplayName. It mirrors MunicipalityComparativeResult.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProvinceComparativeResult extends ComparativeResult {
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
