/*
 * Adds a PartySeats object, under the JSON key seats, to the fields inherited from
 * PartyResultBase.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartyResult extends PartyResultBase {
    public void setSeats(PartySeats seats) {
        this._seats = seats;
    }

    public PartySeats getSeats() {
        return _seats;
    }
    @JsonProperty("seats")
    private PartySeats _seats;

}
