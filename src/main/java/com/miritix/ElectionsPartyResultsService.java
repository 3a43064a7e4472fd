/*
 * Declares Retrofit 1 GET endpoints for full party results. They cover live grouped results, a
 * live ticker, major metros, per-region results for an election type and year, and one party's
 * results across regions. Each endpoint has a blocking overload that returns the parsed body and a
 * void overload that hands the body to a trailing Callback. Calls keyed by region, plus the metro
 * and ticker calls, send a lastUpdatedDate query value. The party-specific reads send no query
 * value and return plain ArrayLists. The RestAdapter that creates the implementation supplies the
 * base URL for these relative paths.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit builds the implementation from these annotations alone. Keep each pair of overloads on
 * identical templates so blocking and callback callers fetch the same resource.
 */
public interface ElectionsPartyResultsService {

	/**
	 * The only route where the region level itself is a path value, and no election year is sent.
	 * region "R" with regionId "7" gives "/live/T/R/7", and the rows arrive grouped inside
	 * PartyResultCollection.
	 */
	@GET("/live/{electionType}/{region}/{regionId}")
	PartyResultEntity<PartyResultCollection> GetGroupedPartyResults(@Path("electionType") String electionType, @Path("region") String region, @Path("regionId") String regionId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/live/{electionType}/{region}/{regionId}")
	void GetGroupedPartyResults(@Path("electionType") String electionType, @Path("region") String region, @Path("regionId") String regionId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<PartyResultCollection>> callback);
	
	/**
	 * Takes no election type, year or region. lastUpdatedDate is its sole input, and the body is a
	 * bare list of LiveTickerResult rather than a PartyResultEntity.
	 */
	@GET("/liveTicker")
	ArrayList<LiveTickerResult> GetLiveTicker(@Query("lastUpdatedDate") String lastUpdatedDate);

	/**
	 * The callback receives the list on success or a RetrofitError on failure; the method itself
	 * returns nothing.
	 */
	@GET("/liveTicker")
	void GetLiveTicker(@Query("lastUpdatedDate") String lastUpdatedDate, Callback<ArrayList<LiveTickerResult>> callback);
	
	/**
	 * Unlike the regional reads below, electionType precedes electionYear in both the signature
	 * and the URL, matching "/majorMetros/T/Y".
	 */
	@GET("/majorMetros/{electionType}/{electionYear}")
	PartyResultEntity<MetroPartyResult> GetMajorMetros(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/majorMetros/{electionType}/{electionYear}")
	void GetMajorMetros(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MetroPartyResult>> callback);
	
	/**
	 * Shares the "/T/Y" template with GetLeadingParty in ElectionsLeadingPartyResultsService. Here
	 * lastUpdatedDate is added, and the body is parsed as PartyResultEntity<PartyResult>.
	 */
	@GET("/{electionType}/{electionYear}")
	PartyResultEntity<PartyResult> GetPartiesResults(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}")
	void GetPartiesResults(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<PartyResult>> callback);
	
	/**
	 * Same template as GetLeadingPartiesForMunicipalitiesInDc in the leading-party interface, but
	 * this call parses the body as DcPartyResult rows.
	 */
	@GET("/{electionType}/{electionYear}/dc/{dcId}")
	PartyResultEntity<DcPartyResult> GetPartiesResultsForDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/dc/{dcId}")
	void GetPartiesResultsForDc(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("dcId") String dcId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<DcPartyResult>> callback);
	
	/**
	 * Reads one municipality. Like the other regional reads, the argument order is year then type,
	 * the reverse of the URL.
	 */
	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
	PartyResultEntity<MunicipalityPartyResult> GetPartiesResultsForMunicipality(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}")
	void GetPartiesResultsForMunicipality(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MunicipalityPartyResult>> callback);
	
	/**
	 * municipalityId precedes provinceId in the arguments although the URL names the province
	 * first. provinceId "3" with municipalityId "17" gives "/T/Y/province/3/municipality/17".
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
	PartyResultEntity<MunicipalityPartyResult> GetPartiesResultsForMunicipalityByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}")
	void GetPartiesResultsForMunicipalityByProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<MunicipalityPartyResult>> callback);
	
	/**
	 * Reads one province and parses the body as ProvincePartyResult.
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}")
	PartyResultEntity<ProvincePartyResult> GetPartiesResultsForProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/province/{provinceId}")
	void GetPartiesResultsForProvince(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("provinceId") String provinceId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<ProvincePartyResult>> callback);
	
	/**
	 * Uses the lowercase literal segment "votingdistrict", giving "/T/Y/votingdistrict/V".
	 */
	@GET("/{electionType}/{electionYear}/votingdistrict/{votingDistrictId}")
	PartyResultEntity<VotingDisctrictPartyResult> GetPartiesResultsForVotingDistrict(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("votingDistrictId") String votingDistrictId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/votingdistrict/{votingDistrictId}")
	void GetPartiesResultsForVotingDistrict(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("votingDistrictId") String votingDistrictId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<VotingDisctrictPartyResult>> callback);
	
	/**
	 * The body is parsed as WardPartyResult rows.
	 */
	@GET("/{electionType}/{electionYear}/ward/{wardId}")
	PartyResultEntity<WardPartyResult> GetPartiesResultsForWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate);

	@GET("/{electionType}/{electionYear}/ward/{wardId}")
	void GetPartiesResultsForWard(@Path("electionYear") String electionYear, @Path("electionType") String electionType, @Path("wardId") String wardId, @Query("lastUpdatedDate") String lastUpdatedDate, Callback<PartyResultEntity<WardPartyResult>> callback);
	
	/**
	 * Carries no electionYear and keeps the trailing slash from the template, so partyId "9"
	 * requests "/T/party/9/". The body is a plain list of PartyResult.
	 */
	@GET("/{electionType}/party/{partyId}/")
	ArrayList<PartyResult> GetPartyResults(@Path("electionType") String electionType, @Path("partyId") String partyId);

	@GET("/{electionType}/party/{partyId}/")
	void GetPartyResults(@Path("electionType") String electionType, @Path("partyId") String partyId, Callback<ArrayList<PartyResult>> callback);
	
	/**
	 * In the party-specific reads, electionType comes before electionYear in the signature, the
	 * reverse of the regional reads above, and no lastUpdatedDate is sent.
	 */
	@GET("/{electionType}/{electionYear}/municipalities/party/{partyId}")
	ArrayList<MunicipalityPartyResult> GetPartyResultsForMunicipalities(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId);

	@GET("/{electionType}/{electionYear}/municipalities/party/{partyId}")
	void GetPartyResultsForMunicipalities(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, Callback<ArrayList<MunicipalityPartyResult>> callback);
	
	/**
	 * partyId precedes provinceId in the arguments, but the URL puts the province first: partyId
	 * "9" with provinceId "3" gives "/T/Y/province/3/party/9".
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/party/{partyId}")
	ArrayList<MunicipalityPartyResult> GetPartyResultsForMunicipalitiesInProvince(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("provinceId") String provinceId);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/party/{partyId}")
	void GetPartyResultsForMunicipalitiesInProvince(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("provinceId") String provinceId, Callback<ArrayList<MunicipalityPartyResult>> callback);
	
	/**
	 * No electionYear is sent. The argument order is partyId then municipalityId, the opposite of
	 * the URL "/T/municipality/M/party/9".
	 */
	@GET("/{electionType}/municipality/{municipalityId}/party/{partyId}")
	ArrayList<MunicipalityPartyResult> GetPartyResultsForMunicipality(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId);

	@GET("/{electionType}/municipality/{municipalityId}/party/{partyId}")
	void GetPartyResultsForMunicipality(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId, Callback<ArrayList<MunicipalityPartyResult>> callback);
	
	/**
	 * Same year-less shape for a province, returning ProvincePartyResult rows.
	 */
	@GET("/{electionType}/province/{provinceId}/party/{partyId}")
	ArrayList<ProvincePartyResult> GetPartyResultsForProvince(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("provinceId") String provinceId);

	@GET("/{electionType}/province/{provinceId}/party/{partyId}")
	void GetPartyResultsForProvince(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("provinceId") String provinceId, Callback<ArrayList<ProvincePartyResult>> callback);
	
	/**
	 * Covers every province of one election for a single party; the year sits between the type and
	 * the literal "provinces".
	 */
	@GET("/{electionType}/{electionYear}/provinces/party/{partyId}")
	ArrayList<ProvincePartyResult> GetPartyResultsForProvinces(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId);

	@GET("/{electionType}/{electionYear}/provinces/party/{partyId}")
	void GetPartyResultsForProvinces(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, Callback<ArrayList<ProvincePartyResult>> callback);
	
	/**
	 * Year-less read for one voting district, built as "/T/votingdistrict/V/party/9".
	 */
	@GET("/{electionType}/votingdistrict/{votingDistrictId}/party/{partyId}")
	ArrayList<VotingDisctrictPartyResult> GetPartyResultsForVotingDistrict(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("votingDistrictId") String votingDistrictId);

	@GET("/{electionType}/votingdistrict/{votingDistrictId}/party/{partyId}")
	void GetPartyResultsForVotingDistrict(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("votingDistrictId") String votingDistrictId, Callback<ArrayList<VotingDisctrictPartyResult>> callback);
	
	/**
	 * Appends "/party/{partyId}" to the municipality template, so the rows returned are
	 * voting-district results for that party within municipality M.
	 */
	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}/party/{partyId}")
	ArrayList<VotingDisctrictPartyResult> GetPartyResultsForVotingDistricts(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId);

	@GET("/{electionType}/{electionYear}/municipality/{municipalityId}/party/{partyId}")
	void GetPartyResultsForVotingDistricts(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId, Callback<ArrayList<VotingDisctrictPartyResult>> callback);
	
	/**
	 * Five path values fill the template. The arguments run type, year, party, municipality,
	 * province, while the URL runs type, year, province, municipality, party. Province "3",
	 * municipality "17" and party "9" give "/T/Y/province/3/municipality/17/party/9".
	 */
	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}/party/{partyId}")
	ArrayList<VotingDisctrictPartyResult> GetPartyResultsForVotingDistrictsByProvince(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId);

	@GET("/{electionType}/{electionYear}/province/{provinceId}/municipality/{municipalityId}/party/{partyId}")
	void GetPartyResultsForVotingDistrictsByProvince(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("partyId") String partyId, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, Callback<ArrayList<VotingDisctrictPartyResult>> callback);
	
	/**
	 * Year-less read for one ward, built as "/T/ward/W/party/9" and parsed as WardPartyResult
	 * rows.
	 */
	@GET("/{electionType}/ward/{wardId}/party/{partyId}")
	ArrayList<WardPartyResult> GetPartyResultsForWard(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("wardId") String wardId);

	@GET("/{electionType}/ward/{wardId}/party/{partyId}")
	void GetPartyResultsForWard(@Path("electionType") String electionType, @Path("partyId") String partyId, @Path("wardId") String wardId, Callback<ArrayList<WardPartyResult>> callback);
	
}
