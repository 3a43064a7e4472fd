/*
 * Pairs a party string with a list of PartyResultSummary entries, under the capitalised JSON keys
 * Party and ElectionResults.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PartyResultCollection {
    public void setParty(String Party) {
        this._Party = Party;
    }

    public String getParty() {
        return _Party;
    }

    public void setElectionResults(ArrayList<PartyResultSummary> ElectionResults) {
        this._ElectionResults = ElectionResults;
    }

    public ArrayList<PartyResultSummary> getElectionResults() {
        return _ElectionResults;
    }
    @JsonProperty("Party")
    private String _Party;
    /**
     * Each summary also carries its own PartyId, and nothing here checks that it matches Party.
     */
    @JsonProperty("ElectionResults")
    private ArrayList<PartyResultSummary> _ElectionResults;

}
