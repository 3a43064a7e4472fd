/*
 * Keeps the user's favourite articles as one list, held in memory and persisted without expiry in
 * the CMS service cache under a key built from the class name. favs() loads the list once and
 * falls back to an empty list. Every add or remove then writes the whole list back through save().
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.Cache;
import com.miritix.services.Article;

import java.util.ArrayList;

public class FavouriteCacheImpl implements FavouritesApi.FavouritesApiImpl {
	private static final String CACHE_KEY = FavouriteCacheImpl.class.getName();
	ArrayList<Article> _favs = null;

	@Override
	public boolean isFavourite(String articleId) {
		return get(articleId) != null;
	}

	private Cache cache() {
		return Cms.instance().getServiceCache();
	}

	public ArrayList<Article> favs() {
		if (_favs == null) {
			_favs = (ArrayList<Article>) cache().getNoExpire(CACHE_KEY,
					App.listof(Article.class));
		}

		if (_favs == null)
			_favs = new ArrayList<Article>();
		return _favs;
	}

	@Override
	public Article get(String articleId) {
		for (Article a : favs())
			if (a.getArticleId().equals(articleId))
				return a;
		return null;
	}

	@Override
	public boolean add(Article article) {
		// Inserting at index 0 keeps the newest favourite first, which is the order list() returns
		// and FavouritesCategory pages through.
		favs().add(0, article);
		save();
		return true;
	}

	@Override
	public boolean remove(String articleId) {
		favs().remove(get(articleId));
		save();
		return false;
	}

	private void save() {
		cache().add(CACHE_KEY, favs(), 4, -1L);
	}

	@Override
	public void list(Callback<ArrayList<Article>> cb) {
		cb.onResult(favs());
	}
}
