/*
 * Jackson-mapped result holding a party name and display abbreviation, a vote count, two
 * percentage values and an election year. Every value is boxed, so any key missing from the JSON
 * leaves null.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartyResultBase {

    /**
     * percentageChange and percOfVotes are separate keys; nothing here derives one from the other
     * or from votes.
     */
    @JsonProperty("percentageChange")
    private Double _percentageChange;
    public void setPercentageChange(Double percentageChange) {
        _percentageChange = percentageChange;
    }
    public Double getPercentageChange() {
        return _percentageChange;
    }

    @JsonProperty("party")
    private String _party;
    public void setParty(String party) {
        _party = party;
    }
    public String getParty() {
        return _party;
    }

    @JsonProperty("votes")
    private Integer _votes;
    public void setVotes(Integer votes) {
        _votes = votes;
    }
    public Integer getVotes() {
        return _votes;
    }

    @JsonProperty("percOfVotes")
    private Double _percOfVotes;
    public void setPercOfVotes(Double percOfVotes) {
        _percOfVotes = percOfVotes;
    }
    public Double getPercOfVotes() {
        return _percOfVotes;
    }

    @JsonProperty("electionYear")
    private Integer _electionYear;
    public void setElectionYear(Integer electionYear) {
        _electionYear = electionYear;
    }
    public Integer getElectionYear() {
        return _electionYear;
    }

    /**
     * The display abbreviation is read from its own key, not derived from party.
     */
    @JsonProperty("partyDisplayAbbreviation")
    private String _partyDisplayAbbreviation;
    public void setPartyDisplayAbbreviation(String partyDisplayAbbreviation) {
        _partyDisplayAbbreviation = partyDisplayAbbreviation;
    }
    public String getPartyDisplayAbbreviation() {
        return _partyDisplayAbbreviation;
    }


}
