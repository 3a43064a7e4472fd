package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
   * Elections
   * From Date 
   */
public class FromDate {
    /**
     * From Date
     */
    @JsonProperty("fromDate")
    private String _fromDate;
    

    /**
     * From Date
     * 
     * @param fromDate From Date
     */
    public void setFromDate(String fromDate) {
      // Stored as given. The date format the update stream expects is not checked here.
      _fromDate = fromDate;
    }

    /**
    * From Date
    * 
    * @return From Date
    */
    public String getFromDate() {
      return _fromDate;
    }
	}
