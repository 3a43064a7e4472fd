/*
 * Presents the stored favourites as a CMS category with its own fixed section, so they can be
 * listed like any other article category. getArticles fetches the full favourites list from
 * FavouritesApi and cuts one page out of it inside the callback.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.services.EntityList;

import java.util.ArrayList;

public class FavouritesCategory extends CmsCategory {

	private static final String ID = "favourites";

	public FavouritesCategory() {
		setName("Favourites");
		setId(ID);
		CmsSection section = new CmsSection();
		section.setId(ID);
		section.setColor("#efefef");
		section.setLogo("ic_favourites");
		section.setName("Favourites");
		setSection(section);		
	}
	
	
	@Override
	public void getArticles(final int page, final int pageSize,
			boolean cacheGet,
			final Callback<EntityList<Article>> cb) {
		FavouritesApi.list(new Callback<ArrayList<Article>>() {
			@Override
			public void onResult(final ArrayList<Article> articles) {
				EntityList<Article> res = new EntityList<Article>();
				ArrayList<Article> results = new ArrayList<Article>();
				
				res.setPageNo(page);
				res.setPageSize(pageSize);
				// Pages are 1-based. With 25 favourites and pageSize 10, page 3 starts at index 20
				// and gives left 5, end 25 and total 5. Page 2 gives end 20 and total 10, and page
				// 4 gives left -5 and an empty result. The total is the count on this page only.
				int start =  ((page - 1) * pageSize);
				int left = articles.size() - start;
				if (left < 1) {
					res.setTotalEntities(0);
					res.setEntities(results);
					cb.onResult(res);
				} else {
					int end;
					if (left >= pageSize)
						end = start + pageSize;
					else 
						end = articles.size();
					
					for (int i = start; i < end; i++) {
						results.add(articles.get(i));						
					}
					if (left > pageSize)
						left = pageSize;
					
					res.setTotalEntities(left);
					res.setEntities(results);
					cb.onResult(res);
				}
			}
			
			@Override
			public void onError(Throwable error) {
				cb.onError(error);
			}
		});		
	}


	@Override
	public CmsSection getSection() {
		return super.getSection();
	}
	
}
