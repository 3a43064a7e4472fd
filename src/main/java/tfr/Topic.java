/*
 * Jackson-mapped topic record with a string topic id and name, a topicARN string and the integer
 * id of the owning application. PushService's ListTopics and ListTopicsByName return lists of
 * these.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Topic {

    @JsonProperty("applicationId")
    private Integer _applicationId;

    @JsonProperty("topicARN")
    private String _topicARN;

    /**
     * The topic id is a String, while applicationId is an Integer matching Application and
     * Platform.
     */
    @JsonProperty("topicId")
    private String _topicId;

    @JsonProperty("topicName")
    private String _topicName;


    public void setTopicId(String topicId) {
        _topicId = topicId;
    }

    public String getTopicId() {
        return _topicId;
    }


    public void setTopicName(String topicName) {
        _topicName = topicName;
    }

    public String getTopicName() {
        return _topicName;
    }


    public void setTopicARN(String topicARN) {
        _topicARN = topicARN;
    }

    public String getTopicARN() {
        return _topicARN;
    }


    public void setApplicationId(Integer applicationId) {
        _applicationId = applicationId;
    }

    public Integer getApplicationId() {
        return _applicationId;
    }

}
