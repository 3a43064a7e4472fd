/*
 * Gives static access to the favourites store through one FavouriteCacheImpl, created when the
 * class loads. Of the FavouritesApiImpl operations, only list is exposed here.
 */
package com.miritix.favourites;

import com.miritix.services.Article;

import java.util.ArrayList;

import app.Callback;

/** The user's favourite articles, kept by FavouriteCacheImpl. */
public class FavouritesApi {
    public interface FavouritesApiImpl {
        boolean isFavourite(String articleId);

        Article get(String articleId);

        boolean add(Article article);

        boolean remove(String articleId);

        void list(Callback<ArrayList<Article>> cb);
    }

    /**
     * Shared by every caller of this class.
     */
    private static final FavouritesApiImpl impl = new FavouriteCacheImpl();

    public static void list(Callback<ArrayList<Article>> cb) {
        impl.list(cb);
    }
}
