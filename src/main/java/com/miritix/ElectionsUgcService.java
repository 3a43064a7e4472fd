package com.miritix;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit declaration of the user-content API, paired like the other services: a blocking form
 * and a void form taking a Callback. Reading a user is a POST with a Profile body, as is creating
 * one. Both return FullProfile, which adds the photo total. The location, mood and queue time
 * updates each answer with a Boolean.
 */
public interface ElectionsUgcService {
	
  /*
   * Creates a new user.*/
  
  @POST("/newuser")
  FullProfile CreateUser(@Body Profile param); 
  
  /*
   * Creates a new user.*/
  
  @POST("/newuser")
  void CreateUser(@Body Profile param, Callback<FullProfile> callback); 
  
  /*
   * Retrieves the latest photos in a paged list structure.*/
  
  @GET("/latestPhotos/{pageSize}/{pageNo}")
  PagedList<Photo> GetLatestPhotos(@Path("pageSize") String pageSize, @Path("pageNo") String pageNo); 
  
  /*
   * Retrieves the latest photos in a paged list structure.*/
  
  @GET("/latestPhotos/{pageSize}/{pageNo}")
  void GetLatestPhotos(@Path("pageSize") String pageSize, @Path("pageNo") String pageNo, Callback<PagedList<Photo>> callback); 
  
  /*
   * Retrieves the profile of a user.*/
  
  @POST("/user")
  FullProfile GetUser(@Body Profile param); 
  
  /*
   * Retrieves the profile of a user.*/
  
  @POST("/user")
  void GetUser(@Body Profile param, Callback<FullProfile> callback); 
  
  /*
   * Retrieves the photos for a user in a paged list structure.*/
  
  @POST("/userphotos")
  PagedList<Photo> GetUserPhotos(@Body ElectionsUgcParam request); 
  
  /*
   * Retrieves the photos for a user in a paged list structure.*/
  
  @POST("/userphotos")
  void GetUserPhotos(@Body ElectionsUgcParam request, Callback<PagedList<Photo>> callback); 
  
  /*
   * Updating the location of the user*/
  
  @POST("/location")
  Boolean UpdateLocation(@Body LocationUpdate param); 
  
  /*
   * Updating the location of the user*/
  
  @POST("/location")
  void UpdateLocation(@Body LocationUpdate param, Callback<Boolean> callback); 
  
  /*
   * Updating the mood of the user*/
  
  @POST("/mood")
  Boolean UpdateMood(@Body MoodUpdate param); 
  
  /*
   * Updating the mood of the user*/
  
  @POST("/mood")
  void UpdateMood(@Body MoodUpdate param, Callback<Boolean> callback); 
  
  /*
   * Updating the queue time of the user*/
  
  @POST("/queuetime")
  Boolean UpdateQueueTime(@Body QueueTimeUpdate param); 
  
  /*
   * Updating the queue time of the user*/
  
  @POST("/queuetime")
  void UpdateQueueTime(@Body QueueTimeUpdate param, Callback<Boolean> callback); 
}
