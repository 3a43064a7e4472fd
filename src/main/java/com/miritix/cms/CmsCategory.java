/*
 * Holds one content category, whose plain fields are mapped to and from JSON. The section and
 * featured ad are kept out of JSON and filled in on demand. Articles are requested page by page
 * through Cms.getArticles, using a URL that depends on the category type. The section is resolved
 * from sectionId through the installed Cms instance, so that instance must be set first.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CmsCategory {

	/**
	 * 1000*60*10 = 600,000 ms is the minimum gap between featured ad requests.
	 */
	private static final long FEATURE_AD_UPDATE_TIME = 1000*60*10;
	public static final int PAGE_SIZE = 10;
	private String url;
	
	private String sectionId;
	@JsonIgnore
	private transient CmsSection section;
	
	private String id;
	String name;
	private String breadcrumb;
	
	private String featureAdUrl;
	@JsonIgnore
	private transient CmsFeaturedAd featuredAd;
	
	private CategoryType type = CategoryType.Article;
	
	@JsonIgnore
	@Deprecated
	private transient long featuredAdLastCheck = 0;
	private String adZone;
	private int pageSize = PAGE_SIZE;
	/**
	 * Records the highest page number requested so far, starting from 0.
	 */
	int maxPages = 0;
	
	
	public String getUrl() {
		return url;
	}
	/**
	 * When adZone is empty, it takes the URL as its value. A later setAdZone overrides this, but a
	 * non-empty adZone is kept when the URL changes.
	 */
	public void setUrl(String url) {
		this.url = url;
		
		if (StringUtils.isEmpty(adZone))
			adZone = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@JsonIgnore
	public CmsSection getSection() {
		if (section == null && StringUtils.isNotEmpty(getSectionId())) {
			section = Cms.instance().section(getSectionId());
		}
		return section;
	}
	@JsonIgnore
	public void setSection(CmsSection section) {
		this.section = section;
		if (section != null) {
			sectionId = section.getId();
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFeatureAdUrl() {
		return featureAdUrl;
	}
	public void setFeatureAdUrl(String featureAdUrl) {
		this.featureAdUrl = featureAdUrl;
	}
	public String getBreadcrumb() {
		return breadcrumb;
	}
	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}
	
	
	public CategoryType getType() {
		return type;
	}
	public void setType(CategoryType type) {
		this.type = type;
	}
	
	@Deprecated
	public void getFeaturedAd(final Callback<CmsFeaturedAd> cb) {
				
		if (featuredAd != null) {
			cb.onResult(featuredAd);
		} else if (!StringUtils.isEmpty(featureAdUrl) && System.currentTimeMillis() - featuredAdLastCheck >= FEATURE_AD_UPDATE_TIME) {
			
			featuredAdLastCheck = System.currentTimeMillis();
			Cms.getFeaturedAd(featureAdUrl,	new Callback<CmsFeaturedAd>() {
								public void onResult(CmsFeaturedAd result) {
									featuredAd = result;
									cb.onResult(result);
								};
								public void onError(Throwable error) {
									cb.onError(error);
								}
							});			
		} 
	}
	

	public void getArticles(int page, boolean loadFromCache, Callback<EntityList<Article>> cb) {
		getArticles(page, getPageSize(), loadFromCache, cb);
	}
	
	/**
	 * Raises maxPages to the requested page, then delegates using this category's type and URL.
	 */
	public void getArticles(int page, int pageSize, boolean loadFromCache, Callback<EntityList<Article>> cb) {
		if (page > maxPages)
			maxPages = page;		
		Cms.getArticles(type, getCmsUrl(), page, pageSize, loadFromCache, cb);
	}
	
	
	/**
	 * Multimedia categories append the breadcrumb as written. For example, URL "/media" with
	 * breadcrumb "news" becomes "/media?breadcrumb=news".
	 */
	private String getCmsUrl() {
		
		if (type == CategoryType.Multimedia) {
			return getUrl() + "?breadcrumb=" + getBreadcrumb();
		}
		return getUrl();		
	}
	public String getAdZone() {
		return adZone;
	}
	public void setAdZone(String adZone) {
		this.adZone = adZone;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
}
