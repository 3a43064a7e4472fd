/*
 * Wraps a list of results of any element type together with a lastUpdated string.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PartyResultEntity<T> {
    public void setResults(ArrayList<T> results) {
        this._results = results;
    }

    public ArrayList<T> getResults() {
        return _results;
    }

    public void setLastUpdated(String lastUpdated) {
        this._lastUpdated = lastUpdated;
    }

    public String getLastUpdated() {
        return _lastUpdated;
    }
    /**
     * Because of type erasure, Jackson builds T elements only when the caller supplies the full
     * type, for example with a TypeReference; otherwise the elements come back as maps.
     */
    @JsonProperty("results")
    private ArrayList<T> _results;
    @JsonProperty("lastUpdated")
    private String _lastUpdated;

}
