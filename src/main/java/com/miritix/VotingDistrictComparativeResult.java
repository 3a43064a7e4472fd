/*
 * Adds a voting-district id, a district display name and a suburb display name to
 * ComparativeResult. Each is a string bound by Jackson to its annotated key, with setters and
 * getters that pass values through unchanged.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingDistrictComparativeResult extends ComparativeResult
{
   /**
    * Same key and String type as in VotingDisctrictPartyResult, so the two can be matched on this
    * value without conversion.
    */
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
   
   @JsonProperty("votingDistrictDisplayName")
   private String _votingDistrictDisplayName;
   
   public void setVotingDistrictDisplayName(String votingDistrictDisplayName)
   {
      _votingDistrictDisplayName = votingDistrictDisplayName;
   }
   
   public String getVotingDistrictDisplayName()
   {
      return _votingDistrictDisplayName;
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
