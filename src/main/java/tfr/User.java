/*
 * Jackson-mapped device user returned by PushService.GetAdminUser. It holds the device id, a
 * token, a platform id, an app version string and a userARN string. Each field binds to its JSON
 * key through @JsonProperty. All fields are Strings and default to null when absent.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class User {

    @JsonProperty("appVersion")
    private String _appVersion;

    @JsonProperty("deviceId")
    private String _deviceId;

    @JsonProperty("platformId")
    private String _platformId;

    /**
     * The token is stored and returned unchanged; the class adds no validation or formatting.
     */
    @JsonProperty("token")
    private String _token;

    @JsonProperty("userARN")
    private String _userARN;


    public void setDeviceId(String deviceId) {
        _deviceId = deviceId;
    }

    public String getDeviceId() {
        return _deviceId;
    }


    public void setToken(String token) {
        _token = token;
    }

    public String getToken() {
        return _token;
    }


    public void setPlatformId(String platformId) {
        _platformId = platformId;
    }

    public String getPlatformId() {
        return _platformId;
    }


    public void setAppVersion(String appVersion) {
        _appVersion = appVersion;
    }

    public String getAppVersion() {
        return _appVersion;
    }


    public void setUserARN(String userARN) {
        _userARN = userARN;
    }

    public String getUserARN() {
        return _userARN;
    }

}
