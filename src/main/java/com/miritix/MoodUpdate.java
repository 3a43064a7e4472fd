/*
 * Carries a user id, a message and a mood value to and from JSON.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MoodUpdate {
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public String getMessage() {
        return _message;
    }

    public void setMood(Integer mood) {
        this._mood = mood;
    }

    public Integer getMood() {
        return _mood;
    }

    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("message")
    private String _message;
    /**
     * This is a plain Integer, not Mood, so Jackson accepts any number here and Mood.fromString
     * never runs; Mood.fromInt throws for values other than 0 and 1.
     */
    @JsonProperty("mood")
    private Integer _mood;
}
