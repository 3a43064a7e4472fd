/*
 * Carries three string fields bound by Jackson to the JSON keys displayname, provinceId and
 * message; each setter stores its argument as given and each getter returns it unchanged.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tip
{
   /**
    * The key is matched exactly as written, all lower case.
    */
   @JsonProperty("displayname")
   private String _displayname;
   
   public void setDisplayname(String displayname)
   {
      _displayname = displayname;
   }
   
   public String getDisplayname()
   {
      return _displayname;
   }
   
   @JsonProperty("provinceId")
   private String _provinceId;
   
   public void setProvinceId(String provinceId)
   {
      _provinceId = provinceId;
   }
   
   public String getProvinceId()
   {
      return _provinceId;
   }
   
   @JsonProperty("message")
   private String _message;
   
   public void setMessage(String message)
   {
      _message = message;
   }
   
   public String getMessage()
   {
      return _message;
   }

}
