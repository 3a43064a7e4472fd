/*
 * Jackson-mapped voting station returned by the station lookups in ElectionsService and nested in
 * VoterRegInfo; area ids come in the nested Delimitation and coordinates in the nested Location.
 */
package com.miritix.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VotingStation {
    @JsonProperty("id")
    private String _id;
    public void setId(String id) {
        _id = id;
    }
    public String getId() {
        return _id;
    }

    @JsonProperty("name")
    private String _name;
    public void setName(String name) {
        _name = name;
    }
    public String getName() {
        return _name;
    }

    @JsonProperty("image")
    private String _image;
    public void setImage(String image) {
        _image = image;
    }
    public String getImage() {
        return _image;
    }

    /**
     * Nested objects are mapped by Jackson from JSON objects and are null when the key is absent,
     * so check before reading their fields.
     */
    @JsonProperty("delimitation")
    private Delimitation _delimitation;
    public void setDelimitation(Delimitation delimitation) {
        _delimitation = delimitation;
    }
    public Delimitation getDelimitation() {
        return _delimitation;
    }

    @JsonProperty("location")
    private Location _location;
    public void setLocation(Location location) {
        _location = location;
    }
    public Location getLocation() {
        return _location;
    }



}
