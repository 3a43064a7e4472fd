/*
 * Shows the articles of one CMS category in a pull-to-refresh grid and pages through them.
 * loadArticles asks the category for page currentPage + 1 and onResult appends it, while refresh
 * asks for page 1 and onResult replaces the whole list. The loading flag allows one request in
 * flight at a time, and hasMore stops further paging once a page comes back short. Loads start
 * when the fragment becomes visible, resumes or restores state, and when the user scrolls near the
 * end or pulls up. A tap opens the article in FragmentViewActivity, with the fragment chosen by
 * article type.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.Callback;
import app.StringUtils;
import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView.FeedbackState;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collection;

@Layout(name = "article_grid_frag")
public class ArticleGrid extends AsyncFeedbackFragment implements
		Callback<EntityList<Article>>, OnRefreshListener2<GridView>,
		OnItemClickListener {

	/**
	 * Keys under which onSaveInstanceState stores the paging state.
	 */
	private static final String SKEY_ARTICLES = "articles";
	private static final String SKEY_HASMORE = "hasMore";
	private static final String SKEY_PAGE = "page";

	/**
	 * When false, onResult clears hasMore after every reply, so startLoading refuses further pages
	 * and pull-up is turned off.
	 */
	private boolean infiniteScrollEnabled = true;

	public boolean isInfiniteScrollEnabled() {
		return infiniteScrollEnabled;
	}

	public void setInfiniteScrollEnabled(boolean infiniteScrollEnabled) {
		this.infiniteScrollEnabled = infiniteScrollEnabled;
	}

	public DataSource<Article> getDataSource() {
		return dataSource;
	}

	public CmsCategory getCategory() {
		return category;
	}

	/**
	 * Backing list for the adapter: refresh replaces its contents, paging appends to them.
	 */
	protected DataSource<Article> dataSource = new ListDataSource<>();

	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder) super.args();
	}

	@InjectView(name = "pull_refresh_grid")
	protected PullToRefreshGridView pulltoRefresh;
	protected GridView gridView;

	protected CmsCategory category;
	private BaseAdapter adapter;

	/**
	 * Number of the last page received; 0 means nothing has loaded yet, which setUserVisibleHint
	 * and onResume test before starting the first load.
	 */
	private int currentPage = 0;
	/**
	 * True while a request is outstanding; startLoading or refresh sets it, and loadingFinished
	 * clears it on a result or an error.
	 */
	private boolean loading = false;
	/**
	 * Becomes false once a page arrives with fewer articles than the page size, after which
	 * startLoading refuses further pages.
	 */
	private boolean hasMore = true;
	/**
	 * Tells onResult that the reply answers a refresh, so it replaces the list instead of
	 * appending to it.
	 */
	private boolean isRefreshing;

	public static final String KEY_CAT_ID = "categoryId";

	public static final String KEY_PAGE_SIZE = "pageSize";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The category id from the arguments is resolved through the app config; without the
		// argument, category stays null.
		if (args().has(KEY_CAT_ID))
			category = CmsApp.config().category(
					getArguments().getString(KEY_CAT_ID));
		if (args().has(KEY_PAGE_SIZE))
			setPageSize(args().getPageSize());

		if (category != null)
			App.log().debug(this, "cat: %s", category.getName());
		else
			App.log().debug(this, "category not set: args: %s",
					args().bundle());
	}

	@InjectView
	protected ViewGroup topBar;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		App.log().debug(this, "setUserVisibleHint %s %s", isVisibleToUser,
				category != null ? category.getName() : "{null}");
		if (isVisibleToUser) {
			// gridView is set only in afterViewCreated, so a visibility change before the view
			// exists starts nothing here; onResume makes the same check once the fragment resumes.
			if (gridView != null && currentPage == 0)
				loadArticles();
		}

	}

	@InjectView
	protected ViewGroup bottomAd;

	@Override
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);

		pulltoRefresh.setOnRefreshListener(this);
		// pull down refreshes, pull up at the end loads more until the last page
		pulltoRefresh.setMode(Mode.BOTH);
		pulltoRefresh.getLoadingLayoutProxy(false, true).setPullLabel("Pull to load more");
		pulltoRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("Release to load more");
		gridView = pulltoRefresh.getRefreshableView();

		// The column count is worked out once here, when the view is created.
		gridView.setNumColumns(calcNumColumns());

		adapter = createAdapter(dataSource);
		gridView.setAdapter(CollectionSettings.wrapCollectionAdapter(adapter,
				gridView));

		// load the next page shortly before the end of the grid is reached
		gridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when the last visible item is within three of the end. For example, with
				// 20 items, first 14 and 4 visible, 18 > 17. An empty grid also passes, because 0
				// > -3. Repeated calls while a request is in flight are dropped by startLoading.
				if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
					loadArticles();
				}
			}
		});
		gridView.setOnItemClickListener(this);

		App.log().debug(this, "afterViewCreated %s %s",
				category != null ? category.getName() : "{null}",
				dataSource.size());

	}

	public BaseAdapter createAdapter(DataSource<Article> dataSource) {

		// Builder.adapterClass() passes ArticleGridAdapter's name as its default. The named class
		// needs a (Context, DataSource) constructor; if creating or casting it throws, the error
		// is logged and a plain ArticleGridAdapter is returned.
		if (StringUtils.isNotEmpty(args().adapterClass())) {
			try {
				return (BaseAdapter) ReflectionUtils.create(
						args().adapterClass(), Context.class,
						DataSource.class, getActivity(), dataSource);
			} catch (Exception e) {
				App.log().error(this, e, "class: " + args().adapterClass());
			}

		}

		return new ArticleGridAdapter(getActivity(), dataSource);
	}

	/**
	 * For example, a display 1080 wide with cells 300 wide gives 3 columns. Integer division makes
	 * 480 / 300 equal 1, and the floor raises that to 2.
	 */
	protected int calcNumColumns() {
		return Math.max(2,
				Units.displayWidth() / Units.dimen(R.dimen.gidCellWidth));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putInt(SKEY_PAGE, currentPage);
			outState.putBoolean(SKEY_HASMORE, hasMore);
		} catch (Throwable e) {
			App.log().error(this, e);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			try {
				loadAds();
			} catch (Exception e) {
				App.log().warn(this, e);
			}
	}

	boolean adsLoaded = false;

	/**
	 * Builds the bottom ad at most once per start, and only when the category has an ad zone.
	 * onStop clears adsLoaded, so the ad is built again when the fragment is next shown.
	 */
	public void loadAds() {

		if (!adsLoaded && StringUtils.isNotEmpty(category.getAdZone())) {
			adsLoaded = true;
			AdManager.create(bottomAd, category.getAdZone(), "Bottom");
		}
	}

	@Override
	public void onStop() {
		adsLoaded = false;
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The grid's scroll listener may already have loaded page 1 (a cached page comes back at
		// once), and starting over then would add it twice.
		if (savedInstanceState != null && dataSource.size() == 0) {
			try {
				currentPage = savedInstanceState.getInt(SKEY_PAGE);
				hasMore = savedInstanceState.getBoolean(SKEY_HASMORE);
				// articles are not saved, so reload from the first page
				currentPage = 0;
				hasMore = true;
				loadArticles();

			} catch (Exception e) {
				App.log().error(this, e);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		App.log().debug(
				this,
				"getUserVisibleHint: %s dataSource.size(): %s currentPage: %s",
				getUserVisibleHint(), dataSource.size(), currentPage);

		// Only the first load is started here; with pages already loaded, the view is just
		// redrawn.
		if (getUserVisibleHint() && currentPage == 0)
			loadArticles();
		else {
			getView().invalidate();
		}
	}

	@Override
	public void onResults(Collection res) {
		super.onResults(res);
	}

	/**
	 * Requests the page after currentPage. Any exception goes to onError, so the loading flag is
	 * reset and the pull indicator stops.
	 */
	public void loadArticles() {
		try {
			if (startLoading()) {
				App.log().debug(this, "loadArticles %s",
						category != null ? category.getName() : "{null}");
				category.getArticles(currentPage + 1, getPageSize(), true,
						this);
			} else
				App.log().debug(this, "loadArticles ignored - already loading %s",
						category != null ? category.getName() : "{null}");
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * Unlike startLoading, this ignores hasMore, so pulling down still works after the last page
	 * has arrived; it always asks for page 1.
	 */
	public void refresh() {
		try {
			if (!loading) {
				loading = true;
				isRefreshing = true;
				setState(FeedbackState.Loading);
				category.getArticles(1, getPageSize(), false, this);
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	private void loadingFinished() {
		loading = false;
		pulltoRefresh.onRefreshComplete();
	}

	/**
	 * Claims the single request slot. It returns true and shows loading feedback only when nothing
	 * is in flight and more pages remain.
	 */
	protected boolean startLoading() {
		if (!loading && hasMore) {
			loading = true;
			setState(FeedbackState.Loading);
			return true;
		} else
			return false;
	}

	/**
	 * Loading is finished and feedback hidden before the list changes; the code below may then set
	 * Empty.
	 */
	@Override
	public void onResult(EntityList<Article> result) {

		ArrayList<Article> articles = result.getEntities();

		loadingFinished();
		setState(FeedbackState.Hidden);
		// A refresh replaces the list instead of appending to it, and currentPage goes back to 1.
		if (isRefreshing) {
			isRefreshing = false;
			dataSource.update(articles);
			currentPage = 1;
			// A page is full when its size equals the page size. For example, 20 of 20 keeps
			// pull-up on with Mode.BOTH, while 13 of 20 limits the grid to pull-down.
			hasMore = infiniteScrollEnabled && articles.size() == result.getPageSize().intValue();
			pulltoRefresh.setMode(hasMore ? Mode.BOTH : Mode.PULL_FROM_START);
			if (dataSource.size() == 0) {
				setState(FeedbackState.Empty);
			}
		} else {
			// The page number is taken from the result rather than from currentPage + 1.
			currentPage = result.getPageNo();
			hasMore = result.getEntities().size() == result.getPageSize()
					.intValue();

			if (!infiniteScrollEnabled)
				hasMore = false;

			adapter.getCount();

			dataSource.addAll(articles);

			// Once the last page is in, pull-up is disabled. Only an empty first page marks the
			// category as empty; an empty later page leaves the loaded articles on screen.
			if (!hasMore || result.getEntities().size() == 0) {
				pulltoRefresh.setMode(Mode.PULL_FROM_START);

				if (currentPage == 1 && result.getEntities().size() == 0)
					setState(FeedbackState.Empty);
			}
		}

		if (getView() != null)
			getView().invalidate();

	}

	@Override
	public void onError(Throwable error) {
		// Clears both flags so the next pull or scroll can start a new request.
		super.onError(error);
		loadingFinished();
		isRefreshing = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadArticles();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Article article = dataSource.get(position);
			FragmentViewActivity.Builder frag = new FragmentViewActivity.Builder();

			// 21: video, 20: gallery
			if (article.getType().intValue() == 21) {
				frag.setFragmentClass(ArticleWebView.class)
						.setTitle(article.getTitle())
						.setArgs(createArticleWebViewArgs().setArticle(article)
								.bundle());
			} else if (article.getType().intValue() == 20) {
				frag.setFragmentClass(GalleryView.class)
						.setTitle(article.getTitle())
						.setArgs(new GalleryView.Builder().setArticle(article)
								.bundle());
			} else if (category != null) {

				// pass at most 50 articles around the selected one to the pager
				int end = dataSource.data().size();
				int selected = dataSource.data().indexOf(article);

				// For example, selected 40 of 100 gives start 15 and end 65, and selected 10 gives
				// 0 to 50. With 40 articles and selected 30, end is cut to 40, so the window can
				// hold fewer than 50.
				int start = 0;
				if (selected > 25) {
					start = selected - 25;
					end = Math.min(end, selected + 25);
				} else
					end = Math.min(end, 50);

				// The sublist is copied into a new ArrayList before it goes into the pager's
				// arguments.
				frag.setFragmentClass(ArticleViewPager.class)
						.setTitle(category.getName())
						.setArgs(new ArticleViewPager.Builder()
								.setCategory(category.getId())
								.setSelected(article.getArticleId())
								.setOffset(start)
								.articles(
										new ArrayList<Article>(dataSource
												.data().subList(start, end)))
								.articleWebViewArgs(
										createArticleWebViewArgs().bundle())
								.bundle());
			} else {
				frag.setFragmentClass(ArticleWebView.class)
						.setTitle(article.getTitle())
						.setArgs(createArticleWebViewArgs().setArticle(article)
								.bundle());
			}
			frag.start(getActivity());

		} catch (Throwable t) {
			App.log().error(this, t);
		}
	}

	/**
	 * Copies the supplied web view args into a new Bundle, so setting the article or ad URL here
	 * leaves this fragment's own arguments unchanged. The category's ad zone fills adUrl only when
	 * no ad URL was given.
	 */
	protected ArticleWebView.Builder createArticleWebViewArgs() {

		ArticleWebView.Builder webViewArgs = new ArticleWebView.Builder(
				args().articleWebViewArgs() == null ? null : new Bundle(
						args().articleWebViewArgs()));

		if (category != null
				&& StringUtils.isNotEmpty(category.getAdZone())
				&& StringUtils.isEmpty(webViewArgs.adUrl()))
			webViewArgs.adUrl(category.getAdZone());
		return webViewArgs;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// Feedback is asked to show as an overlay only once there are articles in the list.
		return dataSource.size() > 0;
	}

	/**
	 * Holds the fragment's arguments in a Bundle: category id, optional page size, adapter class
	 * name, and the args passed on to opened ArticleWebViews.
	 */
	public static class Builder extends Fragment.Builder<ArticleGrid> {

		private static final String KEY_ADAPTER_CLASS = "adapterClass";
		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

		public Builder() {
			super();

		}

		public Builder(Bundle bundle) {
			super(bundle);

		}

		public Builder setCategory(String categoryId) {
			bundle.putString(KEY_CAT_ID, categoryId);
			return this;
		}

		public String getCategory() {
			return bundle.getString(KEY_CAT_ID);
		}

		public int getPageSize() {
			// -1 means unset; onCreate copies the value only when the key is present.
			return bundle.getInt(KEY_PAGE_SIZE, -1);
		}

		public Builder setPageSize(int pageSize) {
			bundle.putInt(KEY_PAGE_SIZE, pageSize);
			return this;
		}

		public Bundle articleWebViewArgs() {
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}

		public Builder articleWebViewArgs(Bundle b) {
			bundle.putBundle(KEY_WEBVIEWARGS, b);
			return this;
		}

		public String adapterClass() {
			return getString(KEY_ADAPTER_CLASS,
					ArticleGridAdapter.class.getName());
		}

		public Builder adapterClass(Class<? extends ListAdapter> clazz) {
			bundle.putString(KEY_ADAPTER_CLASS, clazz.getName());
			return this;
		}

	}

	@Override
	public void onDestroyView() {
		// Detaches the adapter and both kinds of refresh listener from the pull-to-refresh view
		// before the view is torn down.
		pulltoRefresh.setAdapter(null);
		pulltoRefresh.setOnRefreshListener((OnRefreshListener2<GridView>) null);
		pulltoRefresh.setOnRefreshListener((OnRefreshListener<GridView>) null);

		pulltoRefresh.setOnItemClickListener(null);
		dataSource.onDestroy();
		super.onDestroyView();
	}

	int pageSize = -1;

	public int getPageSize() {

		// -1 defers to the category's own page size.
		return pageSize == -1 ? category.getPageSize() : pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
