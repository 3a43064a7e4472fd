/*
 * Declares Retrofit endpoints for the party list and for one party's members. Each comes twice:
 * one form blocks and returns the parsed list, and a void form hands the result to a Callback
 * asynchronously.
 */
package com.miritix;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WhosWhoService
{
   @GET("/elections/parties")
   public ArrayList<ElectionParty> GetElectionParties();

   @GET("/elections/parties")
   public void GetElectionParties(Callback<ArrayList<ElectionParty>> callback);
   
   @GET("/elections/parties/{party}")
   public ArrayList<ElectionPartyMember> GetMembersByElectionParty(@Path("party") String party);

   @GET("/elections/parties/{party}")
   public void GetMembersByElectionParty(@Path("party") String party, Callback<ArrayList<ElectionPartyMember>> callback);

}
