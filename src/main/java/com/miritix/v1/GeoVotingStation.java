/*
 * Jackson-mapped reply of the coordinates lookup in ElectionsService, adding area ids and a
 * position to the fields of VotingStationBase.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritix.VotingStationBase;

public class GeoVotingStation extends VotingStationBase {
    /**
     * Area ids are Strings here, while Delimitation holds provinceId and municipalityId as
     * Integers, so comparing them needs a conversion.
     */
    @JsonProperty("provinceId")
    private String _provinceId;
    public void setProvinceId(String provinceId) {
        _provinceId = provinceId;
    }
    public String getProvinceId() {
        return _provinceId;
    }

    @JsonProperty("municipalityId")
    private String _municipalityId;
    public void setMunicipalityId(String municipalityId) {
        _municipalityId = municipalityId;
    }
    public String getMunicipalityId() {
        return _municipalityId;
    }

    @JsonProperty("districtId")
    private String _districtId;
    public void setDistrictId(String districtId) {
        _districtId = districtId;
    }
    public String getDistrictId() {
        return _districtId;
    }

    /**
     * Coordinates are boxed Doubles and read back as null when the JSON omits them.
     */
    @JsonProperty("longitude")
    private Double _longitude;
    public void setLongitude(Double longitude) {
        _longitude = longitude;
    }
    public Double getLongitude() {
        return _longitude;
    }

    @JsonProperty("latitude")
    private Double _latitude;
    public void setLatitude(Double latitude) {
        _latitude = latitude;
    }
    public Double getLatitude() {
        return _latitude;
    }
}
