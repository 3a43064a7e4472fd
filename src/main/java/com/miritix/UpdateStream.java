/*
 * Maps a JSON object with six string keys onto a plain bean through @JsonProperty on its fields,
 * and the setters and getters only store and return those strings. No field is parsed or checked,
 * so date and metadata stay raw text, and any key missing from the JSON leaves its field null.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateStream
{
   @JsonProperty("type")
   private String _type;
   
   public void setType(String type)
   {
      _type = type;
   }
   
   public String getType()
   {
      return _type;
   }
   
   @JsonProperty("heading")
   private String _heading;
   
   public void setHeading(String heading)
   {
      _heading = heading;
   }
   
   public String getHeading()
   {
      return _heading;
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
   
   @JsonProperty("icon")
   private String _icon;
   
   public void setIcon(String icon)
   {
      _icon = icon;
   }
   
   public String getIcon()
   {
      return _icon;
   }
   
   @JsonProperty("metadata")
   private String _metadata;
   
   public void setMetadata(String metadata)
   {
      _metadata = metadata;
   }
   
   public String getMetadata()
   {
      return _metadata;
   }
   
   /**
    * Kept as a String, so comparing or sorting by date needs parsing by the caller.
    */
   @JsonProperty("date")
   private String _date;
   
   public void setDate(String date)
   {
      _date = date;
   }
   
   public String getDate()
   {
      return _date;
   }

}
