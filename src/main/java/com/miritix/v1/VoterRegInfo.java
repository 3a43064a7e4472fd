/*
 * Jackson-mapped reply of GetVoterRegistrationDetails, holding a status string, a registration
 * flag and the nested VotingStation.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoterRegInfo {
    @JsonProperty("id")
    private String _id;
    public void setId(String id) {
        _id = id;
    }
    public String getId() {
        return _id;
    }

    @JsonProperty("voterStatus")
    private String _voterStatus;
    public void setVoterStatus(String voterStatus) {
        _voterStatus = voterStatus;
    }
    public String getVoterStatus() {
        return _voterStatus;
    }

    /**
     * Boxed Boolean: a missing key gives null, so compare it with Boolean.TRUE instead of
     * unboxing.
     */
    @JsonProperty("isRegistered")
    private Boolean _isRegistered;
    public void setIsRegistered(Boolean isRegistered) {
        _isRegistered = isRegistered;
    }
    public Boolean getIsRegistered() {
        return _isRegistered;
    }

    /**
     * Parsed as a full VotingStation object, with its own nested delimitation and location.
     */
    @JsonProperty("votingStation")
    private VotingStation _votingStation;
    public void setVotingStation(VotingStation votingStation) {
        _votingStation = votingStation;
    }
    public VotingStation getVotingStation() {
        return _votingStation;
    }
}
