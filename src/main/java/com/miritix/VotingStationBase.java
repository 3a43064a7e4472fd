/*
 * Describes a voting station's name, address and administrative placement as a Jackson-bound bean
 * whose JSON keys are capitalised, unlike most other beans in this package. VotingStation extends
 * it with coordinates.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingStationBase
{
   /**
    * Jackson matches keys case-sensitively by default, so Name must be capitalised in the JSON.
    */
   @JsonProperty("Name")
   private String _Name;
   
   public void setName(String Name)
   {
      _Name = Name;
   }
   
   public String getName()
   {
      return _Name;
   }
   
   @JsonProperty("Address")
   private String _Address;
   
   public void setAddress(String Address)
   {
      _Address = Address;
   }
   
   public String getAddress()
   {
      return _Address;
   }
   
   @JsonProperty("Province")
   private String _Province;
   
   public void setProvince(String Province)
   {
      _Province = Province;
   }
   
   public String getProvince()
   {
      return _Province;
   }
   
   @JsonProperty("District")
   private String _District;
   
   public void setDistrict(String District)
   {
      _District = District;
   }
   
   public String getDistrict()
   {
      return _District;
   }
   
   @JsonProperty("Municipality")
   private String _Municipality;
   
   public void setMunicipality(String Municipality)
   {
      _Municipality = Municipality;
   }
   
   public String getMunicipality()
   {
      return _Municipality;
   }
   
   /**
    * Integer, whereas VotingDistrict and the voting-district result classes use String ids, so
    * lookups across them must convert.
    */
   @JsonProperty("VotingDistrict")
   private Integer _VotingDistrict;
   
   public void setVotingDistrict(Integer VotingDistrict)
   {
      _VotingDistrict = VotingDistrict;
   }
   
   public Integer getVotingDistrict()
   {
      return _VotingDistrict;
   }
   
   /**
    * Boxed so that a missing WardNumber stays null rather than zero; WardPartyResult keeps its
    * ward id as a String.
    */
   @JsonProperty("WardNumber")
   private Integer _WardNumber;
   
   public void setWardNumber(Integer WardNumber)
   {
      _WardNumber = WardNumber;
   }
   
   public Integer getWardNumber()
   {
      return _WardNumber;
   }

}
