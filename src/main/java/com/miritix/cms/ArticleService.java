package com.miritix.cms;

import com.fasterxml.jackson.core.type.TypeReference;
import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;

import app.Callback;

/** Articles and article lists from the CMS; replies are cached for Cms.ARTICLE_CACHE_TIME. */
public class ArticleService extends RestService {
    private static final TypeReference<EntityList<Article>> LIST = new TypeReference<EntityList<Article>>() {
    };

    public ArticleService(Cms cms) {
        super(cms);
    }

    private CmsApi api() {
        return cms().svc(CmsApi.PATH, CmsApi.class);
    }

    public void getArticle(String articleId, Callback<Article> cb) {
        String key = cacheKey("article", articleId);
        if (!tryGet(key, true, cb, Article.class)) {
            api().GetArticle(articleId, new Request<>(cb, key, Cms.ARTICLE_CACHE_TIME, getCache()));
        }
    }

    /** A page of a category's articles; useCache answers from the cache when it holds the page. */
    public void getArticles(CategoryType type, String url, int page, int pageSize, boolean useCache, Callback<EntityList<Article>> cb) {
        getArticles(type, url, page, pageSize, useCache, true, cb);
    }

    /** A page of the articles at url; readCache answers from the cache, writeCache stores the reply. */
    public void getArticles(String url, int page, int pageSize, boolean readCache, boolean writeCache, Callback<EntityList<Article>> cb) {
        getArticles(CategoryType.Article, url, page, pageSize, readCache, writeCache, cb);
    }

    /** Always asks the CMS; writeCache stores the reply. */
    public void getArticlesNoCache(String url, int page, int pageSize, boolean writeCache, Callback<EntityList<Article>> cb) {
        getArticles(CategoryType.Article, url, page, pageSize, false, writeCache, cb);
    }

    public void getMultiMediaItem(String articleId, int page, Callback<EntityList<GalleryItem>> cb) {
        api().GetMultiMediaItems(articleId, page, new Request<>(cb));
    }

    private void getArticles(CategoryType type, String url, int page, int pageSize, boolean readCache, boolean writeCache, Callback<EntityList<Article>> cb) {
        String key = cacheKey("articles", String.valueOf(type), url, "" + page, "" + pageSize);
        if (!tryGet(key, readCache, cb, LIST)) {
            api().GetArticles(url, type, page, pageSize,
                    writeCache ? new Request<>(cb, key, Cms.ARTICLE_CACHE_TIME, getCache()) : new Request<>(cb));
        }
    }
}
