/*
 * Adds three voting-district string fields to PartyResultBase; Jackson binds each one to the key
 * named in its annotation, and the accessors store and return values unchanged.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingDisctrictPartyResult extends PartyResultBase
{
   /**
    * The id is a String here, while VotingStationBase holds its voting district as an Integer, so
    * matching the two needs a conversion.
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

}
