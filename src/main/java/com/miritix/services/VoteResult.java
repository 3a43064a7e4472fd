/*
 * Holds the tally returned for an article's vote options: a list of VoteItem entries and an
 * overall count, read from capitalized JSON keys.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class VoteResult {
	public void setItems(ArrayList<VoteItem> Items) { _Items = Items; }
	public ArrayList<VoteItem> getItems() { return _Items; }
	@JsonProperty("Items")
	private ArrayList<VoteItem> _Items;

	public void setTotalVoteCount(Integer TotalVoteCount) { _TotalVoteCount = TotalVoteCount; }
	public Integer getTotalVoteCount() { return _TotalVoteCount; }
	@JsonProperty("TotalVoteCount")
	private Integer _TotalVoteCount;
}
