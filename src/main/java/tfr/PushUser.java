/*
 * Serialises a device's push registration with Jackson: the four string fields map to the JSON
 * keys deviceId, token, platformId and appVersion, and the no-argument constructor lets Jackson
 * build one when reading.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A device's push registration, as PushService's user endpoints send and return it. */
public class PushUser {

    @JsonProperty("deviceId")
    private String _deviceId;

    @JsonProperty("token")
    private String _token;

    @JsonProperty("platformId")
    private String _platformId;

    @JsonProperty("appVersion")
    private String _appVersion;

    public PushUser() {
    }

    public PushUser(String deviceId, String token, String platformId, String appVersion) {
        _deviceId = deviceId;
        _token = token;
        _platformId = platformId;
        _appVersion = appVersion;
    }
}
