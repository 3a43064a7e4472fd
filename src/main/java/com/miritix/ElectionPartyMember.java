/*
 * Describes one party member as plain strings bound to JSON through @JsonProperty on the
 * underscored fields, with a getter and setter per value; nothing is parsed or checked.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ElectionPartyMember {
  public void setName(String name){
    this._name = name;
  }
  @JsonProperty("name")
  private String _name;
  public String getName(){
    return this._name;
  }
  public void setBillboard(String billboard){
    this._billboard = billboard;
  }
  @JsonProperty("billboard")
  private String _billboard;
  public String getBillboard(){
    return this._billboard;
  }
  /**
   * The date of birth is kept as text, so no date format is enforced and callers must parse it
   * themselves.
   */
  public void setDateOfBirth(String dateOfBirth){
    this._dateOfBirth = dateOfBirth;
  }
  @JsonProperty("dateOfBirth")
  private String _dateOfBirth;
  public String getDateOfBirth(){
    return this._dateOfBirth;
  }
  /**
   * Stored as a string rather than a URL type, so it is not validated as a link.
   */
  public void setPictureUrl(String pictureUrl){
    this._pictureUrl = pictureUrl;
  }
  @JsonProperty("pictureUrl")
  private String _pictureUrl;
  public String getPictureUrl(){
    return this._pictureUrl;
  }
  public void setSynopsis(String synopsis){
    this._synopsis = synopsis;
  }
  @JsonProperty("synopsis")
  private String _synopsis;
  public String getSynopsis(){
    return this._synopsis;
  }
  public void setComment(String comment){
    this._comment = comment;
  }
  @JsonProperty("comment")
  private String _comment;
  public String getComment(){
    return this._comment;
  }
  public void setWhosWhoUrl(String whosWhoUrl){
    this._whosWhoUrl = whosWhoUrl;
  }
  @JsonProperty("whosWhoUrl")
  private String _whosWhoUrl;
  public String getWhosWhoUrl(){
    return this._whosWhoUrl;
  }

  /**
   * As with every other field here, an absent birthPlace key leaves the value null, so readers
   * must handle null.
   */
  public void setBirthPlace(String birthPlace){
    this._birthPlace = birthPlace;
  }
  @JsonProperty("birthPlace")
  private String _birthPlace;
  public String getBirthPlace(){
    return this._birthPlace;
  }

}
