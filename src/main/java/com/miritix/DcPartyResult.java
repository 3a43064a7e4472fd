/*
 * Extends the shared party result with a dc id and display name, each bound to its JSON key
 * through @JsonProperty on the underscored field.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DcPartyResult extends PartyResultBase {
    public void setDcId(String dcId){
        this._dcId = dcId;
    }
    @JsonProperty("dcId")
    private String _dcId;
    public String getDcId(){
        return this._dcId;
    }
    public void setDcDisplayName(String dcDisplayName){
        this._dcDisplayName = dcDisplayName;
    }
    @JsonProperty("dcDisplayName")
    private String _dcDisplayName;
    public String getDcDisplayName(){
        return this._dcDisplayName;
    }


}
