/*
 * Holds a party string and three seat counts, calculated, assigned and forfeited, under lowerCamel
 * JSON keys. PartyResult and ProvincePartyResult embed it under the key seats.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartySeats {
    public void setParty(String party) {
        this._party = party;
    }

    public String getParty() {
        return _party;
    }

    /**
     * Each count is set on its own, and the class computes none of the three from the others.
     */
    public void setSeatsCalculate(Integer seatsCalculate) {
        this._seatsCalculate = seatsCalculate;
    }

    public Integer getSeatsCalculate() {
        return _seatsCalculate;
    }

    public void setSeatsAssigned(Integer seatsAssigned) {
        this._seatsAssigned = seatsAssigned;
    }

    public Integer getSeatsAssigned() {
        return _seatsAssigned;
    }

    public void setSeatsForfeited(Integer seatsForfeited) {
        this._seatsForfeited = seatsForfeited;
    }

    public Integer getSeatsForfeited() {
        return _seatsForfeited;
    }
    /**
     * This repeats a party value that the enclosing PartyResultBase also holds, and nothing keeps
     * the two in step.
     */
    @JsonProperty("party")
    private String _party;
    @JsonProperty("seatsCalculate")
    private Integer _seatsCalculate;
    @JsonProperty("seatsAssigned")
    private Integer _seatsAssigned;
    @JsonProperty("seatsForfeited")
    private Integer _seatsForfeited;

}
