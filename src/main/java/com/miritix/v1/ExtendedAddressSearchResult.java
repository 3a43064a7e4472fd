/*
 * Address search result that adds a Jackson-mapped enteredAddress field.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExtendedAddressSearchResult extends AddressSearchResult {

    @JsonProperty("enteredAddress")
    private String enteredAddress;
    public String getEnteredAddress() {
        return enteredAddress;
    }

    public void setEnteredAddress(String value) {
        enteredAddress = value;
    }


    /**
     * Copies only the formatted address and the coordinates; enteredAddress stays null until set.
     */
    public ExtendedAddressSearchResult(AddressSearchResult source) {
        this.setFormattedAddress(source.getFormattedAddress());
        this.setLatitude(source.getLatitude());
        this.setLongitude(source.getLongitude());
    }

    /**
     * Needed by Jackson, since declaring the copy constructor removes the implicit no-argument
     * one.
     */
    public ExtendedAddressSearchResult() {

    }
}
