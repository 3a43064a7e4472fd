/*
 * Holds one vote option and its tally as read from JSON, using capitalized keys such as
 * "VoteCount".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class VoteItem {
	public void setCmsArticleVoteOptionId(UUID CmsArticleVoteOptionId) { _CmsArticleVoteOptionId = CmsArticleVoteOptionId; }
	public UUID getCmsArticleVoteOptionId() { return _CmsArticleVoteOptionId; }
	/**
	 * Read from the canonical UUID text; a malformed id fails the whole read.
	 */
	@JsonProperty("CmsArticleVoteOptionId")
	private UUID _CmsArticleVoteOptionId;
	
	public void setTitle(String Title) { _Title = Title; }
	public String getTitle() { return _Title; }
	@JsonProperty("Title")
	private String _Title;

	/**
	 * Count and percentage stay null when their keys are absent, so unboxing them needs a null
	 * check.
	 */
	public void setVoteCount(Integer VoteCount) { _VoteCount = VoteCount; }
	public Integer getVoteCount() { return _VoteCount; }
	@JsonProperty("VoteCount")
	private Integer _VoteCount;

	public void setVotePercentage(Double VotePercentage) { _VotePercentage = VotePercentage; }
	public Double getVotePercentage() { return _VotePercentage; }
	@JsonProperty("VotePercentage")
	private Double _VotePercentage;
}
