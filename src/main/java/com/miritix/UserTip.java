/*
 * Binds a JSON object with a numeric tipId and four string keys to fields through Jackson's
 * @JsonProperty, with plain setters and getters that neither check nor convert values.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserTip
{
   /**
    * Integer rather than int, so a missing or null tipId stays null instead of becoming zero.
    */
   @JsonProperty("tipId")
   private Integer _tipId;
   
   public void setTipId(Integer tipId)
   {
      _tipId = tipId;
   }
   
   public Integer getTipId()
   {
      return _tipId;
   }
   
   @JsonProperty("user")
   private String _user;
   
   public void setUser(String user)
   {
      _user = user;
   }
   
   public String getUser()
   {
      return _user;
   }
   
   @JsonProperty("province")
   private String _province;
   
   public void setProvince(String province)
   {
      _province = province;
   }
   
   public String getProvince()
   {
      return _province;
   }
   
   /**
    * Held as text; no date parsing happens here.
    */
   @JsonProperty("createdOn")
   private String _createdOn;
   
   public void setCreatedOn(String createdOn)
   {
      _createdOn = createdOn;
   }
   
   public String getCreatedOn()
   {
      return _createdOn;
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
