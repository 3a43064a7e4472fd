/*
 * Declares a Retrofit client for voter statistics, keyed by election type and year and narrowed to
 * a province, municipality, district council, ward or voting district. The single-area calls
 * return one VoterStats and take a lastUpdatedDate query value. The plural calls (provinces,
 * municipalities, voting districts) return a list and take no date. Each endpoint has a blocking
 * form and a void form that reports through a Callback. Parameters bind to the URL by their @Path
 * names, not by their place in the argument list.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Every template begins /{electionType}/{electionYear}, yet each method lists electionYear first,
 * so GetVoterStats("2014", "X", null) requests /X/2014.
 */
public interface ElectionsVoterStatsService {
	
  /**
   * lastUpdatedDate is appended as ?lastUpdatedDate=value; Retrofit drops a null query value, so
   * passing null sends the bare path.
   */
  @GET("/{electionType}/{electionYear}")
  VoterStats GetVoterStats(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  /**
   * Asynchronous twin; same binding of year and type by name, with the result delivered to the
   * callback instead of returned.
   */
  @GET("/{electionType}/{electionYear}")
  void GetVoterStats(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                     @Query("lastUpdatedDate") String lastUpdatedDate, Callback<VoterStats> callback); 
  
  /**
   * dcId fills the /dc/ segment, so year "2014", type "X" and dcId "D1" give /X/2014/dc/D1.
   */
  @GET("/{electionType}/{electionYear}/dc/{dcId}")
  VoterStats GetVoterStatsForDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  @GET("/{electionType}/{electionYear}/dc/{dcId}")
  void GetVoterStatsForDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                     @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<VoterStats> callback); 
  
  /**
   * Returns a list of MunicipalityVoterStats for the election as a whole, with no province segment
   * and no date query.
   */
  @GET("/{electionType}/{electionYear}/municipalities")
  ArrayList<MunicipalityVoterStats> GetVoterStatsForMunicipalities(@Path("electionYear") String electionYear,
    @Path("electionType") String electionType); 
  
  @GET("/{electionType}/{electionYear}/municipalities")
  void GetVoterStatsForMunicipalities(@Path("electionYear") String electionYear, @Path("electionType") String electionType, Callback<ArrayList<MunicipalityVoterStats>> callback); 
  
  /**
   * Province-scoped form of the list above; provinceId sits between the year and the
   * /municipalities tail.
   */
  @GET("/{electionType}/{electionYear}/province/{provinceId}/municipalities")
  ArrayList<MunicipalityVoterStats> GetVoterStatsForMunicipalitiesInProvince(@Path("electionYear") String electionYear,
    @Path("electionType") String electionType, @Path("provinceId") String provinceId);
  
  @GET("/{electionType}/{electionYear}/province/{provinceId}/municipalities")
  void GetVoterStatsForMunicipalitiesInProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                                                @Path("provinceId") String provinceId, Callback<ArrayList<MunicipalityVoterStats>> callback); 
  
  /**
   * Single-municipality stats with no province segment; the ByProvince call below needs both ids
   * instead.
   */
  @GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
  VoterStats GetVoterStatsForMunicipality(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  @GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
  void GetVoterStatsForMunicipality(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                                    @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<VoterStats> callback); 
  
  /**
   * The arguments list municipalityId before provinceId, but the URL puts the province first:
   * municipalityId "M" and provinceId "P" give /X/2014/province/P/municipality/M. Swapping the two
   * arguments builds a different path.
   */
  @GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
  VoterStats GetVoterStatsForMunicipalityByProvince(@Path("electionYear") String electionYear,
                                                    @Path("electionType") String electionType, @Path("municipalityId") String municipalityId,
                                                    @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  /**
   * Asynchronous twin with the same argument order, so the same province-before-municipality
   * mapping applies.
   */
  @GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
  void GetVoterStatsForMunicipalityByProvince(@Path("electionYear") String electionYear,
                                           @Path("electionType") String electionType, @Path("municipalityId") String municipalityId,
                                           @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate,
                                           Callback<VoterStats> callback); 
  
  @GET("/{electionType}/{electionYear}/province/{provinceId}")
  VoterStats GetVoterStatsForProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  @GET("/{electionType}/{electionYear}/province/{provinceId}")
  void GetVoterStatsForProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                                @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate,
                                Callback<VoterStats> callback); 
  
  /**
   * List form typed ProvinceVoterStats rather than VoterStats; like the other list calls it takes
   * no lastUpdatedDate.
   */
  @GET("/{electionType}/{electionYear}/provinces")
  ArrayList<ProvinceVoterStats> GetVoterStatsForProvinces(@Path("electionYear") String electionYear,
    @Path("electionType") String electionType); 
  
  @GET("/{electionType}/{electionYear}/provinces")
  void GetVoterStatsForProvinces(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                                 Callback<ArrayList<ProvinceVoterStats>> callback); 
  
  /**
   * votingDistrictId fills the /votingdistrict/ segment; the optional date query behaves as in
   * GetVoterStats.
   */
  @GET("/{electionType}/{electionYear}/votingdistrict/{votingDistrictId}")
  VoterStats GetVoterStatsForVotingDistrict(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("votingDistrictId") String votingDistrictId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  @GET("/{electionType}/{electionYear}/votingdistrict/{votingDistrictId}")
  void GetVoterStatsForVotingDistrict(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                                 @Path("votingDistrictId") String votingDistrictId, @Query("lastUpdatedDate") String lastUpdatedDate,
                                 Callback<VoterStats> callback); 
  
  /**
   * Adds /votingdistricts after the municipality id, unlike the single-municipality call, whose
   * path ends at the id; the reply is one list for that municipality.
   */
  @GET("/{electionType}/{electionYear}/municipality/{municipalityId}/votingdistricts")
  ArrayList<VotingDistrictVoterStats> GetVoterStatsForVotingDistricts(@Path("electionYear") String electionYear,
    @Path("electionType") String electionType, @Path("municipalityId") String municipalityId); 
  
  @GET("/{electionType}/{electionYear}/municipality/{municipalityId}/votingdistricts")
  void GetVoterStatsForVotingDistricts(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("municipalityId") String municipalityId, Callback<ArrayList<VotingDistrictVoterStats>> callback); 
  
  /**
   * wardId fills the /ward/ segment; a null lastUpdatedDate again leaves the query string off.
   */
  @GET("/{electionType}/{electionYear}/ward/{wardId}")
  VoterStats GetVoterStatsForWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
    @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate); 
  
  @GET("/{electionType}/{electionYear}/ward/{wardId}")
  void GetVoterStatsForWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType,
                            @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<VoterStats> callback); 
}
