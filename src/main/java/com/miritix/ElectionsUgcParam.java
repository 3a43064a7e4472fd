package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ElectionsUgcParam {
	
	 /**
	  * The only field without its own description. It still goes out as includeHidden.
	  */
	 @JsonProperty("includeHidden")
   private Boolean _includeHidden;
	
	 /*
	  * page number of list to display
	  */
	 @JsonProperty("pageNumber")
   private Integer _pageNumber;

 /**
  * page size of list
  */
	 @JsonProperty("pageSize")
   private Integer _pageSize;
	
	 /*
	  * ProvinceId in which request would be made against
	  */
	 @JsonProperty("provinceId")
   private String _provinceId;
	
	 /*
	  * Mood that is wanted
	  */
	 @JsonProperty("mood")
   private Integer _mood;
	
	 /*
	  * user id for which the request is being made against
	  */
	 @JsonProperty("userId")
   private String _userId;
	
	 /**
	  * page number of list to display
	  * @param pageNumber page number
	  */
	 public void setPageNumber(Integer pageNumber) {
	   // Stored as given. Neither page number nor page size is range-checked here.
	   _pageNumber = pageNumber;
	 }
	
 /**
  * page number of list to display
  * @return page number
  */
 public Integer getPageNumber() {
   return _pageNumber;
 }

 /**
  * page size of list
  * @param pageSize page size
  */
 public void setPageSize(Integer pageSize) {
   _pageSize = pageSize;
 }

 /**
  * page size of list
  * @return page size
  */
 public Integer getPageSize() {
   return _pageSize;
 }

 /**
  * ProvinceId in which request would be made against
  * @param provinceId Province ID
  */
 public void setProvinceId(String provinceId) {
   _provinceId = provinceId;
 }

 /**
  * ProvinceId in which request would be made against
  * @return Province ID
  */
 public String getProvinceId() {
   return _provinceId;
 }

 /**
  * Mood that is wanted
  * @param mood Mood
  */
 public void setMood(Integer mood) {
   _mood = mood;
 }

 /**
 * Mood that is wanted
 * @return Mood
 */
 public Integer getMood() {
   return _mood;
 }

 /**
  * user id for which the request is being made against
  * @param userId User ID
  */
 public void setUserId(String userId) {
   _userId = userId;
 }

 /**
 * user id for which the request is being made against
 * @return user ID
 */
 public String getUserId() {
   return _userId;
 }
 
 /**
  * whether hidden items are included
  * @param includeHidden include hidden
  */
 public void setIncludeHidden(Boolean includeHidden) {
   _includeHidden = includeHidden;
 }

 /**
 * whether hidden items are included
 * @return include hidden
 */
 public Boolean getIncludeHidden() {
   return _includeHidden;
 }
}
