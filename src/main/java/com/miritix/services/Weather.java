/*
 * Holds one weather report read from JSON: sun and moon times, the city names it applies to, and
 * two nested lists of daily forecast and marine entries. Every scalar value is kept as the string
 * received, so any time or phase must be parsed by the caller before use.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Weather {
    public void setSunrise(String Sunrise) { _sunrise = Sunrise; }
    public String getSunrise() { return _sunrise; }
    @JsonProperty("sunrise")
    private String _sunrise;

    public void setSunset(String Sunset) { _sunset = Sunset; }
    public String getSunset() { return _sunset; }
    @JsonProperty("sunset")
    private String _sunset;
    
    public void setMoonrise(String Moonrise) { _moonrise = Moonrise; }
    public String getMoonrise() { return _moonrise; }
    @JsonProperty("moonrise")
    private String _moonrise;

    public void setMoonset(String Moonset) { _moonset = Moonset; }
    public String getMoonset() { return _moonset; }
    @JsonProperty("moonset")
    private String _moonset;
    
    public void setMoonPhase(String MoonPhase) { _moonPhase = MoonPhase; }
    public String getMoonPhase() { return _moonPhase; }
    @JsonProperty("moonPhase")
    private String _moonPhase;
    
    /**
     * The two city names are stored independently, and nothing here checks that they match.
     */
    public void setMarineCity(String MarineCity) { _marineCity = MarineCity; }
    public String getMarineCity() { return _marineCity; }
    @JsonProperty("marineCity")
    private String _marineCity;
    
    public void setWeatherCity(String WeatherCity) { _weatherCity = WeatherCity; }
    public String getWeatherCity() { return _weatherCity; }
    @JsonProperty("weatherCity")
    private String _weatherCity;

    /**
     * The list reference is stored as given and returned without a copy; it is null, not empty,
     * when the key is absent.
     */
    public void setForecastList(ArrayList<WeatherForecast> ForecastList) { _forecastList = ForecastList; }
    public ArrayList<WeatherForecast> getForecastList() { return _forecastList; }
    @JsonProperty("forecastList")
    private ArrayList<WeatherForecast> _forecastList;

    
    public void setMarineList(ArrayList<WeatherMarine> MarineList) { _marineList = MarineList; }
    public ArrayList<WeatherMarine> getMarineList() { return _marineList; }
    @JsonProperty("marineList")
    private ArrayList<WeatherMarine> _marineList;
}
