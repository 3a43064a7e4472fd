/*
 * Retrofit interface for the push back end. Every endpoint is declared twice with the same
 * annotation. The variant with a trailing Callback returns void; Retrofit runs it asynchronously
 * and passes the converted body or the error to the callback. The other variant blocks the calling
 * thread and returns the body, so failures surface as an exception from the call. Paths sit under
 * /v1/push, and the administrative reads sit under /admin.
 */
package tfr;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PushService {

    /**
     * Retrofit builds query values from toString(), so QueueTaskStatus.Queued is sent as status=1
     * because its toString() returns the numeric code, and the Date is sent as its toString()
     * text.
     */
    @GET("/v1/push/admin/queue/count")
    public void CountTasksWaiting(@Query("status") QueueTaskStatus statusFilter, @Query("date") Date startFrom, Callback<ArrayList<Integer>> callback);

    @GET("/v1/push/admin/queue/count")
    public ArrayList<Integer> CountTasksWaiting(@Query("status") QueueTaskStatus statusFilter, @Query("date") Date startFrom);


    /**
     * appId and deviceId are substituted into the path segments, and the body is converted to
     * User; the non-admin GetUser at the same suffix yields PushUser instead.
     */
    @GET("/v1/push/admin/user/{appId}/{deviceId}")
    public void GetAdminUser(@Path("appId") String appId, @Path("deviceId") String deviceId, Callback<User> callback);

    @GET("/v1/push/admin/user/{appId}/{deviceId}")
    public User GetAdminUser(@Path("appId") String appId, @Path("deviceId") String deviceId);


    /**
     * GET on this path returns a list of strings; UpdateSubscriptions POSTs a list of strings to
     * the same path.
     */
    @GET("/v1/push/user/{appId}/{deviceId}/subscriptions")
    public void GetSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, Callback<ArrayList<String>> callback);

    @GET("/v1/push/user/{appId}/{deviceId}/subscriptions")
    public ArrayList<String> GetSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId);


    @GET("/v1/push/user/{appId}/{deviceId}")
    public void GetUser(@Path("appId") String appId, @Path("deviceId") String deviceId, Callback<PushUser> callback);

    @GET("/v1/push/user/{appId}/{deviceId}")
    public PushUser GetUser(@Path("appId") String appId, @Path("deviceId") String deviceId);


    @GET("/v1/push/admin/apps")
    public void ListApps(Callback<ArrayList<Application>> callback);

    @GET("/v1/push/admin/apps")
    public ArrayList<Application> ListApps();


    @GET("/v1/push/admin/platforms")
    public void ListPlatforms(Callback<ArrayList<Platform>> callback);

    @GET("/v1/push/admin/platforms")
    public ArrayList<Platform> ListPlatforms();


    @GET("/v1/push/admin/topic/{topic}")
    public void ListTopicsByName(@Path("topic") String topic, Callback<ArrayList<Topic>> callback);

    @GET("/v1/push/admin/topic/{topic}")
    public ArrayList<Topic> ListTopicsByName(@Path("topic") String topic);


    @GET("/v1/push/admin/topics/")
    public void ListTopics(Callback<ArrayList<Topic>> callback);

    @GET("/v1/push/admin/topics/")
    public ArrayList<Topic> ListTopics();


    /**
     * The first path segment here is a platform value, not an appId, even though the prefix
     * matches GetAdminUser.
     */
    @GET("/v1/push/admin/user/{platform}/{deviceId}/topics")
    public void ListUserTopics(@Path("platform") String platform, @Path("deviceId") String deviceId, Callback<ArrayList<UserTopic>> callback);

    @GET("/v1/push/admin/user/{platform}/{deviceId}/topics")
    public ArrayList<UserTopic> ListUserTopics(@Path("platform") String platform, @Path("deviceId") String deviceId);


    /**
     * The topic string fills the {topic} segment, the same segment ListTopicsByName uses, with
     * /users appended.
     */
    @GET("/v1/push/admin/topic/{topic}/users")
    public void ListUserTopicsByTopic(@Path("topic") String topic, Callback<ArrayList<UserTopic>> callback);

    @GET("/v1/push/admin/topic/{topic}/users")
    public ArrayList<UserTopic> ListUserTopicsByTopic(@Path("topic") String topic);


    /**
     * Returns one Integer for the whole queue, whereas CountTasksWaiting takes filters and returns
     * a list.
     */
    @GET("/v1/push/admin/queueCount")
    public void QueueCount(Callback<Integer> callback);

    @GET("/v1/push/admin/queueCount")
    public Integer QueueCount();


    /**
     * PushSyncParam is converted and sent as the request body; the reply is a single Boolean.
     */
    @POST("/v1/push/sync")
    public void Sync(@Body PushSyncParam param, Callback<Boolean> callback);

    @POST("/v1/push/sync")
    public Boolean Sync(@Body PushSyncParam param);


    @POST("/v1/push/user/{appId}/{deviceId}/subscriptions")
    public void UpdateSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body ArrayList<String> topics, Callback<Boolean> callback);

    @POST("/v1/push/user/{appId}/{deviceId}/subscriptions")
    public Boolean UpdateSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body ArrayList<String> topics);


    /**
     * POSTs a PushUser to the same path GetUser reads from, and the reply is a Boolean.
     */
    @POST("/v1/push/user/{appId}/{deviceId}")
    public void UpdateUser(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body PushUser param, Callback<Boolean> callback);

    @POST("/v1/push/user/{appId}/{deviceId}")
    public Boolean UpdateUser(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body PushUser param);
}
