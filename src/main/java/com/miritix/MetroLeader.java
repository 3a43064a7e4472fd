/*
 * Holds one party's result decoded by Jackson from the keys Party, Votes and PercOfVotes. The
 * fields are boxed types, so any of them stays null when its key is missing.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MetroLeader {
  @JsonProperty("Party")
  private String _Party;

  @JsonProperty("Votes")
  private Integer _Votes;

  @JsonProperty("PercOfVotes")
  private Double _PercOfVotes;

  public void setParty(String Party) {
    _Party = Party;
  }

  public String getParty() {
    return _Party;
  }

  public void setPercOfVotes(Double PercOfVotes) {
    _PercOfVotes = PercOfVotes;
  }

  public Double getPercOfVotes() {
    return _PercOfVotes;
  }

  public void setVotes(Integer Votes) {
    _Votes = Votes;
  }

  public Integer getVotes() {
    return _Votes;
  }
}
