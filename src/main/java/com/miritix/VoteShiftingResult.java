/*
 * Pairs two PartyVoteShifting objects, previous and current, under one string Id, and Jackson
 * binds each field to its JSON key; no comparison between the two is made in this class.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteShiftingResult
{
   /**
    * The JSON key is capitalised as Id.
    */
   @JsonProperty("Id")
   private String _Id;
   
   public void setId(String Id)
   {
      _Id = Id;
   }
   
   public String getId()
   {
      return _Id;
   }
   
   @JsonProperty("previous")
   private PartyVoteShifting _previous;
   
   public void setPrevious(PartyVoteShifting previous)
   {
      _previous = previous;
   }
   
   public PartyVoteShifting getPrevious()
   {
      return _previous;
   }
   
   @JsonProperty("current")
   private PartyVoteShifting _current;
   
   public void setCurrent(PartyVoteShifting current)
   {
      _current = current;
   }
   
   public PartyVoteShifting getCurrent()
   {
      return _current;
   }

}
