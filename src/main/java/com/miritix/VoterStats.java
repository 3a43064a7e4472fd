/*
 * Holds four vote counts and a last-updated string that Jackson reads from and writes to JSON
 * through the field annotations. It is also the base that VotingDistrictVoterStats extends with
 * district fields.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoterStats
{
   /**
    * Boxed so that a missing key leaves null; no check ties the counts together, so validVotes
    * plus spoiltVotes need not equal votesCast.
    */
   @JsonProperty("registeredVoters")
   private Integer _registeredVoters;
   
   public void setRegisteredVoters(Integer registeredVoters)
   {
      _registeredVoters = registeredVoters;
   }
   
   public Integer getRegisteredVoters()
   {
      return _registeredVoters;
   }
   
   @JsonProperty("votesCast")
   private Integer _votesCast;
   
   public void setVotesCast(Integer votesCast)
   {
      _votesCast = votesCast;
   }
   
   public Integer getVotesCast()
   {
      return _votesCast;
   }
   
   @JsonProperty("validVotes")
   private Integer _validVotes;
   
   public void setValidVotes(Integer validVotes)
   {
      _validVotes = validVotes;
   }
   
   public Integer getValidVotes()
   {
      return _validVotes;
   }
   
   @JsonProperty("spoiltVotes")
   private Integer _spoiltVotes;
   
   public void setSpoiltVotes(Integer spoiltVotes)
   {
      _spoiltVotes = spoiltVotes;
   }
   
   public Integer getSpoiltVotes()
   {
      return _spoiltVotes;
   }
   
   /**
    * Stored as text and never parsed here.
    */
   @JsonProperty("lastUpdated")
   private String _lastUpdated;
   
   public void setLastUpdated(String lastUpdated)
   {
      _lastUpdated = lastUpdated;
   }
   
   public String getLastUpdated()
   {
      return _lastUpdated;
   }

}
