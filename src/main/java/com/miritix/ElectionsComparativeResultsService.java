/*
 * Declares a Retrofit REST interface for comparing results between two elections, for the whole
 * election and at province, municipality and voting-district level. Each route appears twice: a
 * method returning the converted body, which runs on the calling thread, blocks until the response
 * arrives and throws RetrofitError on failure, and a void method taking a Callback last, which
 * Retrofit runs asynchronously and completes through success or failure. Every path puts
 * previousElectionYear before electionYear, joined by a hyphen, whatever the parameter order.
 * Retrofit builds the implementation from these annotations, and the base URL comes from where the
 * RestAdapter is created.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ElectionsComparativeResultsService {
  /**
   * Path values are filled in by name, not position: GetComparativeResult("E", "2014", "2009")
   * requests /E/2009-2014, so swapping the two year arguments asks for the reverse comparison.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}")
  ComparativeResult GetComparativeResult(@Path("electionType") String electionType,
                                         @Path("electionYear") String electionYear,
                                         @Path("previousElectionYear") String previousElectionYear);
  /**
   * Asynchronous twin of the call above with the same URL; the Callback receives the
   * ComparativeResult on success or a RetrofitError on failure instead of anything being thrown.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}")
  void GetComparativeResult(@Path("electionType") String electionType,
                            @Path("electionYear") String electionYear,
                            @Path("previousElectionYear") String previousElectionYear,
                            Callback<ComparativeResult> callback);

  /**
   * Same two-year prefix narrowed to a single municipality id, returning its
   * MunicipalityComparativeResult.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipality/{municipalityId}")
  MunicipalityComparativeResult GetComparativeResultForMunicipality(@Path("electionType") String electionType,
                                                                    @Path("electionYear") String electionYear,
                                                                    @Path("previousElectionYear") String previousElectionYear,
                                                                    @Path("municipalityId") String municipalityId);
  /**
   * Asynchronous form; the result and any error arrive in the callback, so the caller gets no
   * value when the method returns.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipality/{municipalityId}")
  void GetComparativeResultForMunicipality(@Path("electionType") String electionType,
                                           @Path("electionYear") String electionYear,
                                           @Path("previousElectionYear") String previousElectionYear,
                                           @Path("municipalityId") String municipalityId, Callback<MunicipalityComparativeResult> callback);

  /**
   * provinceId is the last argument but the first id in the path: with municipalityId "M" and
   * provinceId "P" the tail is /province/P/municipality/M.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}")
  MunicipalityComparativeResult GetComparativeResultForMunicipalityByProvince(@Path("electionType") String electionType,
                                                                              @Path("electionYear") String electionYear,
                                                                              @Path("previousElectionYear") String previousElectionYear,
                                                                              @Path("municipalityId") String municipalityId,
                                                                              @Path("provinceId") String provinceId);
  /**
   * Async counterpart; pass municipalityId before provinceId, since both are strings and the
   * compiler cannot catch a swap.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}")
  void GetComparativeResultForMunicipalityByProvince(@Path("electionType") String electionType,
                                                     @Path("electionYear") String electionYear,
                                                     @Path("previousElectionYear") String previousElectionYear,
                                                     @Path("municipalityId") String municipalityId,
                                                     @Path("provinceId") String provinceId, Callback<MunicipalityComparativeResult> callback);

  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}")
  ProvinceComparativeResult GetComparativeResultForProvince(@Path("electionType") String electionType,
                                                            @Path("electionYear") String electionYear,
                                                            @Path("previousElectionYear") String previousElectionYear,
                                                            @Path("provinceId") String provinceId);
  /**
   * Async form of the province lookup, delivering a ProvinceComparativeResult to the callback.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}")
  void GetComparativeResultForProvince(@Path("electionType") String electionType,
                                       @Path("electionYear") String electionYear,
                                       @Path("previousElectionYear") String previousElectionYear,
                                       @Path("provinceId") String provinceId, Callback<ProvinceComparativeResult> callback);

  /**
   * Voting districts are addressed directly under the year pair, with no municipality or province
   * segment.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/votingdistrict/{votingDistrictId}")
  VotingDistrictComparativeResult GetComparativeResultForVotingDistrict(@Path("electionType") String electionType,
                                                                        @Path("electionYear") String electionYear,
                                                                        @Path("previousElectionYear") String previousElectionYear,
                                                                        @Path("votingDistrictId") String votingDistrictId);
  /**
   * Async form; the Callback as last parameter is how Retrofit tells asynchronous methods from
   * synchronous ones.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/votingdistrict/{votingDistrictId}")
  void GetComparativeResultForVotingDistrict(@Path("electionType") String electionType,
                                             @Path("electionYear") String electionYear,
                                             @Path("previousElectionYear") String previousElectionYear,
                                             @Path("votingDistrictId") String votingDistrictId, Callback<VotingDistrictComparativeResult> callback);

  /**
   * Returns the comparisons for all municipalities in one list; the plural segment selects the
   * list route rather than a single record.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipalities")
  ArrayList<MunicipalityComparativeResult> GetComparativeResultsForMunicipalities(@Path("electionType") String electionType,
                                                                                  @Path("electionYear") String electionYear,
                                                                                  @Path("previousElectionYear") String previousElectionYear);
  /**
   * Async list form; the generic type in the Callback tells the converter to build a list of
   * MunicipalityComparativeResult.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipalities")
  void GetComparativeResultsForMunicipalities(@Path("electionType") String electionType,
                                              @Path("electionYear") String electionYear,
                                              @Path("previousElectionYear") String previousElectionYear, Callback<ArrayList<MunicipalityComparativeResult>> callback);

  /**
   * Limits the municipality list to one province, with provinceId as the only id in the path.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipalities")
  ArrayList<MunicipalityComparativeResult> GetComparativeResultsForMunicipalitiesInProvince(@Path("electionType") String electionType,
                                                                                            @Path("electionYear") String electionYear,
                                                                                            @Path("previousElectionYear") String previousElectionYear,
                                                                                            @Path("provinceId") String provinceId);
  /**
   * Async form of the per-province municipality list, delivered through the callback.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipalities")
  void GetComparativeResultsForMunicipalitiesInProvince(@Path("electionType") String electionType,
                                                        @Path("electionYear") String electionYear,
                                                        @Path("previousElectionYear") String previousElectionYear,
                                                        @Path("provinceId") String provinceId, Callback<ArrayList<MunicipalityComparativeResult>> callback);

  /**
   * Returns every province's comparison as one list, the province-level counterpart of the
   * municipalities route.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/provinces")
  ArrayList<ProvinceComparativeResult> GetComparativeResultsForProvinces(@Path("electionType") String electionType,
                                                                         @Path("electionYear") String electionYear,
                                                                         @Path("previousElectionYear") String previousElectionYear);
  /**
   * Async form of the province list; a failed request reaches the callback's failure method and
   * never success.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/provinces")
  void GetComparativeResultsForProvinces(@Path("electionType") String electionType,
                                         @Path("electionYear") String electionYear,
                                         @Path("previousElectionYear") String previousElectionYear, Callback<ArrayList<ProvinceComparativeResult>> callback);

  /**
   * Lists the voting districts of one municipality; the literal segment votingdistrics is sent
   * exactly as written, so it must match the server route character for character.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipality/{municipalityId}/votingdistrics")
  ArrayList<VotingDistrictComparativeResult> GetComparativeResultsForVotingDistrictsInMunicipality(@Path("electionType") String electionType,
                                                                                                   @Path("electionYear") String electionYear,
                                                                                                   @Path("previousElectionYear") String previousElectionYear,
                                                                                                   @Path("municipalityId") String municipalityId);
  /**
   * Async form of the municipality voting-district list.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/municipality/{municipalityId}/votingdistrics")
  void GetComparativeResultsForVotingDistrictsInMunicipality(@Path("electionType") String electionType,
                                                             @Path("electionYear") String electionYear,
                                                             @Path("previousElectionYear") String previousElectionYear,
                                                             @Path("municipalityId") String municipalityId, Callback<ArrayList<VotingDistrictComparativeResult>> callback);

  /**
   * Province-scoped voting-district list; as in the other ByProvince methods, provinceId comes
   * last in the arguments but before municipalityId in the path.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}/votingdistrics")
  ArrayList<VotingDistrictComparativeResult> GetComparativeResultsForVotingDistrictsInMunicipalityByProvince(@Path("electionType") String electionType,
                                                                                                             @Path("electionYear") String electionYear,
                                                                                                             @Path("previousElectionYear") String previousElectionYear,
                                                                                                             @Path("municipalityId") String municipalityId,
                                                                                                             @Path("provinceId") String provinceId);
  /**
   * Async form of the province-scoped list, with the Callback after both ids as Retrofit requires
   * for asynchronous execution.
   */
  @GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}/votingdistrics")
  void GetComparativeResultsForVotingDistrictsInMunicipalityByProvince(@Path("electionType") String electionType,
                                                                       @Path("electionYear") String electionYear,
                                                                       @Path("previousElectionYear") String previousElectionYear,
                                                                       @Path("municipalityId") String municipalityId,
                                                                       @Path("provinceId") String provinceId,
                                                                       Callback<ArrayList<VotingDistrictComparativeResult>> callback);
}
