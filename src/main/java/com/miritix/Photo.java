/*
 * Describes one picture as exchanged in JSON: a caption, a creation time, three image URLs, an id,
 * report and vote counts, a visibility flag, and the uploader's id, avatar URL and display name.
 * Every field is private and tied to its JSON key by @JsonProperty. Each getter and setter only
 * reads or replaces one field, with no checks or conversion, so values pass through exactly as
 * received.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Photo {
    public void setCaption(String caption) {
        this._caption = caption;
    }

    public String getCaption() {
        return _caption;
    }

    /**
     * The creation time stays a String as received and is never parsed, so its format is whatever
     * the source sends.
     */
    public void setCreatedOn(String createdOn) {
        this._createdOn = createdOn;
    }

    public String getCreatedOn() {
        return _createdOn;
    }

    public void setOriginalUrl(String originalUrl) {
        this._originalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        return _originalUrl;
    }

    /**
     * Integer rather than int, so a picture read without an id keeps null here.
     */
    public void setPictureId(Integer pictureId) {
        this._pictureId = pictureId;
    }

    public Integer getPictureId() {
        return _pictureId;
    }

    public void setReports(Integer reports) {
        this._reports = reports;
    }

    public Integer getReports() {
        return _reports;
    }

    public void setSmallUrl(String smallUrl) {
        this._smallUrl = smallUrl;
    }

    public String getSmallUrl() {
        return _smallUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this._thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return _thumbUrl;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * A Boolean has three states: true, false, and null when the key is absent. Unboxing null in a
     * condition throws NullPointerException, so callers must handle that case.
     */
    public void setVisible(Boolean visible) {
        this._visible = visible;
    }

    public Boolean getVisible() {
        return _visible;
    }

    public void setVotes(Integer votes) {
        this._votes = votes;
    }

    public Integer getVotes() {
        return _votes;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this._userAvatarUrl = userAvatarUrl;
    }

    public String getUserAvatarUrl() {
        return _userAvatarUrl;
    }

    public void setUserdisplayName(String userdisplayName) {
        this._userdisplayName = userdisplayName;
    }

    public String getUserdisplayName() {
        return _userdisplayName;
    }
    @JsonProperty("caption")
    private String _caption;
    @JsonProperty("createdOn")
    private String _createdOn;
    @JsonProperty("originalUrl")
    private String _originalUrl;
    @JsonProperty("pictureId")
    private Integer _pictureId;
    @JsonProperty("reports")
    private Integer _reports;
    @JsonProperty("smallUrl")
    private String _smallUrl;
    @JsonProperty("thumbUrl")
    private String _thumbUrl;
    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("visible")
    private Boolean _visible;
    @JsonProperty("votes")
    private Integer _votes;
    @JsonProperty("userAvatarUrl")
    private String _userAvatarUrl;
    /**
     * The key is userdisplayName with a lowercase d, unlike displayName in Profile; renaming it
     * changes which JSON key is read and written.
     */
    @JsonProperty("userdisplayName")
    private String _userdisplayName;

}
