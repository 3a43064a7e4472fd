/*
 * Holds one comparison between two elections: the two years, the ruling party's and the
 * opposition's vote percentage, change and winning margin, and the winner of each year with its
 * vote count and percentage. Jackson binds each JSON key named in a @JsonProperty annotation to
 * its underscored private field, and the getter and setter of matching name read and write that
 * same value. No value is computed here; each one is exactly what was set or read from JSON.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Every field is a boxed type, so a key missing from the JSON leaves the field null rather than
 * zero, and unboxing a getter's result into an int or double then throws NullPointerException.
 */
public class ComparativeResult {
  public void setYear(Integer year){
    this._year = year;
  }
  /**
   * The annotation value, not the field name, is the JSON key; the leading underscore on the field
   * never appears in the JSON.
   */
  @JsonProperty("year")
  private Integer _year;
  public Integer getYear(){
    return this._year;
  }
  public void setPreviousYear(Integer previousYear){
    this._previousYear = previousYear;
  }
  /**
   * Kept as its own value rather than derived from year, and nothing here checks that it is
   * earlier than year or differs from it.
   */
  @JsonProperty("previousYear")
  private Integer _previousYear;
  public Integer getPreviousYear(){
    return this._previousYear;
  }
  public void setRulingPartyVotePercentage(Double rulingPartyVotePercentage){
    this._rulingPartyVotePercentage = rulingPartyVotePercentage;
  }
  @JsonProperty("rulingPartyVotePercentage")
  private Double _rulingPartyVotePercentage;
  public Double getRulingPartyVotePercentage(){
    return this._rulingPartyVotePercentage;
  }
  /**
   * Stored as received; no value in this class is derived from another, so the change is not
   * recalculated when a percentage is set.
   */
  public void setRulingPartyPercentageChange(Double rulingPartyPercentageChange){
    this._rulingPartyPercentageChange = rulingPartyPercentageChange;
  }
  @JsonProperty("rulingPartyPercentageChange")
  private Double _rulingPartyPercentageChange;
  public Double getRulingPartyPercentageChange(){
    return this._rulingPartyPercentageChange;
  }
  public void setRulingPartyWinningMargin(Double rulingPartyWinningMargin){
    this._rulingPartyWinningMargin = rulingPartyWinningMargin;
  }
  @JsonProperty("rulingPartyWinningMargin")
  private Double _rulingPartyWinningMargin;
  public Double getRulingPartyWinningMargin(){
    return this._rulingPartyWinningMargin;
  }
  public void setOppositionVotePercentange(Double oppositionVotePercentange){
    this._oppositionVotePercentange = oppositionVotePercentange;
  }
  /**
   * The JSON key is matched exactly as spelled in this annotation, so changing its spelling
   * changes which key is read and written.
   */
  @JsonProperty("oppositionVotePercentange")
  private Double _oppositionVotePercentange;
  public Double getOppositionVotePercentange(){
    return this._oppositionVotePercentange;
  }
  public void setOppositionPercentageChange(Double oppositionPercentageChange){
    this._oppositionPercentageChange = oppositionPercentageChange;
  }
  @JsonProperty("oppositionPercentageChange")
  private Double _oppositionPercentageChange;
  public Double getOppositionPercentageChange(){
    return this._oppositionPercentageChange;
  }
  public void setOppositionWinningMargin(Double oppositionWinningMargin){
    this._oppositionWinningMargin = oppositionWinningMargin;
  }
  @JsonProperty("oppositionWinningMargin")
  private Double _oppositionWinningMargin;
  public Double getOppositionWinningMargin(){
    return this._oppositionWinningMargin;
  }
  public void setOverallWinnerPartyId(String overallWinnerPartyId){
    this._overallWinnerPartyId = overallWinnerPartyId;
  }
  /**
   * The current and previous winners are held in parallel id, count and percentage fields that are
   * set one by one, so a partly filled result can carry an id with a null count or percentage.
   */
  @JsonProperty("overallWinnerPartyId")
  private String _overallWinnerPartyId;
  public String getOverallWinnerPartyId(){
    return this._overallWinnerPartyId;
  }
  public void setOverallWinnerVoteCount(Integer overallWinnerVoteCount){
    this._overallWinnerVoteCount = overallWinnerVoteCount;
  }
  @JsonProperty("overallWinnerVoteCount")
  private Integer _overallWinnerVoteCount;
  public Integer getOverallWinnerVoteCount(){
    return this._overallWinnerVoteCount;
  }
  public void setOverallWinnerVotePercentage(Double overallWinnerVotePercentage){
    this._overallWinnerVotePercentage = overallWinnerVotePercentage;
  }
  @JsonProperty("overallWinnerVotePercentage")
  private Double _overallWinnerVotePercentage;
  public Double getOverallWinnerVotePercentage(){
    return this._overallWinnerVotePercentage;
  }
  public void setPreviousWinnerPartyId(String previousWinnerPartyId){
    this._previousWinnerPartyId = previousWinnerPartyId;
  }
  @JsonProperty("previousWinnerPartyId")
  private String _previousWinnerPartyId;
  public String getPreviousWinnerPartyId(){
    return this._previousWinnerPartyId;
  }
  public void setPreviousWinnerVoteCount(Integer previousWinnerVoteCount){
    this._previousWinnerVoteCount = previousWinnerVoteCount;
  }
  @JsonProperty("previousWinnerVoteCount")
  private Integer _previousWinnerVoteCount;
  public Integer getPreviousWinnerVoteCount(){
    return this._previousWinnerVoteCount;
  }
  public void setPreviousWinnerVotePercentage(Double previousWinnerVotePercentage){
    this._previousWinnerVotePercentage = previousWinnerVotePercentage;
  }
  @JsonProperty("previousWinnerVotePercentage")
  private Double _previousWinnerVotePercentage;
  public Double getPreviousWinnerVotePercentage(){
    return this._previousWinnerVotePercentage;
  }


}
