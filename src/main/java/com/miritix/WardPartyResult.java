/*
 * Adds a string ward id and a ward display name to PartyResultBase, each bound by Jackson to its
 * annotated key; the accessors pass values through unchanged.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WardPartyResult extends PartyResultBase
{
   @JsonProperty("wardId")
   private String _wardId;
   
   public void setWardId(String wardId)
   {
      _wardId = wardId;
   }
   
   public String getWardId()
   {
      return _wardId;
   }
   
   @JsonProperty("wardDisplayName")
   private String _wardDisplayName;
   
   public void setWardDisplayName(String wardDisplayName)
   {
      _wardDisplayName = wardDisplayName;
   }
   
   public String getWardDisplayName()
   {
      return _wardDisplayName;
   }

}
