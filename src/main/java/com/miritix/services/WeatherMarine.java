/*
 * Holds one day of marine conditions as read from JSON, one entry of Weather's marine list, with
 * its own nested list of tides. Like the forecast entries, every measurement is a raw string, so
 * any numeric use needs parsing.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class WeatherMarine {
    /**
     * daySequence and weekDay are both strings stored as received; nothing here keeps them
     * consistent or orders entries by them.
     */
    public void setDaySequence(String DaySequence) { _daySequence = DaySequence; }
    public String getDaySequence() { return _daySequence; }
    @JsonProperty("daySequence")
    private String _daySequence;
    
    public void setWeekDay(String WeekDay) { _weekDay = WeekDay; }
    public String getWeekDay() { return _weekDay; }
    @JsonProperty("weekDay")
    private String _weekDay;

    public void setWindDescription(String WindDescription) { _windDescription = WindDescription; }
    public String getWindDescription() { return _windDescription; }
    @JsonProperty("windDescription")
    private String _windDescription;
    
    /**
     * Wind speed and direction are separate from windDescription above and are not derived from
     * it.
     */
    public void setWindSpeed(String WindSpeed) { _windSpeed = WindSpeed; }
    public String getWindSpeed() { return _windSpeed; }
    @JsonProperty("windSpeed")
    private String _windSpeed;
    
    public void setWindDirection(String WindDirection) { _windDirection = WindDirection; }
    public String getWindDirection() { return _windDirection; }
    @JsonProperty("windDirection")
    private String _windDirection;
    
    public void setWaveHeight(String WaveHeight) { _waveHeight = WaveHeight; }
    public String getWaveHeight() { return _waveHeight; }
    @JsonProperty("waveHeight")
    private String _waveHeight;
    
    public void setSwellDirection(String SwellDirection) { _swellDirection = SwellDirection; }
    public String getSwellDirection() { return _swellDirection; }
    @JsonProperty("swellDirection")
    private String _swellDirection;

    public void setSwellPeriod(String SwellPeriod) { _swellPeriod = SwellPeriod; }
    public String getSwellPeriod() { return _swellPeriod; }
    @JsonProperty("swellPeriod")
    private String _swellPeriod;

    public void setSeaTemp(String SeaTemp) { _seaTemp = SeaTemp; }
    public String getSeaTemp() { return _seaTemp; }
    @JsonProperty("seaTemp")
    private String _seaTemp;
    
    /**
     * The tide list reference is stored and returned without a copy, and it is null when the key
     * is missing, so callers iterating it must check first.
     */
    public void setTideList(ArrayList<WeatherTide> TideList) { _tideList = TideList; }
    public ArrayList<WeatherTide> getTideList() { return _tideList; }
    @JsonProperty("tideList")
    private ArrayList<WeatherTide> _tideList;
}
