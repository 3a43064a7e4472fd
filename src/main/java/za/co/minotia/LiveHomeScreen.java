/*
 * Builds a live home screen as a sectioned list whose blocks are chosen by a CMS component. load()
 * creates one section object per known block name, requests the component, and onResult hands each
 * component item to the section registered under its name with a per-item SectionLoader. The
 * loaders count down a shared loaderCount, and loadComplete rebuilds the adapter in component
 * order once it reaches zero. A fixed-rate Timer repeats load(), and the refresh menu item,
 * visibility changes and view destruction start or stop it. The nested sections cover a results
 * ticker, a latest news article, a countdown, user photos with a call to action, and update lists
 * that open full-screen list fragments.
 */
package za.co.minotia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.Callback;
import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.DebugUtils;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.LiveTickerResult;
import com.miritix.Photo;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.UpdateStream;
import com.miritix.UserTip;
import com.miritix.ads.AdManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.ArticleService;
import com.miritix.cms.CategoryType;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.services.ArticleImage;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.articles.ArticleViewPager;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.sections.DataSection;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import za.co.minotia.stats.LiveResultsBar;
import za.co.minotia.stats.LocalLiveResultsFragment;
import za.co.minotia.ugc.TipOffFragment;
import za.co.minotia.ugc.Ugc;
import za.co.minotia.ugc.UgcGallery;
import za.co.minotia.ugc.UgcLatestPhotoGridFragment;
import za.co.minotia.ugc.UgcPhotoTabs;
import za.co.minotia.ugc.UgcUtil;

@Layout(R.layout.live_home_screen)
public class LiveHomeScreen extends AsyncFeedbackFragment implements Callback<Component>  {

	/**
	 * Identifier of the component requested on every load; the names of its items pick entries in
	 * the sections map.
	 */
	public static final String COMPONENT_ID = "2d06fe73-8d61-4b43-820c-33f604b12745";
	private static final String TAG = LiveHomeScreen.class.getSimpleName();
	/**
	 * Navigation route that resolves to this fragment class.
	 */
	public static class Route extends BaseRoute {
		public static final String ROUTE = "livehomeScreen";
		@Override
		public Class<?> getFragmentClass() {
			return LiveHomeScreen.class;
		}
	}
	private LiveBarComponent liveBarComponent;
	/**
	 * Maps a component item name to the section that loads it. It is cleared and refilled by every
	 * load().
	 */
	Map<String, ComponentSection> sections = new HashMap<String, LiveHomeScreen.ComponentSection>();
	@InjectView(R.id.list) ListView list;
	/**
	 * Number of items in the current round that have not reported yet; loadComplete acts only when
	 * this is zero.
	 */
	int loaderCount = 0;
	/**
	 * Sections reported in the current round, keyed by component item. Each onResult replaces the
	 * map, and SectionLoader compares map identity to tell rounds apart.
	 */
	Map<ComponentItem, Section> loadedSections = new HashMap<ComponentItem, Section>();
	private SectionAdapter adapter;
	private Component component;
	private ViewPaddSection addSpaceSection;
	private MenuItem refreshMenuItem;
	
	/**
	 * Refresh timer; null whenever no refresh is scheduled.
	 */
	private Timer liveHomeScreenTimer;
	/**
	 * Period in milliseconds, used both as the first delay and as the repeat interval, so the
	 * first automatic reload comes 30 s after start().
	 */
	public static int INTERVAL = 30000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called and the refresh item never
		// appears.
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		refreshMenuItem = menu.add("Refresh");
		refreshMenuItem.setIcon(R.drawable.ic_action_navigation_refresh);
		
		refreshMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				// Disabled until onResult or onError turns it back on, so repeated taps cannot
				// queue more loads while a request is pending.
				refreshMenuItem.setEnabled(false);
				load();
				return true;
			}
		});
		
		MenuItemCompat.setShowAsAction(refreshMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Replaces any running timer with a new one. The Timer is created with isDaemon false, and its
	 * task runs on the timer's own thread, so each tick posts load() to the UI thread, where the
	 * views and the section maps are touched.
	 */
	public void start()
	{
		App.log().debug(this,"start");
		if(liveHomeScreenTimer != null)
		{
			stop();
		}
		liveHomeScreenTimer = new Timer("live_home_screen_timer", false);
		liveHomeScreenTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				App.log().debug(LocalLiveResultsFragment.class, "Refreshing Live Home Screen");
				Ui.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						load();	
					}
				});
			}
		}, INTERVAL, INTERVAL);
	}

	/**
	 * Cancels the refresh timer and clears the field. Calling it again after that only resets the
	 * field to null.
	 */
	public void stop()
	{
		App.log().debug(this,"stop");
		if(liveHomeScreenTimer != null)
		{
			liveHomeScreenTimer.cancel();
			// Also halts the live bar's automatic page scrolling, but only when a timer was
			// running.
			liveBarComponent.onLiveTickerClick();
		}

		liveHomeScreenTimer = null;
	}
	
	@InjectView(R.id.footerAd) View footerAd;
	@Override
	public void onResume() {
		// Each resume attaches an ad for the homepage zone to the footer view, if the layout
		// contains one.
		super.onResume();
		if (footerAd != null) {
			String adZone = ElectionsApp.config().getAdConfig().gethomepageAdZone();
			AdManager.create(footerAd, adZone);
		}
	}
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		adapter = new SectionAdapter(getActivity());
		// Registers each Integer key that DebugUtils.getResources returns for the layout class, so
		// sections using any of those layouts can be shown by this adapter.
		for (Integer i : DebugUtils.getResources(R.layout.class).keySet()) {
			adapter.registerLayout(i);
		}
		list.setAdapter(adapter);
		// Loads once immediately; start() only schedules the later reloads.
		load();
		start();
	}
	
	@Override
	public void onDestroyView() {
		// when the activity goes while this screen is shown (turned, or closed), the refresh timer
		// would otherwise outlive it and reload into a detached fragment
		stop();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment reloads at once and restarts polling; hiding it stops the timer so
		// a hidden screen does not keep reloading.
		if (!hidden) {
			load();
			start();
		}
		else{
			stop();
		}
	}

	public void load() {
		App.log().debug(TAG, "Updating sections with latest data.");
		// Every block except the live bar is rebuilt on each load. The live bar instance is kept
		// so its ticker pages, position and retry state survive refreshes.
		// The countdown block being replaced stops following this fragment's lifecycle.
		if (sections.get("CountdownBlock") != null)
			removeLifecycleListener(((CountdownBlock) sections.get("CountdownBlock")).lifecycle);
		sections.clear();
		// One UgcSection is registered under both the CTA name and the photos name. Its first load
		// configures both parts, and its second load fails through the callback, which counts that
		// item down without adding a row. So both items produce a single list row.
		UgcSection ugcSection = new UgcSection((Activity) getActivity());
		if (liveBarComponent == null) {
			liveBarComponent = new LiveBarComponent();
		}
		sections.put("LiveUpdateBar", liveBarComponent);
		sections.put("LiveNewsUpdateBlock", new LiveNewsUpdateBlock());
		// The new block's constructor adds a lifecycle listener to this fragment; the removal
		// above keeps only the latest block listening.
		sections.put("CountdownBlock", new CountdownBlock(this));
		sections.put("GenericCtaBlock", ugcSection);
		sections.put("UGCPhotosBlock", ugcSection);
		sections.put("ElectionsUpdatesBlock", new ElectionsUpdatesBlock((Activity) getActivity()));
		sections.put("NewsFromTheQueuesBlock", new NewsFromTheQueuesBlock((Activity) getActivity()));
		// The component arrives in onResult, or a failure in onError, of this fragment.
		Cms.instance().componentService().getComponent(COMPONENT_ID, this, ElectionsApp.config().componentPreview(), false);
	}

	@Override
	public void onResult(Component result) {
		// Kept so loadComplete can walk the items in their component order.
		component = result;
		loadedSections = new HashMap<ComponentItem, Section>();
		// The counter starts at the number of items in the component. The first callback of each
		// of this round's SectionLoaders, every load that throws and every unknown item takes one
		// off, and loadComplete only builds the list once it reaches zero.
		loaderCount = result.getItems().size();
		for (ComponentItem item : result.getItems()) {
			// Items whose name has no entry in the map, or that map to null, count as finished at
			// once.
			ComponentSection sec = sections.get(item.getName());
			if (sec != null) {
				try {
					// Starting the counter at the full item count means a section that reports
					// synchronously inside this call cannot bring it to zero early. For example,
					// with three items, one of them unknown, the count goes 3 → 2 at the unknown
					// item, and the two loaders then take it to 0.
					sec.load(item, result, new SectionLoader(item));
				}
				catch (Exception e) {
					App.log().error(this, e);
					if (--loaderCount == 0) loadComplete();
				}
			}
			else if (--loaderCount == 0) {
				loadComplete();
			}
		}
		// With no items the loop never runs, so loadComplete is never called and the empty state
		// has to be shown here.
		if (result.getItems().size() == 0) {
			onNoResults();
		}
		if (refreshMenuItem != null) {
			refreshMenuItem.setEnabled(true);
		}
	}

	@Override
	public void onError(Throwable error) {
		super.onError(error);
		if (refreshMenuItem != null) {
			refreshMenuItem.setEnabled(true);
		}
	}

	// Builds the list in component order once every pending section has reported back
	private void loadComplete() {
		// Calls from loaders that are not the last one fall through without doing anything.
		if (loaderCount == 0) {
			ArrayList<Section> sections = new ArrayList<Section>();
			// The sponsored row is always first, which is why size() > 1 below means that at least
			// one block loaded.
			sections.add(new SponsoredSection());
			for (ComponentItem c : component.getItems()) {
				Section s = loadedSections.get(c);
				if (s != null) {
					// Each loaded block gets a spacer before it. For items A, B and C where B
					// failed, the list is Sponsored, Space, A, Space, C, Space, then the padding
					// row.
					sections.add(new SpaceSection());
					sections.add(s);
				}
			}
			if (sections.size() > 1) {
				sections.add(new SpaceSection());
				// The last row takes the footer ad's measured height at bind time.
				sections.add(addSpaceSection = new ViewPaddSection(footerAd));
				adapter.getDataSource().update(sections);
				onResults();
			}
			else {
				onNoResults();
			}
		}
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return false;
	}

	/**
	 * One loader per component item per round. It records the item's section in loadedSections and
	 * decrements the shared count on its first callback.
	 */
	public class SectionLoader implements Callback<Section> {
		private ComponentItem comp;
		/**
		 * The round this loader counts in. A callback of an earlier round, after a refresh, or a
		 * second callback to the same loader takes nothing off the current count.
		 */
		private Map<ComponentItem, Section> round = loadedSections;
		private boolean reported;

		public SectionLoader(ComponentItem item) {
			comp = item;
		}

		@Override
		public void onResult(Section result) {
			// A stale loader or a repeated call must not decrement again, or a later round would
			// reach zero before all its items had reported.
			if (round != loadedSections || reported)
				return;
			reported = true;
			loaderCount--;
			loadedSections.put(comp, result);
			loadComplete();
		}

		@Override
		public void onError(Throwable error) {
			if (round != loadedSections || reported)
				return;
			reported = true;
			loaderCount--;
			loadComplete();
		}
	}
	
	/**
	 * Contract for a block: load gets its own item and the whole component and must call cb once.
	 * If cb is never called, loaderCount stays above zero and the list is never rebuilt.
	 */
	public static interface ComponentSection {
		void load(final ComponentItem item, Component result, final Callback<Section> cb);
	}

	/**
	 * Fixed spacer row; its layout needs no binding.
	 */
	public static class SpaceSection extends SimpleSection {
		public SpaceSection() {
			super(R.layout.livehome_space, -1);
		}

		@Override
		public void bindView(int index, View view) {
		}
	}
	
	/**
	 * Block made of a title header and up to three item rows. A subclass starts its fetch in
	 * load() with this as the callback. onResult turns the first rows into ItemSections through
	 * bindItem and then reports the whole block. Tapping the header's viewAll runs onClick.
	 */
	public static class UpdatesSectionBase<TItem> extends HeaderFooterDataSection implements ComponentSection, OnClickListener, Callback<ArrayList<TItem>> {
		protected ComponentItem component;
		protected TitleSection title;
		protected DataSection data;
		protected Callback<Section> cb;
		/**
		 * Count of rows actually shown; it is set before bindItem runs so a subclass can recognise
		 * the last row.
		 */
		protected int size;

		public UpdatesSectionBase(Context context) {
			super(context);
			setHeader(title = new TitleSection(this));
			setData(data = new DataSection(context));
		}

		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) {
			component = item;
			this.cb = cb;
			title.setText(component.getText());
		}
		@Override public void onClick(View v) {}

		@Override
		public void onResult(ArrayList<TItem> result) {
			ArrayList<Section> items = new ArrayList<Section>();
			// For example, five results give three rows; zero results give none, but the block
			// still reports success.
			size = Math.min(3, result.size());
			for (int i = 0; i < size; i++) {
				TItem r = result.get(i);
				ItemSection s = new ItemSection();
				bindItem(s, r, i);
				items.add(s);
			}
			
			// Each load() builds a new block, so the data source starts empty before these rows
			// are appended.
			data.getDataSource().addAll(items);
			cb.onResult(this);
		}
		
		/**
		 * Hook for subclasses; the default leaves the row's fields unset.
		 */
		protected void bindItem(ItemSection section, TItem item, int i) {
			
		}

		@Override
		public void onError(Throwable error) {
			App.log().error(this, error);
			// Reporting the error leaves this block out of the list for this round.
			cb.onError(error);
		}
		
		/**
		 * One update row: title, HTML description, time, optional image and a divider line.
		 */
		public static class ItemSection extends SimpleSection {
			public ItemSection() {
				super(R.layout.livehome_updates_cell, -1);
			}
			public String title;
			public String desc;
			public String image;
			public OnClickListener onClick;
			public String date;
			/**
			 * Cleared on the last row of a block so no divider follows it.
			 */
			public boolean showLine = true;

			@Override
			public void bindView(int index, View view) {
				ViewBinder vb = new ViewBinder(view).onClick(onClick).text(R.id.title, title).html(R.id.desc, desc).text(R.id.time, date).visibility(R.id.line, showLine);
				// An empty or null image URL hides the image view instead of loading nothing into
				// it.
				if (StringUtils.isEmpty(image)) {
					vb.visibility(R.id.image, false);
				}
				else {
					vb.visibility(R.id.image, true);
					vb.image(R.id.image, image);
				}
			}
		}

		/**
		 * Header row whose viewAll child calls the listener passed in, which is the owning block.
		 */
		public static class TitleSection extends SimpleSection {
			public TitleSection(OnClickListener listener) {
				super(R.layout.livehome_updates_title, -1);
				this.onClick = listener;
			}
			private String text = "";
			private OnClickListener onClick;
			@Override
			public void bindView(int index, View view) {
				new ViewBinder(view).text(R.id.title, getText()).onClick(R.id.viewAll, onClick);
			}
			public String getText() {
				return text;
			}
			public void setText(String text) {
				this.text = text;
			}
		}
	}

	/**
	 * Block combining a call-to-action button and a grid of the latest user photos. A single
	 * load() scans the whole component for both item names, so one call configures both halves.
	 * When a photos item exists, it reports only after the photo fetch returns.
	 */
	public static class UgcSection extends SimpleSection implements ComponentSection, Callback<ArrayList<Photo>> {
		public UgcSection(Activity activity) {
			super(R.layout.livehome_ugc, -1);
			this.activity = activity;
		}
		private static final String UGC_PHOTOS_BLOCK = "UGCPhotosBlock";
		private static final String GENERIC_CTA_BLOCK = "GenericCtaBlock";
		private Callback<Section> cb;
		/**
		 * Set by the first load; any later load reports an error so the shared instance adds only
		 * one row.
		 */
		private boolean hasLoaded;
		public static final String CTA_WHERETOVOTE = "WhereToVote";
		public static final String CTA_SETMOOD = "SetMood";
		public static final String CTA_SETQUEUETIME = "SetQueueTime";
		public static final String CTA_UPLOADPHOTO = "UploadPhoto";
		public static final String CTA_PREVIOUSRESULTS = "PreviousResults";
		public static final String CTA_WEBVIEW = "WebView";
		ComponentItem ctaComp;
		ComponentItem photosComp;
		protected static final int ROWS = 2;
		protected static final String ANALYTICS_LIVEHOME = "LiveHome"; 
		private Activity activity;
		
		/**
		 * Returns up to num photo cells, in list order; it returns an empty list when photos were
		 * never fetched.
		 */
		public ArrayList<Section> getPhotos(int num) {
			ArrayList<Section> photos = new ArrayList<Section>();
			if (latestPhotos != null) {
				int i = 0;
				for (Photo r : latestPhotos) {
					photos.add(new UgcLatestPhotoGridFragment.PhotoItem(r));
					i++;
					if (i >= num) {
						break;
					}
				}
			}
			return photos;
		}

		@Override
		public void bindView(int index, View view) {
			// The divider between the CTA and the photos shows only when both parts are present.
			ViewBinder vb = new ViewBinder(view).visibility(R.id.line, ctaComp != null && photosComp != null);
			new ViewBinder(view).visibility(R.id.cta, ctaComp != null).text(R.id.cta, ctaComp != null ? ctaComp.getText() : "").onClick(R.id.cta, ctaAction);
			if (photosComp != null) {
				vb.visibility(R.id.photos, true);
				final GridView grid = vb.child(R.id.photos).onClick(R.id.viewAll, viewPhotos).onClick(R.id.action, sendPhoto).view(R.id.list, GridView.class);
				
				// The grid is rebuilt on first bind or after an orientation change, because the
				// column count depends on the available width. For example, autoCols reporting 4
				// columns shows 4 × ROWS = 8 photos in a grid 2 × 125 dp tall.
				if (grid.getAdapter() == null || orientation != App.orientation()) {
					grid.setOnItemClickListener(photoClick);
					final SectionAdapter adapter = new SectionAdapter(view.getContext());
					adapter.registerLayout(R.layout.ugc_photo_frame);
					grid.setAdapter(adapter);
					orientation = App.orientation();
					UgcPhotoTabs.GridUtils.autoCols(grid, Units.dimen(R.dimen.ugc_photo_cell_width), new Callback<Integer>() {
						@Override
						public void onResult(Integer cols) {
							App.log().debug(UgcSection.this, "gridCols: %s, measuredWidth: %s", cols, grid.getMeasuredWidth());
							grid.getLayoutParams().height = Units.dp(125) * ROWS;
							adapter.getDataSource().update(getPhotos(cols * ROWS));
						}
						@Override
						public void onError(Throwable error) {}
					});
				}
			}
			else {
				vb.visibility(R.id.photos, false);
			}
		}

		/**
		 * Hides the CTA once the user has done it: a queue time counts if its hours or minutes are
		 * above zero, and a mood counts if the feel text is not empty. Every other type returns
		 * false, so those CTAs are always shown.
		 */
		private boolean hasActioned(String catType) {
			boolean hasActioned = false;
			if (CTA_SETQUEUETIME.equalsIgnoreCase(catType)) {
				hasActioned = Ugc.getTimeInQueueH() > 0 || Ugc.getTimeInQueueM() > 0;
			}
			else if (CTA_SETMOOD.equalsIgnoreCase(catType)) {
				hasActioned = StringUtils.isNotEmpty(Ugc.getFeelText());
			}
			return hasActioned;
		}

		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) 		{
			if(hasLoaded){
				cb.onError(new Exception());
			}
			else {
				this.cb = cb;
				hasLoaded = true;
				// If several items match a name, the last matching one is kept; a CTA that has
				// already been actioned is skipped.
				for(ComponentItem c: result.getItems()){
					if(c.getName().equals(GENERIC_CTA_BLOCK)){
						final String catType = c.getProperty1();
						if (!hasActioned(catType)) {
							ctaComp = c;
						}
					}
					else if(c.getName().equals(UGC_PHOTOS_BLOCK)){
						photosComp = c;
					}
				}
	
				// Without photos the block reports at once. Otherwise onResult or onError of this
				// class reports it when the fetch completes.
				if(photosComp != null){
					Ugc.getLatestPhotos(this);
				}
				else{
					cb.onResult(this);
				}
			}
		}
		private ArrayList<Photo> latestPhotos;
		/**
		 * Orientation recorded when the grid adapter was last built.
		 */
		private int orientation;

		/**
		 * Dispatches on the CTA's property1, ignoring case. The WebView type opens property2 as a
		 * URL. Any other value is only logged and tracked as invalid.
		 */
		OnClickListener ctaAction = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String type = ctaComp.getProperty1();
				if(CTA_UPLOADPHOTO.equalsIgnoreCase(type)){
					UgcUtil.showUploadDialog(activity.getSupportFragmentManager());
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else if(CTA_SETMOOD.equalsIgnoreCase(type)){
					UgcUtil.showMoodDialog(activity.getSupportFragmentManager());
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else if(CTA_SETQUEUETIME.equalsIgnoreCase(type)){
					UgcUtil.showTimePickerDialog(activity.getSupportFragmentManager());
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else if(CTA_WHERETOVOTE.equalsIgnoreCase(type)){
					((NavigationActivity)activity).navigateTo("where_to_vote");
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else if(CTA_PREVIOUSRESULTS.equalsIgnoreCase(type)){
					((NavigationActivity)activity).navigateTo("prevmap");
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else if(CTA_WEBVIEW.equalsIgnoreCase(type)){
					((NavigationActivity)activity).navigateTo(WebBrowser.ROUTE, new WebBrowser.Builder().url(ctaComp.getProperty2()).bundle());
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "CTA ACTION", type);
				}
				else{
					Analytics.trackEvent(ANALYTICS_LIVEHOME, "INVALID CTA ACTION", type);
					App.log().debug(this, "INVALID CTA ACTION: %s", type);
				}
			}
		};

		@Override
		public void onResult(ArrayList<Photo> result) {
			latestPhotos = result;
			cb.onResult(this);
		}

		/**
		 * A failed photo fetch still reports the block; latestPhotos stays null, so the grid binds
		 * with no cells.
		 */
		@Override
		public void onError(Throwable error) {
			cb.onResult(this);
		}

		/**
		 * Opens the photo gallery with the tapped grid position selected.
		 */
		OnItemClickListener photoClick = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				new FragmentViewActivity.Builder().setTitle("Latest Photos").setFragmentClass(UgcGallery.class).setArgs(new UgcGallery.Builder().selected(pos).bundle()).start(activity);
			}
		};
		OnClickListener viewPhotos = new OnClickListener() {
			@Override
			public void onClick(View v) {
				((NavigationActivity)activity).navigateTo("ugc_photos", new UgcPhotoTabs.Builder().selected(0).bundle());
			}
		};
		OnClickListener sendPhoto = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UgcUtil.showUploadDialog(activity.getSupportFragmentManager());
			}
		};
	}

	/**
	 * Update block of user tips, fetched with getUserTips(1, 5, this). Each row shows the
	 * upper-cased province name, the message and a relative time, with no image. A footer button
	 * opens the tip-off dialog.
	 */
	public static class NewsFromTheQueuesBlock extends UpdatesSectionBase<UserTip> {

		public NewsFromTheQueuesBlock(Activity context) {
			super(context);
			setFooter(new ButtonSection(context));
		}

		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) {
			super.load(item, result, cb);
			ElectionsService.instance().getUserTips(1, 5, this);
		}
		
		@Override
		protected void bindItem(ItemSection section, UserTip item, int i) {
			section.title = ElectionsApp.config().getProvinceName(item.getProvince()).toUpperCase();
			section.desc = item.getMessage();
			section.date = DateFormatting.timeAgo(item.getCreatedOn());
			section.image = null;
		}

		@Override
		public void onClick(View v) {
 			super.onClick(v);
			Context context = getContext();
 			if (context != null) {
				new FragmentViewActivity.Builder().setTitle(component.getText()).setFragmentClass(NewsFromTheQueuesFrag.class).start(context);
 			}
		}
		
		public static class ButtonSection extends SimpleSection {
			private Activity activity;
			public ButtonSection(Activity activity) {
				super(R.layout.livehome_updates_button, R.id.button);
				this.activity = activity;
			}
			@Override
			public void bindView(int index, View view) {
				new ViewBinder(view).onClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TipOffFragment().show(activity.getSupportFragmentManager(), "ugcfeel");
					}
				});
			}
		}
	}

	/**
	 * Base full-screen list that registers all layouts like the home screen. Subclasses override
	 * loadData to start a fetch and fill the adapter in their callback.
	 */
	@Layout(R.layout.async_list)
	public static class AsyncListFrag extends AsyncFeedbackFragment {
		@InjectView(R.id.list) ListView list;
		SectionAdapter adapter;
		@Override
		public void afterViewCreated(View v) {
			super.afterViewCreated(v);
			adapter = new SectionAdapter(getActivity());

			for (Integer i : DebugUtils.getResources(R.layout.class).keySet()) {
				adapter.registerLayout(i);
			}
			list.setAdapter(adapter);
			loadData();
		}
		public void loadData() {
			
		}
		
		@Override
		public boolean showFeedbackAsOverlay() {
			// Feedback is drawn over the list only once it has rows; before that it replaces the
			// list.
			return adapter != null && adapter.getCount() > 0;
		}
	}

	/**
	 * Full list of user tips built from the same row type as the home block, with every result
	 * shown and the province name not upper-cased.
	 */
	public static class NewsFromTheQueuesFrag extends AsyncListFrag implements Callback<ArrayList<UserTip>> {

		@Override
		public void loadData() {
			super.loadData();
			ElectionsService.instance().getUserTips(1, 20, this);
		}
		@Override
		public void onResult(ArrayList<UserTip> result) {
			// Reports the result to the base fragment's feedback before building the rows.
			onResults(result);
			ArrayList<Section> items = new ArrayList<Section>();
			for (UserTip item : result) {
				UpdatesSectionBase.ItemSection section = new UpdatesSectionBase.ItemSection();
				section.title = ElectionsApp.config().province(item.getProvince()).getName();
				section.desc = item.getMessage();
				section.date = DateFormatting.timeAgo(item.getCreatedOn());
				section.image = null;
				items.add(section);
			}
			adapter.getDataSource().update(items);
		}
		
	}

	/**
	 * Full list of election updates; it formats dates with the shared ElectionsUpdatesBlock
	 * formatter.
	 */
	public static class ElectionUpdatesFrag extends AsyncListFrag implements Callback<ArrayList<UpdateStream>> {

		@Override
		public void loadData() {
			super.loadData();
			ElectionsService.instance().getElectionUpdates(this);
		}
		@Override
		public void onResult(ArrayList<UpdateStream> result) {
			onResults(result);
			ArrayList<Section> items = new ArrayList<Section>();
			for (UpdateStream item : result) {
				UpdatesSectionBase.ItemSection section = new UpdatesSectionBase.ItemSection();
				section.title = item.getHeading();
				section.desc = item.getMessage();
				section.date = ElectionsUpdatesBlock.timeFormat.format(item.getDate());
				section.image = item.getIcon();
				section.onClick = sectionClick;
				items.add(section);
			}
			adapter.getDataSource().update(items);
		}
		
		OnClickListener sectionClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
	}

	public static class ElectionsUpdatesBlock extends UpdatesSectionBase<UpdateStream> {
		/**
		 * Shared by this block and ElectionUpdatesFrag. It parses dates in the pattern "dd-MM-yyyy
		 * hh:mm a", which is a 12-hour clock with an AM/PM marker, and formats them with
		 * shortDateFormat.
		 */
		static DateFormatting.TimeAgo timeFormat = new DateFormatting.TimeAgo();
		static {
			timeFormat.parser = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
			timeFormat.formatter = DateFormatting.shortDateFormat;
		}

		public ElectionsUpdatesBlock(Activity context) {
			super(context);
		}
		
		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) {
			super.load(item, result, cb);
			ElectionsService.instance().getElectionUpdates(this);
		}
		
		@Override
		protected void bindItem(ItemSection section, UpdateStream item, int i) {
			section.title = item.getHeading();
			section.desc = item.getMessage();
			section.date = timeFormat.format(item.getDate());
			section.image = item.getIcon();
			section.onClick = sectionClick;
			// With three rows, size is 3, so the row at i == 2 drops its divider.
			if (i == size - 1) {
				section.showLine = false;
			}
		}
		
		OnClickListener sectionClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};

		@Override
		public void onClick(View v) {
			super.onClick(v);
			Context context = getContext();
			if (context != null) {
				new FragmentViewActivity.Builder().setTitle(component.getText()).setFragmentClass(ElectionUpdatesFrag.class).start(context);
			}
		}
	}

	/**
	 * Countdown to the first future date among its item's second-level items. Its own one-second
	 * timer redraws the bound view and re-selects the target when a date passes. The lifecycle
	 * listener and the view checks below decide when that timer runs.
	 */
	public class CountdownBlock extends SimpleSection implements ComponentSection {
		
		private ComponentItem component;
		private String text;
		private Date date;
		/**
		 * Two-digit zero padding, so 7 shows as "07".
		 */
		String tpl = "%02d";
		private Fragment owner;
		Timer timer;
		/**
		 * Tick period in milliseconds for this block; it hides the outer INTERVAL inside this
		 * class.
		 */
		private static final long INTERVAL = 1000;
		/**
		 * Last bound view, held weakly so the timer does not keep a discarded row alive.
		 */
		private WeakReference<View> viewRef;
		SimpleLifecycle lifecycle;

		public CountdownBlock(Fragment owner) {
			super(R.layout.livehome_countdown, -1);
			this.owner = owner;
			// The countdown timer follows the owner's lifecycle: paused or hidden stops it,
			// resumed or shown starts it again. The owner's next load removes the listener.
			owner.addLifecycleListener(lifecycle = new SimpleLifecycle() {
				@Override
				public void onPause(UiLifecycleController container) {
					super.onPause(container);
					stop();
					App.log().debug(CountdownBlock.this, "onPause");
				}
				@Override
				public void onResume(UiLifecycleController container) {
					super.onResume(container);
					App.log().debug(CountdownBlock.this, "onResume");
					start();
				}
				
				@Override
				public void onVisibilityChanged(UiLifecycleController container, boolean visible) {
					super.onVisibilityChanged(container, visible);
					App.log().debug(CountdownBlock.this, "onVisibilityChanged %s", visible);
					if (visible) {
						start();
					}
					else {
						stop();
					}
				}
			});
		}
		
		void start() {
			App.log().debug(this, "start");
			// Starting an already running timer does nothing, so repeated binds and resumes create
			// only one timer.
			if (timer == null) {
				timer = new Timer("countdownblock", false);
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try { 
							if (viewRef == null) {
								stop();
							}
							else {
								final View v = viewRef.get();
								// The timer stops when the view has been collected or has been
								// rebound to another section, which replaces its tag.
								if (v == null || v.getTag() != CountdownBlock.this) {
									stop();
								}
								else {
									// Re-running the selection each tick moves the countdown on to
									// the next future item as soon as the current date passes.
									checkInterval();
									// The tick runs on the timer thread, so the view update is
									// posted to the UI thread.
									Ui.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											updateTime(v);
										}
									});
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, INTERVAL, INTERVAL);
			}
		}
		
		void stop() {
			App.log().debug(this, "stop");
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
		}

		@Override
		public void load(final ComponentItem item, Component result, Callback<Section> cb) {
			try {
				component = item;
				checkInterval();
				cb.onResult(this);
			}
			catch (Exception e) {
				e.printStackTrace();
				cb.onError(e);
			}
		}

		/**
		 * Walks the second-level items in order. The first item with a future date sets both text
		 * and date and ends the scan. Items without a date set only the text and the scan goes on.
		 * For example, [A: no date, B: past, C: future] selects C, while [A: no date, B: past]
		 * selects text A and leaves date unchanged.
		 */
		private void checkInterval() throws Exception {
			if (component != null) {
				Date today = Calendar.getInstance().getTime();
				for (ComponentItem i : component.getSecondLevelItems()) {
					if (StringUtils.isNotEmpty(i.getProperty1())) {
						Date date = DateFormatting.serverDateFormat.parse(i.getProperty1());
						if (today.compareTo(date) < 0) {
							text = i.getText();
							this.date = date;
							App.log().debug(this, "selecting component %s %s %s", i.getText(), i.getProperty1(), owner.isResumed());
							break;
						}
					}
					else {
						this.text = i.getText();
					}
				}
			}
		}


		@Override
		public void bindView(int index, View view) {
			// A bind after the timer was stopped, for example after a pause, starts it again.
			if (timer == null) {
				start();
			}
			this.viewRef  = new WeakReference<View>(view);
			// The tag marks which section the view currently shows; the timer compares it on each
			// tick.
			view.setTag(this);
			updateTime(view);
		}
		
		/**
		 * Splits the remaining milliseconds into days, hours, minutes and seconds. For example,
		 * 90,061,000 ms gives 1 day (86,400,000), then 1 hour from 3,661,000, then 1 minute from
		 * 61,000, then 1 second, displayed as 01 01 01 01. With no date, all four show 00.
		 */
		private void updateTime(View view) {
			int days = 0, hours = 0, mins = 0, seconds = 0;
			try {
				if (date != null) {
					Date now = Calendar.getInstance().getTime();
					long millis = date.getTime() - now.getTime();
					days = (int) (millis / (24 * 60 * 60 * 1000));
					// The long constant keeps the multiplication out of int range; days ×
					// 86,400,000 would overflow an int beyond 24 days.
					millis -= days * (24L * 60 * 60 * 1000);
					hours = (int) (millis / (60 * 60 * 1000));
					millis -= hours * (60 * 60 * 1000);
					mins = (int) (millis / (60 * 1000));
					seconds = (int) ((millis - mins * 60 * 1000) / 1000);
				}
				new ViewBinder(view).text(R.id.title, text).

				html(R.id.days, String.format(tpl, days)).
				html(R.id.hours, String.format(tpl, hours)).
				html(R.id.mins, String.format(tpl, mins)).
				html(R.id.seconds, String.format(tpl, seconds));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the newest article of category "News/" plus the item's property1, for example "News/X"
	 * for property1 "X". It fetches one article and reports only when one exists.
	 */
	public class LiveNewsUpdateBlock extends SimpleSection implements ComponentSection, OnClickListener, Callback<EntityList<Article>> {
		private String category;
		private Callback<Section> cb;
		private Article article;

		public LiveNewsUpdateBlock() {
			super(R.layout.livehome_liveupdates, -1);
		}

		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) {
			this.category = "News/" + item.getProperty1();
			this.cb = cb;
			new ArticleService(Cms.instance()).getArticles(category, 1, 1, false, false, this);
			// Adds the category to the app config if it is unknown, so the article pager opened on
			// click can look it up.
			if (CmsApp.config().category(category) == null) {
				CmsCategory cat = new CmsCategory();
				cat.setType(CategoryType.Article);
				cat.setUrl(category);
				cat.setName("Election News");
				cat.setId(category);
				CmsApp.config().addCategory(cat);
			}
		}
		
		@Override
		public void bindView(int index, View view) {
			ViewBinder vb = new ViewBinder(view).onClick(R.id.action, this).onClick(this);
			if (article != null) {
				vb.text(R.id.title, article.getTitle().toUpperCase())
				.text(R.id.published, DateFormatting.timeAgo(article.getPublishedDate()))
				.image(R.id.image, getImageUrl());
			}
		}
		
		/**
		 * Prefers the image at position 2, falls back to the first image, and returns "" when
		 * there are none.
		 */
		private String getImageUrl() {
			if (article != null && article.getImages() != null) {
				for (ArticleImage img : article.getImages()) {
					if (img.getPosition() == 2) {
						return img.getUrl();
					}
				}
				return article.getImages().size() > 0 ? article.getImages().get(0).getUrl() : "";
			}
			return "";
		}

		@Override
		public void onClick(View v) {
			App.log().debug(this, "onClick %s", v);
			// The action button goes to the election news section; a tap anywhere else opens the
			// article pager for this category.
			if (v.getId() == R.id.action) {
				((NavigationActivity)LiveHomeScreen.this.getActivity()).navigateTo("election_news");
			}
			else {
				FragmentViewActivity.Builder frag = new FragmentViewActivity.Builder();
				frag.setFragmentClass(ArticleViewPager.class).setTitle("Election News").setArgs(new ArticleViewPager.Builder().setCategory(category).bundle());
				frag.start(LiveHomeScreen.this.getActivity());

			}
		}

		@Override
		public void onResult(EntityList<Article> result) {
			// A null or empty result is turned into an error, so the block is left out instead of
			// binding without an article.
			if (result != null && result.getEntities() != null && result.getEntities().size() > 0) {
				article = result.getEntities().get(0);
				cb.onResult(this);
			}
			else {
				onError(new Exception("category " + category + " was empty"));
			}
		}

		@Override
		public void onError(Throwable error) {
			cb.onError(error);
		}
	}

	/**
	 * Results ticker holding a pager of LiveResultsBar pages. load() reports the block only after
	 * a fetch finishes. A successful fetch fills the pages and starts auto-scrolling every 3 s,
	 * and a failure shows a retry button. The instance survives reloads, so bindView rewires
	 * whatever views it is given and restores the page and visibility from the existing adapter.
	 */
	public class LiveBarComponent extends SimpleSection implements ComponentSection, OnClickListener, Callback<ArrayList<LiveTickerResult>>, LiveTickerClick {
		private final String TAG = LiveHomeScreen.class.getSimpleName();
		/**
		 * Checked by the scroll runnable on each run; once true, the runnable stops rescheduling
		 * itself.
		 */
		private boolean cancelAutomaticScroll;
		private Button retryButton;
		private RelativeLayout retryCt;
		private ViewPageAdapter adapter;
		private Callback<Section> cb;
		private LiveTickerPager tickerCityPager;
		private RelativeLayout loadingCt;
		private ImageView arrowRight;
		private ImageView arrowLeft;
		private boolean isAnimating;
		/**
		 * Page last selected, restored when the row is bound again.
		 */
		private int liveTickerPosition;
		/**
		 * The no-argument Handler uses the looper of the constructing thread, which is the thread
		 * load() runs on.
		 */
		private Handler handler = new Handler();

		public LiveBarComponent() {
			super(R.layout.livehome_liveresultsbar, -1);
		}

		@Override
		public void load(ComponentItem item, Component result, Callback<Section> cb) {
			// Only the callback is stored here; it is called from onResult or onError when the
			// ticker fetch completes.
			this.cb = cb;
			fetchLiveTickerResults();
		}

		@Override
		public void bindView(int index, View view) {
			view.setOnClickListener(this);
			tickerCityPager = view.findViewById(R.id.tickerCityViewPager);
			tickerCityPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					liveTickerPosition = position;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// A user drag stops auto-scrolling until the next successful fetch starts it
					// again.
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						if (isAnimating) {
							App.log().debug(TAG, "User is dragging LiveTicker, therefore stop the animation!");
							stopTickerAnimation();
						}
					}
				}
			});


			// View references are replaced on each bind. The show* helpers check them for null, so
			// calls made before the first bind change nothing.
			loadingCt = view.findViewById(R.id.loading_container);
			retryCt = view.findViewById(R.id.retry_container);
			retryButton = view.findViewById(R.id.retry_button);
			retryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored cb belongs to the round that started the first fetch, and a
					// SectionLoader ignores a second call, so a retry only updates this row's
					// views.
					fetchLiveTickerResults();
				}
			});

			arrowLeft = view.findViewById(R.id.arrow_left);
			arrowRight = view.findViewById(R.id.arrow_right);
			arrowLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tickerCityPager != null && adapter != null) {
						// Wraps around: from page 0 with four pages it moves to page 3. Any arrow
						// tap stops auto-scrolling.
						if (tickerCityPager.getCurrentItem() != 0) {
							tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() - 1);
						} else {
							tickerCityPager.setCurrentItem(adapter.getCount() - 1);
						}
						stopTickerAnimation();
					}
				}
			});

			arrowRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tickerCityPager != null && adapter != null) {
						// From the last page it wraps to page 0.
						if (adapter.getCount() - 1 > tickerCityPager.getCurrentItem()) {
							tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
						} else {
							tickerCityPager.setCurrentItem(0);
						}
						stopTickerAnimation();
					}
				}
			});

			// On the first bind an empty adapter is made. Later binds restore state: with pages,
			// the pager shows without restarting the animation; without pages, retry shows.
			if (adapter == null) {
				App.log().debug(TAG, "Scroller - adapter null and creating new one");
				adapter = new ViewPageAdapter();
			} else {
				if (adapter.getCount() > 0) {
					showTickerCity(true, false);
					showLoading(false);
				} else {
					showRetry(true);
					showLoading(false);
					showTickerCity(false, false);
				}
			}

			tickerCityPager.setAdapter(adapter);
			if (liveTickerPosition <= adapter.getCount()) {
				tickerCityPager.setCurrentItem(liveTickerPosition);
			}
		}

		private void fetchLiveTickerResults() {
			App.log().debug(TAG, "Scroller - Fetching live ticker results");
			// The request starts first; the loading indicator is then shown while the retry button
			// and the pager are hidden.
			ElectionsService.instance().getLiveTickerResults(this);
			showLoading(true);
			showRetry(false);
			showTickerCity(false, false);
		}

		private void showRetry(boolean show) {
			if (retryCt != null) {
				retryCt.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

		private void showLoading(boolean show) {
			if (loadingCt != null) {
				loadingCt.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

		private void showTickerCity(boolean show, boolean animate) {
			App.log().debug(TAG, "Showing ticker city with animate " + animate);
			if (arrowLeft != null && arrowRight != null && tickerCityPager != null) {
				arrowLeft.setVisibility(show ? View.VISIBLE : View.GONE);
				arrowRight.setVisibility(show ? View.VISIBLE : View.GONE);
				tickerCityPager.setVisibility(show ? View.VISIBLE : View.GONE);
			}

			// Only a fresh successful result passes animate as true, which starts auto-scrolling.
			if (animate) {
				startTickerAnimation();
			}
		}

		private void startTickerAnimation() {
			// The isAnimating guard keeps repeated results from stacking several scroll runnables;
			// the first move happens 3 s later.
			if (!isAnimating) {
				cancelAutomaticScroll = false;
				isAnimating = true;
				handler.postDelayed(scrollTickerCityRunnable, 3000);
			}
		}

		/**
		 * Reschedules itself before moving so it keeps running every 3 s, advancing one page and
		 * wrapping from last to first. With three pages it goes 0 → 1 → 2 → 0. With a single page,
		 * tickerElements is 0 and nothing moves.
		 */
		private Runnable scrollTickerCityRunnable = new Runnable() {
			@Override
			public void run() {
				if (cancelAutomaticScroll) {
					App.log().debug(TAG, "Scroller - Runnable stopped by flag.");
				} else {
					handler.postDelayed(scrollTickerCityRunnable, 3000);
					if (adapter != null && adapter.getCount() != 0) {
						int tickerElements = adapter.getCount() - 1;
						if (tickerCityPager != null && adapter != null) {
							if (tickerElements > 0) {
								if (tickerCityPager.getCurrentItem() == tickerElements) {
									tickerCityPager.setCurrentItem(0);
								} else {
									tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
								}
							}
						}
					}
				}
			}
		};

		@Override
		public void onClick(View v) {
			((NavigationActivity)LiveHomeScreen.this.getActivity()).navigateTo("liveresults");
		}

		@Override
		public void onResult(ArrayList<LiveTickerResult> liveTickerResults) {
			// Reports the block first, then builds one page per result and shows the pager with
			// animation.
			cb.onResult(this);
			createLiveBarItems(liveTickerResults);

			showLoading(false);
			showRetry(false);
			showTickerCity(true, true);
		}

		private void createLiveBarItems(ArrayList<LiveTickerResult> liveTickerResults) {
			if (adapter == null) {
				adapter = new ViewPageAdapter();
			}

			// Old pages are dropped so a refresh does not append duplicates. Each new page
			// receives this component as its tap listener.
			adapter.clearDataSet();

			for (LiveTickerResult liveTickerResult : liveTickerResults) {
				LiveResultsBar liveResultsBar = new LiveResultsBar(LiveHomeScreen.this.getContext(), liveTickerResult, this);
				liveResultsBar.setOwner(LiveHomeScreen.this);
				adapter.addView(liveResultsBar);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable error) {
			// The block is dropped for this round, and the row, if bound, switches to its retry
			// state.
			cb.onError(error);
			App.log().debug(TAG, error.toString());
			showLoading(false);
			showTickerCity(false, false);
			showRetry(true);
		}

		@Override
		public void onLiveTickerClick() {
			stopTickerAnimation();
		}

		public void stopTickerAnimation() {
			if (handler != null && scrollTickerCityRunnable != null) {
				// Sets the flag as well as removing queued callbacks, so a run that has already
				// started does not post itself again.
				cancelAutomaticScroll = true;
				isAnimating = false;
				handler.removeCallbacks(scrollTickerCityRunnable);
			}
		}
	}

	public interface LiveTickerClick {
		void onLiveTickerClick();
	}

	/**
	 * Bottom spacer whose height, set at bind time, equals the footer ad's measured height. It
	 * uses 0 when that view is missing or the lookup throws. onLayoutChange fires a change so the
	 * row is bound, and measured, again.
	 */
	public class ViewPaddSection extends SimpleSection implements LayoutChangeListener.OnLayoutChange {
		private View view;
		public ViewPaddSection(View view) {
			super(R.layout.listitem_space, -1);
			
		}
		@Override
		public void bindView(int index, final View view) {
			int height = 0;
			try {
				View v = LiveHomeScreen.this.getView().findViewById(R.id.footerAd);
				if (v != null) {
					height = v.getMeasuredHeight();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new ViewBinder(view).height(height);
		}
		@Override
		public void onLayoutChange(View v) {
			fireChanged();
		}
	}
	
	@Override
	public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		App.log().debug(LiveHomeScreen.class.getSimpleName(), "Scroller - onConfiguration Changed");

		// Half a second after a configuration change, every row is rebound so sizes that depend on
		// measurement, such as this padding and the photo grid, are recomputed.
		Ui.runLater(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					adapter.fireChanged();
				}
			}
		}, 500);
	}

	/**
	 * Registers itself on the view's tree observer in the constructor and forwards each global
	 * layout to a weakly held listener. Once that listener is collected, it unregisters itself.
	 * The changing flag stops a nested layout pass caused by the listener from calling it again.
	 */
	public static class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private WeakReference<OnLayoutChange> listener;
		private View view;
		private boolean changing;

		public LayoutChangeListener(View v, OnLayoutChange listener) {
			view = v;
			this.listener = new WeakReference<OnLayoutChange>(listener);
			
			
			view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onGlobalLayout() {
			try { 
				if (!changing) {
					OnLayoutChange l = listener != null ? listener.get() : null;
					if (l == null) {
						// removeOnGlobalLayoutListener exists from Jelly Bean; older platforms
						// only have the removeGlobalOnLayoutListener name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						else {
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
					else {
						changing = true;
						l.onLayoutChange(view);
						changing = false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Registration happens in the constructor, and the tree observer keeps a reference to the
		 * listener, so callers need not keep the returned object.
		 */
		public static LayoutChangeListener bind(View v, OnLayoutChange listener) {
			return new LayoutChangeListener(v, listener);
		}

		public static interface OnLayoutChange {
			void onLayoutChange(View view);
		}
	}
}
