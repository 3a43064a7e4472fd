package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Asks the push backend to bring a device's registration and topics up to date. */
public class PushSyncParam {

    @JsonProperty("appId")
    private String _appId;

    @JsonProperty("deviceId")
    private String _deviceId;

    public PushSyncParam() {
    }

    public PushSyncParam(String appId, String deviceId) {
        _appId = appId;
        _deviceId = deviceId;
    }
}
