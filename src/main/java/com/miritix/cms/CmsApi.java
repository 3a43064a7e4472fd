/*
 * Declares the Retrofit 1 endpoints for articles, their media and components. Each call returns
 * void and hands its reply to the Callback argument, and Cms.svc builds the implementation under
 * PATH.
 */
package com.miritix.cms;

import com.miritix.services.Article;
import com.miritix.services.Component;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/** The CMS article and component endpoints, under the service URL plus PATH. */
interface CmsApi {
    String PATH = "cms";

    @GET("/articles/{articleId}")
    void GetArticle(@Path("articleId") String articleId, Callback<Article> cb);

    @GET("/articles")
    void GetArticles(@Query("url") String url, @Query("type") CategoryType type, @Query("page") int page,
                     @Query("pageSize") int pageSize, Callback<EntityList<Article>> cb);

    @GET("/articles/{articleId}/media")
    void GetMultiMediaItems(@Path("articleId") String articleId, @Query("page") int page, Callback<EntityList<GalleryItem>> cb);

    @GET("/components/{componentId}")
    void GetComponent(@Path("componentId") String componentId, @Query("preview") Boolean preview, Callback<Component> cb);
}
