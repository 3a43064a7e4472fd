/*
 * Jackson-mapped set of area names and numeric ids, held by VotingStation; each private field is
 * bound to its JSON key by @JsonProperty and exposed through a getter and setter pair. Ids are
 * boxed Integers, so a key missing from the JSON reads back as null and must be checked before
 * unboxing.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Delimitation {
    @JsonProperty("municipality")
    private String _municipality;
    public void setMunicipality(String municipality) {
        _municipality = municipality;
    }
    public String getMunicipality() {
        return _municipality;
    }

    @JsonProperty("municipalityId")
    private Integer _municipalityId;
    public void setMunicipalityId(Integer municipalityId) {
        _municipalityId = municipalityId;
    }
    public Integer getMunicipalityId() {
        return _municipalityId;
    }

    /**
     * Only an id is kept for the voting district and the ward, with no matching name field.
     */
    @JsonProperty("votingDistrictId")
    private Integer _votingDistrictId;
    public void setVotingDistrictId(Integer votingDistrictId) {
        _votingDistrictId = votingDistrictId;
    }
    public Integer getVotingDistrictId() {
        return _votingDistrictId;
    }

    @JsonProperty("province")
    private String _province;
    public void setProvince(String province) {
        _province = province;
    }
    public String getProvince() {
        return _province;
    }

    @JsonProperty("provinceId")
    private Integer _provinceId;
    public void setProvinceId(Integer provinceId) {
        _provinceId = provinceId;
    }
    public Integer getProvinceId() {
        return _provinceId;
    }

    @JsonProperty("wardId")
    private Integer _wardId;
    public void setWardId(Integer wardId) {
        _wardId = wardId;
    }
    public Integer getWardId() {
        return _wardId;
    }
}
