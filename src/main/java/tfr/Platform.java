/*
 * Jackson-mapped platform record that ties an integer application id to a string platform id and
 * two SNS-named strings. Fields bind to their JSON keys through @JsonProperty.
 * PushService.ListPlatforms returns a list of these.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Platform {

    /**
     * Integer like Application.applicationId, so the two can be compared after unboxing; null when
     * the key is absent.
     */
    @JsonProperty("applicationId")
    private Integer _applicationId;

    /**
     * The platform id is a String, unlike the application id.
     */
    @JsonProperty("platformId")
    private String _platformId;

    @JsonProperty("snsApplicationARN")
    private String _snsApplicationARN;

    @JsonProperty("snsPlatform")
    private String _snsPlatform;


    public void setPlatformId(String platformId) {
        _platformId = platformId;
    }

    public String getPlatformId() {
        return _platformId;
    }


    public void setApplicationId(Integer applicationId) {
        _applicationId = applicationId;
    }

    public Integer getApplicationId() {
        return _applicationId;
    }


    public void setSnsPlatform(String snsPlatform) {
        _snsPlatform = snsPlatform;
    }

    public String getSnsPlatform() {
        return _snsPlatform;
    }


    public void setSnsApplicationARN(String snsApplicationARN) {
        _snsApplicationARN = snsApplicationARN;
    }

    public String getSnsApplicationARN() {
        return _snsApplicationARN;
    }

}
