/*
 * Pairs an id with a name under the capitalised JSON keys Id and Name; a key absent from the input
 * leaves its field null.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Municipality {
    public void setId(String Id) {
        this._Id = Id;
    }

    public String getId() {
        return _Id;
    }

    public void setName(String Name) {
        this._Name = Name;
    }

    public String getName() {
        return _Name;
    }
    @JsonProperty("Id")
    private String _Id;
    @JsonProperty("Name")
    private String _Name;

}
