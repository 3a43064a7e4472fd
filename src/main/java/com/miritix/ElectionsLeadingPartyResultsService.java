/*
 * Declares Retrofit 1 HTTP GET endpoints that fetch leading-party results for an election type and
 * year at several levels: national, province, district council, municipality, ward and voting
 * district, plus an international list keyed only by year. Each endpoint appears twice under one
 * name. The first overload blocks and returns the deserialized body. The second is void, takes a
 * Callback as its last argument and delivers the same body asynchronously. Paths are relative, so
 * the RestAdapter that creates the implementation supplies the base endpoint. @Path arguments are
 * substituted into the template, and lastUpdatedDate is sent as a query parameter.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Implementations are generated at runtime by RestAdapter.create, so callers never implement this
 * interface. Each sync/async pair shares one URL template and one set of parameter annotations. A
 * change to one overload has to be repeated on the other, or the two calling styles will request
 * different resources.
 */
public interface ElectionsLeadingPartyResultsService {

	/**
	 * This is the only endpoint here without electionType or lastUpdatedDate. An electionYear of
	 * "X" yields "/X/international", and the body is read as a bare list of PartyResultBase rather
	 * than a PartyResultEntity wrapper.
	 */
	@GET("/{electionYear}/international")
	ArrayList<PartyResultBase> GetInternationalPartyResults(@Path("electionYear") String electionYear);

	/**
	 * Returns at once. The list, or a failure, reaches the caller through the callback's success
	 * or failure method instead of a return value or a thrown RetrofitError.
	 */
	@GET("/{electionYear}/international")
	void GetInternationalPartyResults(@Path("electionYear") String electionYear, Callback<ArrayList<PartyResultBase>> callback);
	
	/**
	 * The signature order differs from the path order: electionYear comes first in the arguments
	 * but second in the URL. electionYear "Y" with electionType "T" builds "/T/Y/dcs". Swapping
	 * the two string arguments at a call site still compiles but requests a different path.
	 */
	@GET("/{electionType}/{electionYear}/dcs")
	PartyResultEntity<DcPartyResult> GetLeadingPartiesForDcs(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/dcs")
	void GetLeadingPartiesForDcs(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<DcPartyResult>> callback);

	/**
	 * Narrows the council listing to one province. provinceId follows the literal "province"
	 * segment, giving "/T/Y/province/P/dcs".
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/dcs")
	PartyResultEntity<DcPartyResult> GetLeadingPartiesForDcsByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/dcs")
	void GetLeadingPartiesForDcsByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<DcPartyResult>> callback);
	
	/**
	 * Returns the municipality level for the whole election and, like the other regional calls
	 * here, wraps the rows in PartyResultEntity.
	 */
	@GET("/{electionType}/{electionYear}/municipalities")
	PartyResultEntity<MunicipalityPartyResult> GetLeadingPartiesForMunicipalities(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/municipalities")
	void GetLeadingPartiesForMunicipalities(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MunicipalityPartyResult>> callback);
	
	/**
	 * Keyed by a district council, yet the body is deserialized into MunicipalityPartyResult rows
	 * rather than DcPartyResult.
	 */
	@GET("/{electionType}/{electionYear}/dc/{dcId}")
	PartyResultEntity<MunicipalityPartyResult> GetLeadingPartiesForMunicipalitiesInDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/dc/{dcId}")
	void GetLeadingPartiesForMunicipalitiesInDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MunicipalityPartyResult>> callback);
	
	/**
	 * The template "/T/Y/province/P" is identical to GetPartiesResultsForProvince in
	 * ElectionsPartyResultsService, which parses the body as ProvincePartyResult. The two calls
	 * only reach different resources if their adapters use different base endpoints.
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}")
	PartyResultEntity<MunicipalityPartyResult> GetLeadingPartiesForMunicipalitiesInProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}")
	void GetLeadingPartiesForMunicipalitiesInProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MunicipalityPartyResult>> callback);
	
	/**
	 * Province-level leading parties for the whole election, parsed as ProvincePartyResult rows.
	 */
	@GET("/{electionType}/{electionYear}/provinces")
	PartyResultEntity<ProvincePartyResult> GetLeadingPartiesForProvinces(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/provinces")
	void GetLeadingPartiesForProvinces(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<ProvincePartyResult>> callback);
	
	/**
	 * "/T/Y/municipality/M" is also the template of GetPartiesResultsForMunicipality in the other
	 * interface. Here the body is parsed as VotingDisctrictPartyResult rows.
	 */
	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
	PartyResultEntity<VotingDisctrictPartyResult> GetLeadingPartiesForVotingDistricts(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
	void GetLeadingPartiesForVotingDistricts(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);
	
	/**
	 * municipalityId comes before provinceId in the arguments, while the URL puts the province
	 * first. provinceId "3" with municipalityId "17" gives "/T/Y/province/3/municipality/17".
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
	PartyResultEntity<VotingDisctrictPartyResult> GetLeadingPartiesForVotingDistrictsByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
	void GetLeadingPartiesForVotingDistrictsByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);
	
	/**
	 * Paged form of the previous call. pageSize and pageNo are plain strings appended as the final
	 * two segments, pageSize first, so modifiedPageSize "50" with pageNo "2" ends the URL with
	 * "/50/2". Nothing here checks that they are numeric.
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}/{pageSize}/{pageNo}")
	PartyResultEntity<VotingDisctrictPartyResult> GetLeadingPartiesForVotingDistrictsByProvincePaged(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Path("pageSize") String modifiedPageSize, @Path("pageNo") String pageNo, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}/{pageSize}/{pageNo}")
	void GetLeadingPartiesForVotingDistrictsByProvincePaged(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Path("pageSize") String modifiedPageSize, @Path("pageNo") String pageNo, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);
	
	/**
	 * Voting districts selected by ward. "/T/Y/ward/W" is the same template
	 * GetPartiesResultsForWard parses as WardPartyResult.
	 */
	@GET("/{electionType}/{electionYear}/ward/{wardId}")
	PartyResultEntity<VotingDisctrictPartyResult> GetLeadingPartiesForVotingDistrictsByWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/ward/{wardId}")
	void GetLeadingPartiesForVotingDistrictsByWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);

	/**
	 * Adds the same trailing page pair to the unpaged municipality call, giving for example
	 * "/T/Y/municipality/M/50/2".
	 */
	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}/{pageSize}/{pageNo}")
	PartyResultEntity<VotingDisctrictPartyResult> GetLeadingPartiesForVotingDistrictsPaged(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("pageSize") String modifiedPageSize, @Path("pageNo") String pageNo, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}/{pageSize}/{pageNo}")
	void GetLeadingPartiesForVotingDistrictsPaged(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("pageSize") String modifiedPageSize, @Path("pageNo") String pageNo, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);
	
	/**
	 * No literal segment sits between provinceId and municipalityId, so the URL is
	 * "/T/Y/province/P/M". It differs from the province-scoped council listing only by the value
	 * in that last segment.
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/{municipalityId}")
	PartyResultEntity<WardPartyResult> GetLeadingPartiesForWards(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/{municipalityId}")
	void GetLeadingPartiesForWards(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<WardPartyResult>> callback);
	
	/**
	 * Top-level call with no region and no lastUpdatedDate, returning a single PartyResult
	 * directly. GetPartiesResults in the other interface uses the same "/T/Y" template but wraps
	 * its rows in PartyResultEntity.
	 */
	@GET("/{electionType}/{electionYear}")
	PartyResult GetLeadingParty(@Path("electionYear") String electionYear, @Path("electionType") String electionType);

	@GET("/{electionType}/{electionYear}")
	void GetLeadingParty(@Path("electionYear") String electionYear, @Path("electionType") String electionType, Callback<PartyResult> callback);
}
