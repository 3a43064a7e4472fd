/*
 * Holds a total and an average queue time, happy and unhappy counts, and a province id, all read
 * and written under lowerCamel JSON keys.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProvinceStats {
    public void setTotalQueueTime(Double totalQueueTime) {
        this._totalQueueTime = totalQueueTime;
    }

    public Double getTotalQueueTime() {
        return _totalQueueTime;
    }

    /**
     * Stored as sent rather than computed from totalQueueTime. No entry count is kept here, so the
     * average cannot be rechecked from this object.
     */
    public void setAverageQueueTime(Double averageQueueTime) {
        this._averageQueueTime = averageQueueTime;
    }

    public Double getAverageQueueTime() {
        return _averageQueueTime;
    }

    public void setHappyCount(Integer happyCount) {
        this._happyCount = happyCount;
    }

    public Integer getHappyCount() {
        return _happyCount;
    }

    /**
     * The key is unHappyCount with a capital H. The two counts are separate Integers, either may
     * be null, and nothing ties them to each other.
     */
    public void setUnHappyCount(Integer unHappyCount) {
        this._unHappyCount = unHappyCount;
    }

    public Integer getUnHappyCount() {
        return _unHappyCount;
    }

    public void setProvinceId(String provinceId) {
        this._provinceId = provinceId;
    }

    public String getProvinceId() {
        return _provinceId;
    }
    @JsonProperty("totalQueueTime")
    private Double _totalQueueTime;
    @JsonProperty("averageQueueTime")
    private Double _averageQueueTime;
    @JsonProperty("happyCount")
    private Integer _happyCount;
    @JsonProperty("unHappyCount")
    private Integer _unHappyCount;
    @JsonProperty("provinceId")
    private String _provinceId;

}
