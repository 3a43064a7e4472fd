/*
 * Holds one city entry from a city list, read from the JSON key "name".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherLocation {
    public void setName(String Name) { _name = Name; }

    public String getName() { return _name; }
	
	@JsonProperty("name")
    private String _name;
}
