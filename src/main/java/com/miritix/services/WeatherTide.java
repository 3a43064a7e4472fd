/*
 * Holds one tide event as read from JSON, under the capitalized keys "Time", "Type" and "Height".
 * All three are raw strings, so height needs parsing for any numeric use.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherTide {
    public void setTime(String Time) { _Time = Time; }
    public String getTime() { return _Time; }
    @JsonProperty("Time")
    private String _Time;
    
    public void setType(String Type) { _Type = Type; }
    public String getType() { return _Type; }
    @JsonProperty("Type")
    private String _Type;
    
    public void setHeight(String Height) { _Height = Height; }
    public String getHeight() { return _Height; }
    @JsonProperty("Height")
    private String _Height;

}
