/*
 * Holds, for one year, the vote percentages and winning margins of a ruling party and of the
 * opposition, all read and written under lowerCamel JSON keys. The four figures are Doubles set
 * independently, and year is an Integer. The class derives no value from another, so any relation
 * between the figures holds only if the source data keeps it.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartyVoteShifting {
    public void setRulingPartyVotePercentage(Double rulingPartyVotePercentage) {
        this._rulingPartyVotePercentage = rulingPartyVotePercentage;
    }

    public Double getRulingPartyVotePercentage() {
        return _rulingPartyVotePercentage;
    }

    public void setRulingPartyWinningMargin(Double rulingPartyWinningMargin) {
        this._rulingPartyWinningMargin = rulingPartyWinningMargin;
    }

    public Double getRulingPartyWinningMargin() {
        return _rulingPartyWinningMargin;
    }

    /**
     * Margins are stored as given, so their unit and sign are whatever the JSON supplies.
     */
    public void setOppositionPartyWinningMargin(Double oppositionPartyWinningMargin) {
        this._oppositionPartyWinningMargin = oppositionPartyWinningMargin;
    }

    public Double getOppositionPartyWinningMargin() {
        return _oppositionPartyWinningMargin;
    }

    public void setOppositionVotePercentage(Double oppositionVotePercentage) {
        this._oppositionVotePercentage = oppositionVotePercentage;
    }

    public Double getOppositionVotePercentage() {
        return _oppositionVotePercentage;
    }

    /**
     * A missing year stays null; it is not inferred from any other field.
     */
    public void setYear(Integer year) {
        this._year = year;
    }

    public Integer getYear() {
        return _year;
    }
    @JsonProperty("rulingPartyVotePercentage")
    private Double _rulingPartyVotePercentage;
    @JsonProperty("rulingPartyWinningMargin")
    private Double _rulingPartyWinningMargin;
    @JsonProperty("oppositionPartyWinningMargin")
    private Double _oppositionPartyWinningMargin;
    @JsonProperty("oppositionVotePercentage")
    private Double _oppositionVotePercentage;
    @JsonProperty("year")
    private Integer _year;

}
