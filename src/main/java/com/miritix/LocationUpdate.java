/*
 * Request body that UpdateLocation posts to /location, serialized by Jackson under the keys userId
 * and provinceId.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LocationUpdate {
  
	@JsonProperty("userId")
  private String _userId;

  @JsonProperty("provinceId")
  private String _provinceId;

  public void setUserId(String userId) {
    _userId = userId;
  }

  public String getUserId() {
    return _userId;
  }

  public void setProvinceId(String provinceId) {
    _provinceId = provinceId;
  }

  public String getProvinceId() {
    return _provinceId;
  }
}
