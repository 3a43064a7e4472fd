/*
 * Holds an election year, a party id, a vote count and a vote percentage under capitalised JSON
 * keys; PartyResultCollection holds a list of these.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartyResultSummary {
    public void setElectionYear(Integer ElectionYear) {
        this._ElectionYear = ElectionYear;
    }

    public Integer getElectionYear() {
        return _ElectionYear;
    }

    public void setPartyId(String PartyId) {
        this._PartyId = PartyId;
    }

    public String getPartyId() {
        return _PartyId;
    }

    public void setVotes(Integer Votes) {
        this._Votes = Votes;
    }

    public Integer getVotes() {
        return _Votes;
    }

    /**
     * Held as a separate Double, so it is not derived from Votes and nothing checks that the two
     * agree.
     */
    public void setVotesPercentage(Double VotesPercentage) {
        this._VotesPercentage = VotesPercentage;
    }

    public Double getVotesPercentage() {
        return _VotesPercentage;
    }
    /**
     * Boxed, so an absent key stays null rather than 0, and callers must check before unboxing.
     */
    @JsonProperty("ElectionYear")
    private Integer _ElectionYear;
    @JsonProperty("PartyId")
    private String _PartyId;
    @JsonProperty("Votes")
    private Integer _Votes;
    @JsonProperty("VotesPercentage")
    private Double _VotesPercentage;

}
