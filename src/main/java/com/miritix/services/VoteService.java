/*
 * Declares the vote endpoints for Retrofit, each in two forms. The form taking a Callback returns
 * at once and delivers the result later; the other blocks the calling thread and returns the
 * result directly.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface VoteService {
	@GET("/options/{articleId}/")
	void GetVoteOptions(@Path("articleId") String articleId, Callback<VoteResult> callback);
	@GET("/options/{articleId}/")
    VoteResult GetVoteOptions(@Path("articleId") String articleId);

	@POST("/vote/")
	void AddAVote(@Body VoteParam voteParam, Callback<Void> callback);
	@POST("/vote/")
	Void AddAVote(@Body VoteParam voteParam);  
	
	/**
	 * The title string is the entire request body and is converted like any other body.
	 */
	@POST("/addvote/")
	void AddVote(@Body String voteTitle, Callback<Void> callback);
	@POST("/addvote/")
	Void AddVote(@Body String voteTitle);
	
	@POST("/logvote/")
	void AddVoteDemographic(@Body VoteDemographicParam voteDemographicParam, Callback<Void> callback);
	@POST("/logvote/")
	Void AddVoteDemographic(@Body VoteDemographicParam voteDemographicParam); 	
}
