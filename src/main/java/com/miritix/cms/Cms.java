/*
 * Defines the app's CMS configuration and access point, which concrete subclasses fill in with
 * their service URL, credentials, JSON mapper and platform hooks. One subclass instance is
 * installed through setInstance, and the static helpers go through it. Those helpers delegate to
 * article and vote services that the instance creates on first use and then reuses. Every REST
 * client comes from createRestClientBuilder, which pairs the subclass's Jackson mapper with a
 * gzip-wrapped OkHttp client and adds headers on each request. setInstance must run before any
 * static helper, because instance() only logs and returns null, and the helper then fails with a
 * NullPointerException.
 */
package com.miritix.cms;

import app.Callback;
import app.EventBus;

import com.miritix.rest.Cache;
import com.miritix.rest.support.JacksonConverter;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.VoteResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public abstract class Cms {
    private static final Logger log = LoggerFactory.getLogger(Cms.class);

	//15 minutes
	public static final long ARTICLE_CACHE_TIME = 1000*60*15;
	/**
	 * Also 1000*60*15 = 900,000 ms, the same window as ARTICLE_CACHE_TIME.
	 */
	public static final long COMMENTS_CACHE_TIME = 1000*60*15;
	public static final int COMMENTS_PAGE_SIZE = 20;

	public abstract String getSvcUrl();
	public abstract ObjectMapper getJsonMapper();
	public abstract String getSiteName();
	public abstract boolean isOnline();
	public abstract String stripHtmlTags(String body);
	public abstract void runOnBackgroundThread(Runnable runnable);
	/**
	 * Returns null by default, and subclasses override it to supply a cache.
	 */
	public Cache getServiceCache() {
		return null;
	}
	public abstract EventBus events();

	public abstract String getServiceUsername();
	public abstract String getServicePassword();
	public abstract String getAppVersionName();
	public abstract CmsSection section(String sectionId);
	public abstract String getSearchSiteFilter();
	public abstract boolean isDebug();


	/**
	 * Holds the single configured instance that every static helper in this class reads.
	 */
	static Cms _instance;
	public static Cms instance() {
		if (_instance == null) {
			log.error("you need to call Cms.setInstance before calling Cms.instnace(), have you configured the cms module?");
		}

		return _instance;
	}
	public static void setInstance(Cms cms) {
		_instance = cms;
	}

	/**
	 * The static helpers each forward to a service obtained from the installed instance.
	 */
	public static void getVoteOptions(String url, Callback<VoteResult> result) {
		instance().voteService().getVoteOptions(url, result);
	}
	public static void getArticle(String url, Callback<Article> result) {
		instance().articleService().getArticle(url,  result);
	}
	public static void getArticles(CategoryType type, String url, int page, int count, boolean cache, Callback<EntityList<Article>> result) {
		instance().articleService().getArticles(type, url, page, count, cache, result);
	}
	/**
	 * Fetches one uncached article (page 1, count 1) and turns its synopsis and article URL into a
	 * CmsFeaturedAd. An empty list calls neither onResult nor onError. Errors from the request are
	 * passed to the caller's onError.
	 */
	public static void getFeaturedAd(String url, final Callback<CmsFeaturedAd> callback) {
		instance().articleService().getArticlesNoCache(url, 1, 1,	true,
				new Callback<EntityList<Article>>() {
					public void onResult(EntityList<Article> result) {
						if (result.getEntities().size() > 0) {
							CmsFeaturedAd featuredAd = new CmsFeaturedAd();
							featuredAd.text = result.getEntities().get(0).getSynopsis();
							featuredAd.url = result.getEntities().get(0).getArticleURL();
							callback.onResult(featuredAd);
						}
					};
					public void onError(Throwable error) {
						callback.onError(error);
					}
				});
	}

	/**
	 * The numeric type codes are tested first and return straight away, so extended properties
	 * decide only for unlisted codes. For example, code 7 always gives COMPETITION. An unlisted
	 * code with a "path" property ending in soundslider.swf gives SOUNDSLIDE, unless a live
	 * property equal to "updates" was found first. Everything else falls through to NEWS.
	 */
	public static CmsType getArticleType(Article article) {
		if(article.getType() == 7){
        	return CmsType.COMPETITION;
        } else if(article.getType() == 20){
        	return CmsType.GALLERY;
        } else if(article.getType() == 22){
        	return CmsType.LIVEUPDATE;
        } else if(article.getType() == 3){
        	return CmsType.META;
        } else if(article.getType() == 21){
        	return CmsType.VIDEO;
        } else if(article.getType() == 6){
        	return CmsType.VOTE;
        } else if(article.getType() == 19){
        	return CmsType.RECIPE;
        }else if(article.getType() == 14){
        	return CmsType.RESTURANT;
        } else if (article.getExtendedProperties() != null) {
            // "Live" wins over "live", and the value is compared ignoring case. Reading it as a String
            // throws ClassCastException if the property holds a non-String value.
            String live = article.getExtendedProperties().get("Live");
            if (live == null) {
                live = article.getExtendedProperties().get("live");
            }
            if (live != null && live.equalsIgnoreCase("updates")) {
                return CmsType.LIVEUPDATE;
            }
		} 
        if (article.getExtendedProperties() != null && article.getExtendedProperties().get("path") != null
                && article.getExtendedProperties().get("path").endsWith("soundslider.swf")) {
            return CmsType.SOUNDSLIDE;
        }
		
		return CmsType.NEWS;
	}

	/**
	 * The endpoint is the service URL and path joined verbatim, so the separator must come from
	 * one of them. It replaces the base endpoint set by createRestClientBuilder, and no extra
	 * headers are added.
	 */
	public <T> T svc(String path, Class<T> cls) {
		String url = getSvcUrl() + path;

		RestAdapter.Builder adapter = createRestClientBuilder(cls, null).setEndpoint(url);

		return adapter.build().create(cls);
	}

	private Map<String, String> defaultRestHeaders = null;
	/**
	 * The map is built on the first call and cached. Later changes in username, version or
	 * password are not picked up until setDefaultRestHeaders replaces it. Callers receive the
	 * cached map itself, so mutating it changes the headers of every later request.
	 */
	public Map<String, String> getDefaultRestHeaders() {
		if (defaultRestHeaders == null) {
			defaultRestHeaders = new HashMap<String, String>();
			defaultRestHeaders.put("App-Name", getServiceUsername());
			defaultRestHeaders.put("App-Version", getAppVersionName());
			defaultRestHeaders.put("Validation-Key", getServicePassword());
			defaultRestHeaders.put("Accept-Encoding", "gzip");
		}
		return defaultRestHeaders;
	}
	/**
	 * Passing null makes the next getDefaultRestHeaders call rebuild the four defaults.
	 */
	public void setDefaultRestHeaders(Map<String, String> defaultRestHeaders) {
		this.defaultRestHeaders = defaultRestHeaders;
	}

	/**
	 * Each call creates a new OkHttpClient. configureRest runs last, so a subclass can override
	 * any setting made here, the endpoint included.
	 */
	public <T> RestAdapter.Builder createRestClientBuilder(final Class<T> cls, final Map<String, String> headers) {
		OkHttpClient okHttpClient = new OkHttpClient();
		RestAdapter.Builder adapter = new RestAdapter.Builder().setConverter(new JacksonConverter(getJsonMapper()))
				.setLogLevel(isDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
				.setClient(new GzippedClient(new OkClient(okHttpClient)))
				.setRequestInterceptor(new RequestInterceptor() {
					public void intercept(RequestFacade req) {
						// Headers are merged on every request, defaults first and then the
						// caller's map. A caller header with the same key therefore replaces the
						// default, and a later setDefaultRestHeaders also reaches clients that
						// were already built.
						Map<String, String> h = new HashMap<String, String>();
						h.putAll(getDefaultRestHeaders());
						if (headers != null) {
							h.putAll(headers);
						}
						for (Map.Entry<String, String> e : h.entrySet()) {
							req.addHeader(e.getKey(), e.getValue());
						}
					}
				})
				.setEndpoint(getSvcUrl());

		configureRest(adapter);
		return adapter;
	}

	/**
	 * Extension hook that does nothing by default. It receives the fully configured builder before
	 * it is returned.
	 */
	protected void configureRest(RestAdapter.Builder adapter) {
	}

	/**
	 * The service fields are created on first access and then reused, and each service receives
	 * this instance.
	 */
	ArticleService _articleService;
	public ArticleService articleService() {
		if (_articleService == null) {
			_articleService = new ArticleService(this);
		}
		return _articleService;
	}

	ComponentService _componentService;
	public ComponentService componentService() {
		if (_componentService == null) {
			_componentService = new ComponentService(this);			
		}
		return _componentService;		
	}

	VoteService _voteService;
	public VoteService voteService() {
		if (_voteService == null) {
			_voteService = new VoteService(this);
		}
		return _voteService;		
	}

    static Pattern timelineArticlePattern = Pattern.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");

	/**
	 * Static shortcut to the installed instance's stripHtmlTags, which subclasses implement.
	 */
	public static String stripHtml(String body) {
		return instance().stripHtmlTags(body);
	}
}
