/*
 * Fills each article cell of the grid: it picks an image URL and loads it through the app's image
 * loader, sets the title and a relative publish date, and shows a video or gallery icon for types
 * 21 and 20. The cell layout is article_grid_cell unless a subclass passes another one, and items
 * come from the DataSource given to the constructor.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;
import com.miritix.widgets.DataSourceAdapter;

public class ArticleGridAdapter extends DataSourceAdapter<Article> {

	public ArticleGridAdapter(Context context, DataSource<Article> ds) {
		this(context, ds, R.layout.article_grid_cell);
	}

	/**
	 * ArticleList.Adapter uses this constructor to supply its own row layout.
	 */
	public ArticleGridAdapter(Context context, DataSource<Article> ds,
			int cellLayout) {
		super(context, cellLayout);
		setDataSource(ds);
	}

	@Override
	public void bindView(int index, View v, Article item) {
		String imageUrl = item.getThumbnailURL();

		// With the large-image setting on, the first of the article's images replaces the
		// thumbnail. An article without images keeps its thumbnail URL.
		if (CmsApp.config().loadLargeImagesInCategory()) {
			if (item.getImages() != null && item.getImages().size() > 0)
				imageUrl = item.getImages().get(0).getUrl();
		}

		if (StringUtils.isNotEmpty(imageUrl)) {
			CmsApp.imageLoader(getContext()).load(imageUrl).noFade()
					.into((ImageView) v.findViewById(R.id.articleimage));
		} else {
			// A recycled cell drops the previous article's image and any load still on its way.
			CmsApp.imageLoader(getContext()).cancelRequest((ImageView) v.findViewById(R.id.articleimage));
			((ImageView) v.findViewById(R.id.articleimage)).setImageDrawable(null);
		}

		((TextView) v.findViewById(R.id.title)).setText(item.getTitle());

		((TextView) v.findViewById(R.id.pubdate)).setText(DateFormatting
				.timeAgo(item.getDisplayDate()));

		ImageView overlay = v.findViewById(R.id.overlay);

		// 21: video, 20: gallery, 2: plain article without overlay
		if (item.getType().intValue() == 21) {
			overlay.setImageResource(R.drawable.article_type_video_icon);
		} else if (item.getType().intValue() == 20) {
			overlay.setImageResource(R.drawable.article_type_gallery_icon);
		}

		// Only video and gallery show the overlay, so a recycled cell never keeps another's icon.
		overlay.setVisibility(item.getType().intValue() == 21 || item.getType().intValue() == 20 ? View.VISIBLE
				: View.GONE);
	}
}
