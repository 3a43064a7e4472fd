/*
 * Pairs a string id with a display name, each bound by Jackson to its annotated key; the accessors
 * only store and return them, so either may be null.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingDistrict
{
   @JsonProperty("id")
   private String _id;
   
   public void setId(String id)
   {
      _id = id;
   }
   
   public String getId()
   {
      return _id;
   }
   
   @JsonProperty("displayName")
   private String _displayName;
   
   public void setDisplayName(String displayName)
   {
      _displayName = displayName;
   }
   
   public String getDisplayName()
   {
      return _displayName;
   }

}
