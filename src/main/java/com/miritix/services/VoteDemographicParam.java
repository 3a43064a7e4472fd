/*
 * Carries the body of a vote-logging request: one vote option id plus descriptive fields. All of
 * them are plain strings that Jackson writes under the keys given in each @JsonProperty.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteDemographicParam {
	public void setVoteOptionId(String VoteOptionId) { _voteOptionId = VoteOptionId; }
    public String getVoteOptionId() { return _voteOptionId; }
    @JsonProperty("voteOptionId")
    private String _voteOptionId;
	
	public void setDate(String Date) { _Date = Date; }
    public String getDate() { return _Date; }
    /**
     * Unlike voteOptionId above, this key and the four after it start with a capital letter, and
     * Jackson matches keys by exact case.
     */
    @JsonProperty("Date")
    private String _Date;
	
	public void setLocation(String Location) { _Location = Location; }
    public String getLocation() { return _Location; }
    @JsonProperty("Location")
    private String _Location;

	public void setRace(String Race) { _Race = Race; }
    public String getRace() { return _Race; }
    @JsonProperty("Race")
    private String _Race;
	
	public void setGender(String Gender) { _Gender = Gender; }
    public String getGender() { return _Gender; }
    @JsonProperty("Gender")
    private String _Gender; 
	
	public void setPlatform(String Platform) { _Platform = Platform; }
    public String getPlatform() { return _Platform; }
    @JsonProperty("Platform")
    private String _Platform; 
}
