/*
 * Holds one address search hit as a Jackson bean: the JSON keys formattedAddress, latitude and
 * longitude map onto the underscore-prefixed fields through @JsonProperty, each with a plain
 * getter and setter.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One address found by the address search, with its coordinates as text.
 */
public class AddressSearchResult {
    @JsonProperty("formattedAddress")
    private String _formattedAddress;
    public void setFormattedAddress(String formattedAddress) {
        _formattedAddress = formattedAddress;
    }
    public String getFormattedAddress() {
        return _formattedAddress;
    }

    /**
     * Latitude and longitude are kept as strings, so a caller that needs numbers must parse them
     * and cope with a null or malformed value.
     */
    @JsonProperty("latitude")
    private String _latitude;
    public void setLatitude(String latitude) {
        _latitude = latitude;
    }
    public String getLatitude() {
        return _latitude;
    }

    @JsonProperty("longitude")
    private String _longitude;
    public void setLongitude(String longitude) {
        _longitude = longitude;
    }
    public String getLongitude() {
        return _longitude;
    }
}
