/*
 * Holds one live-ticker entry decoded by Jackson: an area name, a last-updated stamp, the parties
 * under WinningParty and OtherParty, and the province and municipality ids. Each field maps to a
 * capitalized JSON key through @JsonProperty, and the accessors only read and write the fields.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveTickerResult {
  /**
   * The key must be "LastUpdated" with a capital L; the value stays a raw string and is never
   * parsed here.
   */
  @JsonProperty("LastUpdated")
  private String _LastUpdated;

  @JsonProperty("AreaName")
  private String _AreaName;

  /**
   * Both party fields share the PartyResultBase type and stay null when their key is absent from
   * the JSON.
   */
  @JsonProperty("WinningParty")
  private PartyResultBase _WinningParty;

  @JsonProperty("OtherParty")
  private PartyResultBase _OtherParty;

  @JsonProperty("ProvinceId")
  private String _ProvinceId;

  @JsonProperty("ProvinceName")
  private String _ProvinceName;

  @JsonProperty("MunicipalityId")
  private String _MunicipalityId;

  public void setLastUpdated(String LastUpdated) {
    _LastUpdated = LastUpdated;
  }

  public String getLastUpdated() {
    return _LastUpdated;
  }

  public void setAreaName(String AreaName) {
    _AreaName = AreaName;
  }

  public String getAreaName() {
    return _AreaName;
  }

  public void setWinningParty(PartyResultBase WinningParty) {
    _WinningParty = WinningParty;
  }

  public PartyResultBase getWinningParty() {
    return _WinningParty;
  }

  public void setOtherParty(PartyResultBase OtherParty) {
    _OtherParty = OtherParty;
  }

  public PartyResultBase getOtherParty() {
    return _OtherParty;
  }

  public void setProvinceId(String ProvinceId) {
    _ProvinceId = ProvinceId;
  }

  public String getProvinceId() {
    return _ProvinceId;
  }

  public void setProvinceName(String ProvinceName) {
    _ProvinceName = ProvinceName;
  }

  public String getProvinceName() {
    return _ProvinceName;
  }

  public void setMunicipalityId(String MunicipalityId) {
    _MunicipalityId = MunicipalityId;
  }

  public String getMunicipalityId() {
    return _MunicipalityId;
  }
}
