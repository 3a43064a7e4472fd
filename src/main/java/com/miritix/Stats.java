/*
 * Holds two queue-time figures and two counts as a mutable bean that Jackson reads from and writes
 * to JSON through the key named on each field. Every field is a boxed type, so a key missing from
 * the JSON leaves its field null rather than zero.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Stats
{
   @JsonProperty("totalQueueTime")
   private Double _totalQueueTime;
   
   public void setTotalQueueTime(Double totalQueueTime)
   {
      _totalQueueTime = totalQueueTime;
   }
   
   public Double getTotalQueueTime()
   {
      return _totalQueueTime;
   }
   
   @JsonProperty("averageQueueTime")
   private Double _averageQueueTime;
   
   public void setAverageQueueTime(Double averageQueueTime)
   {
      _averageQueueTime = averageQueueTime;
   }
   
   public Double getAverageQueueTime()
   {
      return _averageQueueTime;
   }
   
   /**
    * Counts are Integer, not int, so a caller that unboxes them must check for null first.
    */
   @JsonProperty("happyCount")
   private Integer _happyCount;
   
   public void setHappyCount(Integer happyCount)
   {
      _happyCount = happyCount;
   }
   
   public Integer getHappyCount()
   {
      return _happyCount;
   }
   
   @JsonProperty("unhappyCount")
   private Integer _unhappyCount;
   
   public void setUnhappyCount(Integer unhappyCount)
   {
      _unhappyCount = unhappyCount;
   }
   
   public Integer getUnhappyCount()
   {
      return _unhappyCount;
   }

}
