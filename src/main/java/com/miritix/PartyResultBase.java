/*
 * Shared JSON fields for party results: party, vote count, vote percentage, election year, display
 * abbreviation and percentage change. PartyResult, ProvincePartyResult and MunicipalityPartyResult
 * extend it. Jackson fills these inherited private fields through their @JsonProperty keys when it
 * reads any of those subclasses.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartyResultBase {
    public void setParty(String party) {
        this._party = party;
    }

    public String getParty() {
        return _party;
    }

    /**
     * Boxed, so a missing value stays null rather than becoming 0, and callers must check for null
     * before unboxing.
     */
    public void setVotes(Integer votes) {
        this._votes = votes;
    }

    public Integer getVotes() {
        return _votes;
    }

    /**
     * Stored as given; nothing derives it from votes or keeps it within a range.
     */
    public void setPercOfVotes(Double percOfVotes) {
        this._percOfVotes = percOfVotes;
    }

    public Double getPercOfVotes() {
        return _percOfVotes;
    }

    public void setElectionYear(Integer electionYear) {
        this._electionYear = electionYear;
    }

    public Integer getElectionYear() {
        return _electionYear;
    }

    public void setPartyDisplayAbbreviation(String partyDisplayAbbreviation) {
        this._partyDisplayAbbreviation = partyDisplayAbbreviation;
    }

    public String getPartyDisplayAbbreviation() {
        return _partyDisplayAbbreviation;
    }

    public void setPercentageChange(Double percentageChange) {
        this._percentageChange = percentageChange;
    }

    public Double getPercentageChange() {
        return _percentageChange;
    }
    @JsonProperty("party")
    private String _party;
    @JsonProperty("votes")
    private Integer _votes;
    @JsonProperty("percOfVotes")
    private Double _percOfVotes;
    @JsonProperty("electionYear")
    private Integer _electionYear;
    @JsonProperty("partyDisplayAbbreviation")
    private String _partyDisplayAbbreviation;
    @JsonProperty("percentageChange")
    private Double _percentageChange;

}
