/*
 * Jackson-mapped position and street address parts held by VotingStation; each JSON key binds to
 * its underscore-prefixed field through @JsonProperty.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Location {
    /**
     * Boxed Double coordinates, so an absent key gives null rather than 0.0, and unboxing without
     * a check throws NullPointerException.
     */
    @JsonProperty("latitude")
    private Double _latitude;
    public void setLatitude(Double latitude) {
        _latitude = latitude;
    }
    public Double getLatitude() {
        return _latitude;
    }

    @JsonProperty("longitude")
    private Double _longitude;
    public void setLongitude(Double longitude) {
        _longitude = longitude;
    }
    public Double getLongitude() {
        return _longitude;
    }

    /**
     * Address parts are stored as given, with no formatting or joining.
     */
    @JsonProperty("street")
    private String _street;
    public void setStreet(String street) {
        _street = street;
    }
    public String getStreet() {
        return _street;
    }

    @JsonProperty("suburb")
    private String _suburb;
    public void setSuburb(String suburb) {
        _suburb = suburb;
    }
    public String getSuburb() {
        return _suburb;
    }

    @JsonProperty("town")
    private String _town;
    public void setTown(String town) {
        _town = town;
    }
    public String getTown() {
        return _town;
    }
}
