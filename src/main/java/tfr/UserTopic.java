/*
 * Jackson-mapped link between a user and a topic, returned by PushService's ListUserTopics and
 * ListUserTopicsByTopic. It carries the topic's id and name, an integer user id and a userTopicARN
 * string.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserTopic {

    @JsonProperty("topicId")
    private String _topicId;

    @JsonProperty("topicName")
    private String _topicName;

    /**
     * The user id is a boxed Integer, so it is null rather than 0 when the key is missing.
     */
    @JsonProperty("userId")
    private Integer _userId;

    @JsonProperty("userTopicARN")
    private String _userTopicARN;


    public void setUserId(Integer userId) {
        _userId = userId;
    }

    public Integer getUserId() {
        return _userId;
    }


    public void setTopicId(String topicId) {
        _topicId = topicId;
    }

    public String getTopicId() {
        return _topicId;
    }


    public void setUserTopicARN(String userTopicARN) {
        _userTopicARN = userTopicARN;
    }

    public String getUserTopicARN() {
        return _userTopicARN;
    }


    public void setTopicName(String topicName) {
        _topicName = topicName;
    }

    public String getTopicName() {
        return _topicName;
    }

}
