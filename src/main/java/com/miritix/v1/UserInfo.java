/*
 * Jackson-mapped user record sent as the body of ElectionsService.UpdateUserInfo; GetUserInfo
 * returns a map of strings rather than this type. Each field binds to its JSON key through
 * @JsonProperty, and every field is a String.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfo {
    @JsonProperty("userId")
    private String _userId;
    public void setUserId(String userId) {
        _userId = userId;
    }
    public String getUserId() {
        return _userId;
    }

    @JsonProperty("email")
    private String _email;
    public void setEmail(String email) {
        _email = email;
    }
    public String getEmail() {
        return _email;
    }

    @JsonProperty("cxenseId")
    private String _cxenseId;
    public void setCxenseId(String cxenseId) {
        _cxenseId = cxenseId;
    }
    public String getCxenseId() {
        return _cxenseId;
    }

    /**
     * Held as a String exactly as given; no format check is made here.
     */
    @JsonProperty("rsaId")
    private String _rsaId;
    public void setRsaId(String rsaId) {
        _rsaId = rsaId;
    }
    public String getRsaId() {
        return _rsaId;
    }

    /**
     * The raw and formatted addresses are independent fields; setting one does not update the
     * other.
     */
    @JsonProperty("addressRaw")
    private String _addressRaw;
    public void setAddressRaw(String addressRaw) {
        _addressRaw = addressRaw;
    }
    public String getAddressRaw() {
        return _addressRaw;
    }

    @JsonProperty("addressFormatted")
    private String _addressFormatted;
    public void setAddressFormatted(String addressFormatted) {
        _addressFormatted = addressFormatted;
    }
    public String getAddressFormatted() {
        return _addressFormatted;
    }
}
