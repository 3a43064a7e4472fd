/*
 * Declares a Retrofit REST client for the elections backend. It covers province, city, suburb,
 * municipality and voting-district lookups, voting-station searches, registration status, update
 * streams, user tips, a user id and captcha images. Every endpoint is declared twice. One form
 * returns the decoded body on the calling thread. The other is a void method that returns at once
 * and passes the result or the failure to a retrofit Callback. Retrofit builds the implementation
 * from the annotations, so each @Path name must match a brace segment in its template.
 */
package com.miritix;

import java.util.ArrayList;
import java.util.UUID;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ElectionsService {
	
  /**
   * Blocking form: provinceId fills the {provinceId} segment, and the body is decoded into a list
   * of plain city names.
   */
  @GET("/locations/{provinceId}/cities/")
  ArrayList<String> GetCities(@Path("provinceId") String provinceId); 
  
  /**
   * Asynchronous twin of the call above; the list arrives through callback.success and any error
   * through callback.failure.
   */
  @GET("/locations/{provinceId}/cities/")
  void GetCities(@Path("provinceId") String provinceId, Callback<ArrayList<String>> callback); 
  
  @GET("/locations/{provinceId}/municipalities/{year}")
  ArrayList<Municipality> GetMunicipalities(@Path("provinceId") String provinceId
                                            ,@Path("year") String year); 
  
  @GET("/locations/{provinceId}/municipalities/{year}")
  void GetMunicipalities(@Path("provinceId") String provinceId
                         ,@Path("year") String year, Callback<ArrayList<Municipality>> callback); 
  
  @GET("/locations/provinces/")
  ArrayList<Province> GetProvinces(); 
  
  @GET("/locations/provinces/")
  void GetProvinces(Callback<ArrayList<Province>> callback); 
  
  /**
   * Same resource as the unversioned provinces call with a year segment added, so year "2014"
   * requests /locations/provinces/2014.
   */
  @GET("/locations/provinces/{year}")
  ArrayList<Province> GetProvincesByYear(@Path("year") String year); 
  
  @GET("/locations/provinces/{year}")
  void GetProvincesByYear(@Path("year") String year, Callback<ArrayList<Province>> callback); 
  
  /**
   * All three values, the captcha text included, travel as path segments in this order, so this is
   * a GET with no body.
   */
  @GET("/registrationstatus/{userId}/{idNumber}/{captcha}")
  RegistrationStatusResponse GetRegistrationStatus(@Path("userId") String userId, @Path("idNumber") String idNumber
    ,@Path("captcha") String captcha); 
  
  @GET("/registrationstatus/{userId}/{idNumber}/{captcha}")
  void GetRegistrationStatus(@Path("userId") String userId, @Path("idNumber") String idNumber
    ,@Path("captcha") String captcha, Callback<RegistrationStatusResponse> callback); 
  
  @GET("/locations/{city}/suburbs/")
  ArrayList<String> GetSuburbs(@Path("city") String city); 
  
  @GET("/locations/{city}/suburbs/")
  void GetSuburbs(@Path("city") String city, Callback<ArrayList<String>> callback); 
  
  /**
   * The FromDate object is serialized as the request body rather than placed in the URL, which is
   * why this read uses POST.
   */
  @POST("/updatestream")
  ArrayList<UpdateStream> GetUpdateStreams(@Body FromDate request); 
  
  @POST("/updatestream")
  void GetUpdateStreams(@Body FromDate request, Callback<ArrayList<UpdateStream>> callback); 
  
  /**
   * Paging values are strings placed in the path, so pageSize "20" and pageNo "1" give
   * /usertip/20/1; the reply is a PagedList, not a bare list.
   */
  @GET("/usertip/{pageSize}/{pageNo}")
  PagedList<UserTip> GetUserTips(@Path("pageSize") String pageSize, @Path("pageNo") String pageNo); 
  
  @GET("/usertip/{pageSize}/{pageNo}")
  void GetUserTips(@Path("pageSize") String pageSize, @Path("pageNo") String pageNo, Callback<PagedList<UserTip>> callback); 
  
  @GET("/locations/{municipalityId}/votingdistricts/{year}")
  ArrayList<VotingDistrict> GetVotingDistricts(@Path("municipalityId") String municipalityId
                                               ,@Path("year") String year); 
  
  @GET("/locations/{municipalityId}/votingdistricts/{year}")
  void GetVotingDistricts(@Path("municipalityId") String municipalityId
                          ,@Path("year") String year, Callback<ArrayList<VotingDistrict>> callback); 
  
  @GET("/stations/{city}/{suburb}")
  ArrayList<VotingStation> GetVotingStationsByCityAndSuburb(@Path("city") String city, @Path("suburb") String suburb); 
  
  @GET("/stations/{city}/{suburb}")
  void GetVotingStationsByCityAndSuburb(@Path("city") String city, @Path("suburb") String suburb, Callback<ArrayList<VotingStation>> callback); 
  
  /**
   * The coordinates fill one path segment as a single caller-formatted string; nothing here splits
   * or formats them.
   */
  @GET("/stations/geo/{coordinates}")
  ArrayList<VotingStation> GetVotingStationsByGeoPosition(@Path("coordinates") String coordinates); 
  
  @GET("/stations/geo/{coordinates}")
  void GetVotingStationsByGeoPosition(@Path("coordinates") String coordinates, Callback<ArrayList<VotingStation>> callback); 
  
  @GET("/stationsorsuburbs/{city}")
  VotingStationAndSuburb GetVotingStationsOrSuburbsByCity(@Path("city") String city); 
  
  @GET("/stationsorsuburbs/{city}")
  void GetVotingStationsOrSuburbsByCity(@Path("city") String city, Callback<VotingStationAndSuburb> callback); 
  
  /**
   * Takes no arguments; the body is decoded straight into a UUID, so the converter set on the
   * RestAdapter must handle that type.
   */
  @GET("/userid/")
  UUID GetElectionUserId(); 
  
  @GET("/userid/")
  void GetElectionUserId(Callback<UUID> callback); 
  
  @POST("/usertip")
  Boolean InsertUserTip(@Body Tip tip); 
  
  @POST("/usertip")
  void InsertUserTip(@Body Tip tip, Callback<Boolean> callback); 
  
  /*
   * Retrieves a captcha image.*/
  
	@POST("/electionscaptchafetch/")
	byte[] GetCaptchaImage(@Body ElectionsCaptchaParam param);
	
	/*
	 * Retrieves a captcha image.*/
	
	@POST("/electionscaptchafetch/")
	void GetCaptchaImage(@Body ElectionsCaptchaParam param, Callback<byte[]> callback);
}
