/*
 * Bundles a list of VotingStation objects with a list of suburb name strings, bound by Jackson to
 * the keys Stations and Suburbs.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class VotingStationAndSuburb
{
   @JsonProperty("Stations")
   private ArrayList<VotingStation> _Stations;
   
   /**
    * The list passed in is stored rather than copied, so later changes to it show here.
    */
   public void setStations(ArrayList<VotingStation> Stations)
   {
      _Stations = Stations;
   }
   
   public ArrayList<VotingStation> getStations()
   {
      return _Stations;
   }
   
   @JsonProperty("Suburbs")
   private ArrayList<String> _Suburbs;
   
   public void setSuburbs(ArrayList<String> Suburbs)
   {
      _Suburbs = Suburbs;
   }
   
   public ArrayList<String> getSuburbs()
   {
      return _Suburbs;
   }

}
