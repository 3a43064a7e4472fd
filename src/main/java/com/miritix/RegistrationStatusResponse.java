/*
 * Holds a Boolean flag, a VotingStationBase and an error string under capitalised JSON keys.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegistrationStatusResponse {
    public void setRegistred(Boolean Registred) {
        this._Registred = Registred;
    }

    public Boolean getRegistred() {
        return _Registred;
    }

    public void setStation(VotingStationBase Station) {
        this._Station = Station;
    }

    public VotingStationBase getStation() {
        return _Station;
    }

    public void setRequestError(String RequestError) {
        this._RequestError = RequestError;
    }

    public String getRequestError() {
        return _RequestError;
    }
    /**
     * The JSON key must be exactly Registred, as written. The flag stays null when the key is
     * absent, and nothing ties it to whether Station or RequestError is set.
     */
    @JsonProperty("Registred")
    private Boolean _Registred;
    @JsonProperty("Station")
    private VotingStationBase _Station;
    @JsonProperty("RequestError")
    private String _RequestError;

}
