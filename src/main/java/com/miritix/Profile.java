/*
 * Holds one user's profile as Jackson reads and writes it: a user id and display name, three
 * fb-prefixed strings, the latest mood with its date and message, a province id, a queue time with
 * its date, and an avatar URL. Mood is the only field of enum type, so reading it goes through
 * Mood.fromString, which accepts either a name or a numeric code. All other fields are Strings or
 * Integers passed straight through.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Profile {
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setFbProfileName(String fbProfileName) {
        this._fbProfileName = fbProfileName;
    }

    public String getFbProfileName() {
        return _fbProfileName;
    }

    public void setFbUserId(String fbUserId) {
        this._fbUserId = fbUserId;
    }

    public String getFbUserId() {
        return _fbUserId;
    }

    public void setFbLocationName(String fbLocationName) {
        this._fbLocationName = fbLocationName;
    }

    public String getFbLocationName() {
        return _fbLocationName;
    }

    /**
     * Takes a Mood, so callers holding MoodUpdate's Integer must convert it first, for example
     * with Mood.fromInt(1) to get Happy.
     */
    public void setMood(Mood mood) {
        this._mood = mood;
    }

    public Mood getMood() {
        return _mood;
    }

    /**
     * Kept as a String as received. Setting mood does not change moodDate, so a caller must set
     * both for them to agree.
     */
    public void setMoodDate(String moodDate) {
        this._moodDate = moodDate;
    }

    public String getMoodDate() {
        return _moodDate;
    }

    public void setMoodMessage(String moodMessage) {
        this._moodMessage = moodMessage;
    }

    public String getMoodMessage() {
        return _moodMessage;
    }

    public void setProvinceId(String provinceId) {
        this._provinceId = provinceId;
    }

    public String getProvinceId() {
        return _provinceId;
    }

    /**
     * Integer, so an absent key leaves null rather than 0, and no range is checked.
     */
    public void setQueueTime(Integer queueTime) {
        this._queueTime = queueTime;
    }

    public Integer getQueueTime() {
        return _queueTime;
    }

    public void setQueueTimeDate(String queueTimeDate) {
        this._queueTimeDate = queueTimeDate;
    }

    public String getQueueTimeDate() {
        return _queueTimeDate;
    }

    public void setAvatarUrl(String avatarUrl) {
        this._avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return _avatarUrl;
    }
    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("displayName")
    private String _displayName;
    @JsonProperty("fbProfileName")
    private String _fbProfileName;
    @JsonProperty("fbUserId")
    private String _fbUserId;
    @JsonProperty("fbLocationName")
    private String _fbLocationName;
    /**
     * A JSON string such as "happy" or "1" becomes Happy; any other value makes fromString throw,
     * which fails the whole read.
     */
    @JsonProperty("mood")
    private Mood _mood;
    @JsonProperty("moodDate")
    private String _moodDate;
    @JsonProperty("moodMessage")
    private String _moodMessage;
    @JsonProperty("provinceId")
    private String _provinceId;
    @JsonProperty("queueTime")
    private Integer _queueTime;
    @JsonProperty("queueTimeDate")
    private String _queueTimeDate;
    @JsonProperty("avatarUrl")
    private String _avatarUrl;

}
