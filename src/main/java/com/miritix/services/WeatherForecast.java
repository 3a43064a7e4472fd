/*
 * Holds one day of a forecast as read from JSON, one entry of Weather's forecast list. Every
 * value, including temperatures, wind, humidity and probability, is stored as the raw string
 * received. Arithmetic or sorting therefore needs parsing first, since string order puts "9" after
 * "10".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * No constructor is declared, so the implicit no-argument one lets Jackson create the object
 * before setting fields.
 */
public class WeatherForecast {
    public void setWeekDay(String WeekDay) { _weekDay = WeekDay; }
    public String getWeekDay() { return _weekDay; }
    @JsonProperty("weekDay")
    private String _weekDay;
    
    /**
     * High and low are independent strings, and nothing here checks that the high is not below the
     * low.
     */
    public void setHighTemp(String HighTemp) { _highTemp = HighTemp; }
    public String getHighTemp() { return _highTemp; }
    @JsonProperty("highTemp")
    private String _highTemp;
    
    public void setLowTemp(String LowTemp) { _lowTemp = LowTemp; }
    public String getLowTemp() { return _lowTemp; }
    @JsonProperty("lowTemp")
    private String _lowTemp;
    
    public void setDescription(String Description) { _description = Description; }
    public String getDescription() { return _description; }
    @JsonProperty("description")
    private String _description;
    
    public void setWindSpeed(String WindSpeed) { _windSpeed = WindSpeed; }
    public String getWindSpeed() { return _windSpeed; }
    @JsonProperty("windSpeed")
    private String _windSpeed;
    
    public void setWindDir(String WindDir) { _windDir = WindDir; }
    public String getWindDir() { return _windDir; }
    @JsonProperty("windDir")
    private String _windDir;

    public void setDewPoint(String DewPoint) { _dewPoint = DewPoint; }
    public String getDewPoint() { return _dewPoint; }
    @JsonProperty("dewPoint")
    private String _dewPoint;

    public void setHumidity(String Humidity) { _humidity = Humidity; }
    public String getHumidity() { return _humidity; }
    @JsonProperty("humidity")
    private String _humidity;

    public void setComfort(String Comfort) { _comfort = Comfort; }
    public String getComfort() { return _comfort; }
    @JsonProperty("comfort")
    private String _comfort;

    public void setPrecipProb(String PrecipProb) { _precipProb = PrecipProb; }
    public String getPrecipProb() { return _precipProb; }
    @JsonProperty("precipProb")
    private String _precipProb;
    
    /**
     * iconNumber and iconURL are both stored, and no code here derives one from the other, so a
     * caller setting one must also set the other if both are read.
     */
    public void setIconNumber(String IconNumber) { _iconNumber = IconNumber; }
    public String getIconNumber() { return _iconNumber; }
    @JsonProperty("iconNumber")
    private String _iconNumber;
    
    public void setIconURL(String IconURL) { _iconURL = IconURL; }
    public String getIconURL() { return _iconURL; }
    @JsonProperty("iconURL")
    private String _iconURL;
    
}
