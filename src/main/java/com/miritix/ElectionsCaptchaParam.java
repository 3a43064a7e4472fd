/*
 * Wraps a user id as a UUID serialized under the JSON key userId.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class ElectionsCaptchaParam {
  public void setUserId(UUID userId){
    this._userId = userId;
  }
  @JsonProperty("userId")
  private UUID _userId;
  public UUID getUserId(){
    return this._userId;
  }

}
