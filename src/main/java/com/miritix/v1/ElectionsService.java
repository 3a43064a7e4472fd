/*
 * Retrofit interface for the elections API: every endpoint is declared twice on the same path,
 * once returning the parsed body on the calling thread and once taking a Callback that receives it
 * instead. Path arguments are plain Strings inserted into the URL, so callers format coordinates,
 * years and ids themselves.
 */
package com.miritix.v1;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ElectionsService {

    @GET("/v1/elections/user/info/{userId}")
    void GetUserInfo(@Path("userId") String userId, Callback<HashMap<String,String>> callback);
    @GET("/v1/elections/user/info/{userId}")
    HashMap<String,String> GetUserInfo(@Path("userId") String userId);

    /**
     * Sends the UserInfo as the request body; the reply is parsed as a single Boolean.
     */
    @POST("/v1/elections/user/updateinfo")
    void UpdateUserInfo(@Body UserInfo request, Callback<Boolean> callback);
    @POST("/v1/elections/user/updateinfo")
    Boolean UpdateUserInfo(@Body UserInfo request);

    /**
     * Example: lat "1.5" and lng "2.5" request /v1/elections/votingstations/bylocation/1.5/2.5.
     */
    @GET("/v1/elections/votingstations/bylocation/{lat}/{lng}")
    void GetVotingStationByLatLng(@Path("lat") String lat, @Path("lng") String lng, Callback<VotingStation> callback);
    @GET("/v1/elections/votingstations/bylocation/{lat}/{lng}")
    VotingStation GetVotingStationByLatLng(@Path("lat") String lat, @Path("lng") String lng);

    /**
     * Unlike bylocation, this path also takes a year and yields a GeoVotingStation, whose ids are
     * Strings.
     */
    @GET("/v1/elections/getVotingStationBasedOnCoordinates/{lat}/{lng}/{year}")
    void GetVotingStationBasedOnCoordinates(@Path("lat") String lat, @Path("lng") String lng, @Path("year") String year, Callback<GeoVotingStation> callback);
    @GET("/v1/elections/getVotingStationBasedOnCoordinates/{lat}/{lng}/{year}")
    GeoVotingStation GetVotingStationBasedOnCoordinates(@Path("lat") String lat, @Path("lng") String lng, @Path("year") String year);

    /**
     * The whole address becomes one path segment, and the reply is parsed as a list of
     * AddressSearchResult.
     */
    @GET("/v1/elections/votingstations/byaddress/{address}")
    void AddressSearch(@Path("address") String address, Callback<ArrayList<AddressSearchResult>> callback);
    @GET("/v1/elections/votingstations/byaddress/{address}")
    ArrayList<AddressSearchResult> AddressSearch(@Path("address") String address);

    @GET("/v1/elections/voter/{rsaId}")
    void GetVoterRegistrationDetails(@Path("rsaId") String rsaId, Callback<VoterRegInfo> callback);
    @GET("/v1/elections/voter/{rsaId}")
    VoterRegInfo GetVoterRegistrationDetails(@Path("rsaId") String rsaId);

    @GET("/v1/elections/votingstations/{id}")
    void GetVotingStation(@Path("id") String id, Callback<VotingStation> callback);
    @GET("/v1/elections/votingstations/{id}")
    VotingStation GetVotingStation(@Path("id") String id);

    @GET("/v1/elections/getMunicipalitiesWithNoWards")
    void GetMunicipalitiesWithNoWards(Callback<ArrayList<String>> callback);
    @GET("/v1/elections/getMunicipalitiesWithNoWards")
    ArrayList<String> GetMunicipalitiesWithNoWards();

    /**
     * The body comes back as a raw String, left for the caller to parse.
     */
    @GET("/v1/elections/mapLookupData")
    void GetMapLookupData(Callback<String> callback);
    @GET("/v1/elections/mapLookupData")
    String GetMapLookupData();

}
