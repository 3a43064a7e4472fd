/*
 * Adds latitude and longitude to VotingStationBase as boxed Doubles bound to the capitalised JSON
 * keys Latitude and Longitude. A station without coordinates keeps null in both, so callers must
 * check before unboxing.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingStation extends VotingStationBase
{
   @JsonProperty("Latitude")
   private Double _Latitude;
   
   public void setLatitude(Double Latitude)
   {
      _Latitude = Latitude;
   }
   
   public Double getLatitude()
   {
      return _Latitude;
   }
   
   @JsonProperty("Longitude")
   private Double _Longitude;
   
   public void setLongitude(Double Longitude)
   {
      _Longitude = Longitude;
   }
   
   public Double getLongitude()
   {
      return _Longitude;
   }

}
