/*
 * Extends VoterStats with a voting-district id and a suburb display name, so one JSON object
 * carries the vote counts along with the district they belong to. Jackson binds the two added
 * strings by their annotated keys.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingDistrictVoterStats extends VoterStats
{
   @JsonProperty("votingDistrictId")
   private String _votingDistrictId;
   
   public void setVotingDistrictId(String votingDistrictId)
   {
      _votingDistrictId = votingDistrictId;
   }
   
   public String getVotingDistrictId()
   {
      return _votingDistrictId;
   }
   
   @JsonProperty("suburbDisplayName")
   private String _suburbDisplayName;
   
   public void setSuburbDisplayName(String suburbDisplayName)
   {
      _suburbDisplayName = suburbDisplayName;
   }
   
   public String getSuburbDisplayName()
   {
      return _suburbDisplayName;
   }

}
