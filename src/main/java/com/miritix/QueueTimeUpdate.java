/*
 * Carries a user id and a number of minutes to and from JSON.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QueueTimeUpdate {
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * Integer, so a missing minutes key stays null; no range is checked.
     */
    public void setMinutes(Integer minutes) {
        this._minutes = minutes;
    }

    public Integer getMinutes() {
        return _minutes;
    }
    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("minutes")
    private Integer _minutes;

}
