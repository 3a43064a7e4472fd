/*
 * Declares Retrofit 1 GET endpoints for vote-shifting results between two elections of one type,
 * at province, municipality and voting-district level. Each endpoint is a blocking overload
 * returning a list of VoteShiftingResult, paired with a void overload that delivers that list to a
 * trailing Callback. Both years share a single path segment joined by a hyphen, and no
 * lastUpdatedDate is sent.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ElectionsPartyVoteShiftingService {

	/**
	 * Retrofit fills both placeholders inside one segment, so previousElectionYear "5" with
	 * electionYear "9" yields "/T/5-9/province/P/municipalities". The arguments put electionYear
	 * before previousElectionYear, the reverse of their order in the URL.
	 */
	@GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipalities")
	ArrayList<VoteShiftingResult> GetPartyVoteShiftingForMunicipalities(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear, @Path("provinceId") String provinceId);

	@GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipalities")
	void GetPartyVoteShiftingForMunicipalities(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear, @Path("provinceId") String provinceId, Callback<ArrayList<VoteShiftingResult>> callback);

	/**
	 * The province-wide form drops the provinceId segment and ends in the literal "provinces".
	 */
	@GET("/{electionType}/{previousElectionYear}-{electionYear}/provinces")
	ArrayList<VoteShiftingResult> GetPartyVoteShiftingForProvinces(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear);

	@GET("/{electionType}/{previousElectionYear}-{electionYear}/provinces")
	void GetPartyVoteShiftingForProvinces(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear, Callback<ArrayList<VoteShiftingResult>> callback);
	
	/**
	 * The final literal segment is sent exactly as spelled, "votingdistrics". municipalityId comes
	 * before provinceId in the arguments but after it in the URL.
	 */
	@GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}/votingdistrics")
	ArrayList<VoteShiftingResult> GetPartyVoteShiftingForVotingDistricts(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId);

	@GET("/{electionType}/{previousElectionYear}-{electionYear}/province/{provinceId}/municipality/{municipalityId}/votingdistrics")
	void GetPartyVoteShiftingForVotingDistricts(@Path("electionType") String electionType, @Path("electionYear") String electionYear, @Path("previousElectionYear") String previousElectionYear, @Path("municipalityId") String municipalityId, @Path("provinceId") String provinceId, Callback<ArrayList<VoteShiftingResult>> callback);
}
