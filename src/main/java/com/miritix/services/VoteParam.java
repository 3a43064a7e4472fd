/*
 * Wraps one vote option id, sent as a JSON body under the key "voteOptionId".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteParam {
	public void setVoteOptionId(String VoteOptionId) { _voteOptionId = VoteOptionId; }
	public String getVoteOptionId() { return _voteOptionId; }
	@JsonProperty("voteOptionId")
	private String _voteOptionId;
}
