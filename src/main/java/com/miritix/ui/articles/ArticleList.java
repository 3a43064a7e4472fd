/*
 * Shows the same paged category articles as ArticleGrid in a single column, inheriting all
 * loading, paging and tap handling. Only the column count and the adapter differ: rows use
 * article_list_item and are bound by the Adapter below.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;

public class ArticleList extends ArticleGrid {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log().debug(this, "CREATE %s", savedInstanceState);
	}

	@Override
	protected int calcNumColumns() {
		return 1;
	}

	/**
	 * Ignores the adapterClass argument that ArticleGrid.createAdapter honours, and always uses
	 * the row Adapter below.
	 */
	@Override
	public BaseAdapter createAdapter(DataSource<Article> dataSource) {
		return new Adapter(getActivity(), dataSource);
	}

	public static class Builder extends ArticleGrid.Builder {
		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

	}

	public static class Adapter extends ArticleGridAdapter {
		public Adapter(Context context, DataSource<Article> ds) {
			super(context, ds, R.layout.article_list_item);
		}

		@Override
		public void bindView(int index, View v, Article item) {
			String imageUrl = item.getThumbnailURL();

			if (CmsApp.config().loadLargeImagesInCategory()) {
				if (item.getImages() != null && item.getImages().size() > 0)
					imageUrl = item.getImages().get(0).getUrl();
			}

			// Unlike the grid cell, a row without an image shows the gallery icon drawable instead
			// of an empty image, and no type overlay is bound.
			if (StringUtils.isNotEmpty(imageUrl)) {
				CmsApp.imageLoader(getContext()).load(imageUrl).noFade()
						.into((ImageView) v.findViewById(R.id.articleimage));
			} else {
				CmsApp.imageLoader(getContext())
						.load(R.drawable.article_type_gallery_icon)
						.noFade()
						.into((ImageView) v.findViewById(R.id.articleimage));
			}

			((TextView) v.findViewById(R.id.title)).setText(item.getTitle());

			((TextView) v.findViewById(R.id.pubdate)).setText(
					DateFormatting.timeAgo(item.getDisplayDate()));

		}
	}
}
