/*
 * Android fragment base that shows election results as a sectioned list under a map in a WebView.
 * Everything is driven by a mutable Criteria (result type, election type, zoom level, area, year)
 * and a drill stack of earlier Criteria copies. Every change goes through criteriaChanged, which
 * syncs the election-type tabs, map visibility and district/ward flags, then lets the map section
 * and the subclass rebuild while the adapter is silenced, and refreshes the list once. Map
 * JavaScript calls arrive through @JavascriptInterface methods, reach drillDown (which pushes onto
 * the stack) and are undone by goBack, the map's back control or the route's back interceptor.
 * Deep links arrive as a serialized live-ticker object in the arguments bundle and are applied on
 * resume or when the fragment becomes visible.
 */
package za.co.minotia.stats;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.Callback;
import app.EventBus;
import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.DebugUtils;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.LiveTickerResult;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavLocation;
import com.miritix.ui.nav.NavigateBackInterceptor;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.sections.BaseSection;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.widgets.DataSourceAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hb.views.PinnedSectionListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import za.co.minotia.BottomBannerAd;
import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsApp;
import za.co.minotia.ElectionsService;
import za.co.minotia.ParentElectionType;
import za.co.minotia.R;
import za.co.minotia.WebViewListItem;

/**
 * Abstract base: subclasses choose the starting criteria (createCriteria), the list sections
 * (buildUi), their own refresh work (onCriteriaChanged) and the route string (getRouteValue). This
 * class owns the tabs, drill stack, map section and action bar wiring shared by the national and
 * local views.
 */
@Layout(R.layout.elections_stats)
public abstract class StatsFragment extends com.miritix.app.Fragment implements StatsFragmentListener {

    /**
     * Set when setUpLiveTickerFromBundle applies a deep link. It is cleared either by onResume or
     * by the visibility callback once the deep-linked state has been shown.
     */
    private boolean isDeepLink;

    /**
     * Registered in onCreate. On visibility it decides whether a pending deep link should refresh
     * now and whether the flag should be consumed.
     */
    private UiLifecycle statsFragmentLifeCycleCallbacks = new SimpleLifecycle() {
        @Override
        public void onVisibilityChanged(UiLifecycleController container, boolean visible) {
            super.onVisibilityChanged(container, visible);
            App.log().debug(TAG, "onVisibility callback here...");

            App.log().debug(TAG, "DEEPLINK callback here...");
            // Refreshes only on becoming visible. For a pending deep link there are three cases.
            // With no municipality and rollup off, it returns without refreshing and the flag
            // stays set. With a municipality and rollup on, it refreshes but leaves the flag set.
            // Every other combination clears the flag and then does the common refresh.
            if (visible) {
                if (isDeepLink) {
                    if (StringUtils.isEmpty(criteria.municipalityId)) {
                        if (!isRollupActive) {
                            return;
                        }
                    } else {
                        if (isRollupActive) {
                            criteriaChanged();
                            return;
                        }
                    }
                    isDeepLink = false;
                }

                criteriaChanged();
            }
        }
    };
    /**
     * Created in onCreate with this fragment as owner, so its constructor hooks the fragment's
     * lifecycle to show and hide the custom action bar.
     */
    protected MapActionbar actionbar;
    /**
     * Shared mutable state, read by the map section, the tab listener and the share action. It is
     * replaced wholesale by the home control, by deep links and by createCriteria; fields are
     * edited in place everywhere else.
     */
    public Criteria criteria;
    protected Adapter adapter;
    protected ParentElectionType parentElectionType;
    /**
     * Arguments key holding a serialized LiveTickerResult. StatsRoute.beforeLeave removes it so a
     * later return does not replay the deep link.
     */
    public static final String BUNDLE_CRITERIA = "bundle_liveticker";
    private static final String HAS_VIEWED_STATS_FRAGMENT_PREFERENCE = "has_viewed_stats_fragment";
    private static final String TAG = StatsFragment.class.getSimpleName();
    /**
     * The local map section pushes colors to the page only while this is true. Its onNavigate
     * resets it to false.
     */
    protected boolean colorsDataLoaded;
    private TabLayout.OnTabSelectedListener tabListener;

    protected RadioButton localYear2000Button;
    protected LocalPreviousResultsFragment.RollupSection rollupSection;
    @InjectView(R.id.list)
    protected ListView list;
    /**
     * Ten %s slots that ElectionRulesHelper.generateLgeElectionUrl fills from the criteria and
     * stack. The share action appends the result to a share base URL.
     */
    private static final String SHARE_MAP_URL = "map=%s&rollup=%s&election=%s&year=%s&level=%s&provid=%s&dcmunid=%s&munid=%s&ward=%s&vd=%s";

    protected static final String DEFAULT_YEAR_LOCAL_ELECTIONS = "2011";
    protected static final String DEFAULT_YEAR_NATIONAL_ELECTIONS = "2014";

    /**
     * Year given to every Criteria built from a live-ticker deep link.
     */
    protected static final String LIVE_ELECTIONS_YEAR = "2016";

    /**
     * True while the search-address banner is showing. Reaching Country zoom or drilling down
     * hides the banner and clears this flag.
     */
    protected boolean isSearchResult;
    /**
     * Rollup view of live results. A deep link without a municipality id turns it on; it changes
     * the description text and is passed into the map and share URL builders.
     */
    protected boolean isRollupActive;
    /**
     * Whether drillStack holds a District-zoom entry. drillDown, injectDcStackItem and the home
     * control set it, and goBack recomputes it from the stack contents.
     */
    protected boolean isDistrictOnStack;
    /**
     * Whether the stack passed through a ward level. drillDown sets it when leaving Ward or
     * Municipality zoom, and goBack recomputes it.
     */
    protected boolean isWardOnStack;
    /**
     * Last tab reported as unselected. It is the tab that overrideElectionTypeTabSelection returns
     * to.
     */
    private TabLayout.Tab prevTab;

    /**
     * Each entry is a copy of the criteria as it stood before a drill, so the last entry is the
     * immediate parent area. The national map reads positions size-1 and size-2 for province and
     * municipality ids.
     */
    protected ArrayList<Criteria> drillStack = new ArrayList<>();

    protected CheckBox mapRollUpCheckBox;
    @InjectView(R.id.tab_election_types)
    protected TabLayout tabElectionTypes;
    protected WebViewSection webView;
    @InjectView(R.id.search_result_dismiss)
    protected ImageView searchResultDismiss;
    @InjectView(R.id.search_address_result)
    protected FrameLayout searchResultContainer;
    @InjectView(R.id.search_result_text)
    protected TextView searchResultView;

    private static String LGE_SHARE_URL = "http://news.example/Elections/Results/LGE?";
    private static String PREVIOUS_RESULTS_SHARE_URL = "http://news.example/Elections/results?";

    /**
     * Event name built from the class's string form plus a suffix. The listener registered in
     * onCreate simply reruns criteriaChanged.
     */
    public static final String EVENT_Y2016_CHANGED = String.valueOf(StatsFragment.class) + ".y2016_changed";
    /**
     * Copied from the application object for local maps in createWebViewSection.
     * LocalElectionWebView.onSetupMap may fetch it again and then injects it into the page with
     * initMap.
     */
    private String mapLookupData;
    /**
     * Passed to ElectionRulesHelper.updateMunNoWardsFlag on every criteriaChanged to set
     * criteria.isMunWithNoWards.
     */
    private ArrayList<String> municipalitiesWithNoWards;

    /**
     * Result criteria extended with district and municipality ids plus display names used by the
     * map labels and analytics.
     */
    public static class Criteria extends ElectionsService.ElectionResultCriteria {

        public String districtId;
        public String districtName;
        public boolean isMunWithNoWards;
        public String municipalityId;
        /**
         * A fresh Criteria starts at the country-wide label with "Province" as the sub-area
         * heading. criteriaChanged recomputes subAreaName from the zoom level.
         */
        public String areaName = "SOUTH AFRICA";
        public String subAreaName = "Province";

        public Criteria() {
        }

        /**
         * Area id and parent area id start as empty strings, which is how a top-level criteria is
         * built for deep links and the home control.
         */
        public Criteria(StatsType type, ElectionType electionType, ZoomLevel zoom, String electionYear) {
            super(type, electionType, zoom, electionYear, "", "");
        }

        /**
         * Copy used for drill-stack entries. Only the base fields, areaName and subAreaName are
         * carried over; districtId, districtName, municipalityId and isMunWithNoWards keep their
         * field defaults in the copy.
         */
        public Criteria(Criteria criteria) {
            super(criteria.type, criteria.electionType, criteria.zoom, criteria.electionYear, criteria.areaId, criteria.parentAreaId);
            this.areaName = criteria.areaName;
            this.subAreaName = criteria.subAreaName;
        }

        /**
         * Prefixes voting-district areas for analytics. For example, zoom VotingDistrict with
         * areaName "Hall A" gives "(VD) Hall A", and any other zoom gives "Hall A".
         */
        public String analyticsAreaName() {
            return (zoom == ZoomLevel.VotingDistrict ? "(VD) " : "") + areaName;
        }
    }

    /**
     * Subclass hook run inside criteriaChanged while the adapter is silenced, after the map
     * section has been updated.
     */
    public abstract void onCriteriaChanged();

    /**
     * Compared with the navigation controller's current route in CustomActionbar.onResume to
     * decide whether this fragment's action bar should show.
     */
    public abstract String getRouteValue();

    protected void setParentElectionType(ParentElectionType parentElectionType) {
        this.parentElectionType = parentElectionType;
    }

    /**
     * Static cache of the raw HTML template for the static map image. It is shared by all
     * instances and loaded on first use by getMapImageHtmlTemplate.
     */
    public static String mapImageHtml = null;

    /**
     * Rebuilds criteria and stack from the live-ticker JSON under BUNDLE_CRITERIA. A missing or
     * empty string changes nothing. An empty municipality id gives a Country-zoom rollup.
     * Otherwise the criteria is at Municipality zoom and StatsUtils fills drillStack with the
     * parent levels. The result is applied later by onResume or the visibility callback.
     */
    private void setUpLiveTickerFromBundle(Bundle args) {
        String liveTickerObject = args.getString(BUNDLE_CRITERIA);

        if (StringUtils.isNotEmpty(liveTickerObject)) {
            isDistrictOnStack = false;
            isWardOnStack = false;
            isDeepLink = true;

            // The stack is cleared before any rebuild so entries from earlier drilling cannot sit
            // under the deep-linked path.
            drillStack.clear();

            LiveTickerResult liveTickerResult = App.deserialize(liveTickerObject, LiveTickerResult.class);
            boolean isRollup = StringUtils.isEmpty(liveTickerResult.getMunicipalityId());
            if (isRollup) {
                criteria = new Criteria(StatsType.LiveResults, ElectionType.Municipality, ZoomLevel.Country, LIVE_ELECTIONS_YEAR);
                isRollupActive = true;
            } else {
                criteria = new Criteria(StatsType.LiveResults, ElectionType.Municipality, ZoomLevel.Municipality, LIVE_ELECTIONS_YEAR);

                // Build the full drill stack for the deep-linked municipality
                StatsUtils.createMetroCriteriaObjectAndDrillStack(getContext(), liveTickerResult, criteria, drillStack);
            }

            App.log().debug(TAG, String.format("Criteria bundled with fragment is %s", criteria.toString()));
        }
    }

    /**
     * Order matters here. The action bar is wired first, then the deep link is applied, then
     * createCriteria runs. A subclass's createCriteria therefore sees any criteria the bundle
     * produced and decides whether to keep it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log().debug("DEEPLINK TAG", "StatsFragment onCreate");

        actionbar = new MapActionbar(StatsFragment.this);

        Bundle args = getArguments();
        if (args != null) {
            setUpLiveTickerFromBundle(args);
        }

        criteria = createCriteria();

        // Registered through App.managedEvent with this fragment as the first argument; any
        // payload is ignored and the current criteria are simply refreshed.
        App.managedEvent(this, EVENT_Y2016_CHANGED, new EventBus.Listener() {
            @Override
            public void onEvent(String name, Object data) {
                criteriaChanged();
            }
        });

        // Shown once per install. The flag is written before the dialog is built, so dismissing it
        // is never needed to mark it seen.
        if (!hasViewedStatsFragment()) {
            showFirstTimeStatsFragmentDialog();
        }

        addLifecycleListener(statsFragmentLifeCycleCallbacks);
    }

    /**
     * Applies a deep link set up in onCreate or onReuseView exactly once. The flag is cleared
     * before the refresh, so a second resume does not repeat it.
     */
    @Override
    public void onResume() {
        super.onResume();
        App.log().debug("DEEPLINK TAG", "onResume");

        if (isDeepLink) {
            App.log().debug("DEEPLINK TAG", "isDeepLink " + isDeepLink);
            isDeepLink = false;
            App.log().debug("DEEPLINK TAG", "isDeepLink now set to false and refreshing criteria " + isDeepLink);
            criteriaChanged();
        }
    }

    /**
     * Lets the base fragment inflate the annotated layout, then starts the optional footer banner
     * in it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        loadStaticFooterBanner(v);
        return v;
    }

    /**
     * Checks the container for null because the search views are injected only if the layout has
     * them. The text view is assumed present whenever the container is.
     */
    private void hideSearchResultContainer() {
        if(searchResultContainer != null) {
            searchResultContainer.setVisibility(View.GONE);
            searchResultView.setText("");
        }
    }

    private void loadStaticFooterBanner(View v) {
        BottomBannerAd bottomAd = v.findViewById(R.id.bottomAd);
        if (bottomAd != null) {
            bottomAd.loadAd(ElectionsApp.config().getAdConfig().getmapsAdZone());
        }
    }

    /**
     * Does nothing without an activity, and in that case the preference is not written either. The
     * dialog has only an OK button and cannot be cancelled.
     */
    private void showFirstTimeStatsFragmentDialog() {
        FragmentActivity act = getActivity();
        if (act != null) {
            setHasViewedStatsFragment();
            new AlertDialog.Builder(act).setTitle(getString(R.string.voting_map_tooltip_popup_title)).setIcon(
                    R.drawable.my_info_alert).setMessage(getString(R.string.voting_map_tooltip_popup_message)).setPositiveButton(
                    getString(R.string.button_ok), null).setCancelable(false).create().show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs each time MapActionbar shows and inflates a fresh action bar view. The live-ticker
     * marker is shown only for LiveResults. The share button builds its URL at click time, so it
     * reflects the criteria and stack current then.
     */
    protected void initActionBar(final View actionbar) {
        App.log().debug(TAG, "initActionBar");

        if (criteria.type == StatsType.LiveResults) {
            new ViewBinder(actionbar).child(R.id.live_ticker).visibility(true);
        }

        new ViewBinder(actionbar).child(R.id.share).visibility(true).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String shareUrl = LGE_SHARE_URL;
                    String mapUrl = ElectionRulesHelper.generateLgeElectionUrl(SHARE_MAP_URL, criteria, drillStack, isRollupActive, isDistrictOnStack, isWardOnStack);
                    App.log().debug(this, "MAP URL: %s", mapUrl);

                    // National and Provincial shares use the previous-results base. Every other
                    // election type keeps the LGE base; for example, Ward gives the LGE base
                    // followed by the generated map fragment.
                    switch (criteria.electionType) {
                        case National:
                            shareUrl = PREVIOUS_RESULTS_SHARE_URL;
                            break;
                        case Provincial:
                            shareUrl = PREVIOUS_RESULTS_SHARE_URL;
                            break;
                    }

                    shareUrl += mapUrl;

                    SocialUtils.shareItem(getActivity(), criteria.type.toString() + " Map", shareUrl, "");
                } catch (Exception ex) {
                    Ui.toast("failed to share :(");
                    App.log().error(this, ex);
                }
            }
        });
    }

    /**
     * Order matters here. The adapter and its layouts come first, then the map section, then the
     * tabs with their listener, then buildUi, and finally the first criteriaChanged, which relies
     * on the tabs, the listener and webView all being ready.
     */
    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        adapter = new Adapter();

        // Register all section and item layouts with the adapter
        for (Integer i : DebugUtils.getResources(R.layout.class).keySet()) {
            adapter.registerLayout(i);
        }

        list.setAdapter(adapter);

        // Must exist before the criteriaChanged call below, which calls webView.onCriteriaChanged
        // without a null check.
        webView = createWebViewSection();

        if (searchResultDismiss != null) {
            searchResultDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSearchResultContainer();
                }
            });
        }

        // Must run before criteriaChanged, which passes tabListener to
        // ElectionRulesHelper.updateTabSelectionForElectionType.
        createAndSetupElectionTabArea();

        buildUi(adapter);

        criteriaChanged();
    }

    /**
     * Moves the selection back to prevTab, or to index 0 if none was recorded, then explains why
     * with a toast. For example, LOCAL is showing and DISTRICT is refused: LOCAL is reselected,
     * onTabSelected fires for it and sets criteria.electionType back. The listener had already set
     * the refused type before calling here.
     */
    private void overrideElectionTypeTabSelection(String message) {
        int i = prevTab == null ? 0 :  prevTab.getPosition();
        TabLayout.Tab tab = tabElectionTypes.getTabAt(i);
        if (tab != null) {
            tab.select();
            tabElectionTypes.setScrollPosition(tab.getPosition(), 0, true);

            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tags each tab with its ElectionType so the listener can read it back. National views get
     * NATIONAL and PROVINCIAL; every other parent type gets DISTRICT, LOCAL and WARD.
     */
    private void createAndSetupElectionTabArea() {
        tabElectionTypes.setTabTextColors(Color.WHITE, Color.WHITE);
        tabElectionTypes.setSelectedTabIndicatorColor(Color.BLACK);
        tabElectionTypes.setSelectedTabIndicatorHeight(Units.dp(2));

        if (parentElectionType == ParentElectionType.National) {
            TabLayout.Tab tabNational = tabElectionTypes.newTab().setText("NATIONAL").setTag(ElectionType.National);
            TabLayout.Tab tabProvincial = tabElectionTypes.newTab().setText("PROVINCIAL").setTag(ElectionType.Provincial);

            tabElectionTypes.addTab(tabNational);
            tabElectionTypes.addTab(tabProvincial);
        } else {
            TabLayout.Tab tabDistrict = tabElectionTypes.newTab().setText("DISTRICT").setTag(ElectionType.District);
            TabLayout.Tab tabLocal = tabElectionTypes.newTab().setText("LOCAL").setTag(ElectionType.Municipality);
            TabLayout.Tab tabWard = tabElectionTypes.newTab().setText("WARD").setTag(ElectionType.Ward);

            tabElectionTypes.addTab(tabDistrict);
            tabElectionTypes.addTab(tabLocal);
            tabElectionTypes.addTab(tabWard);
        }

        // Applies a tab choice to criteria. Choosing the type already in force skips the rules and
        // only refreshes. A refused choice returns after overrideElectionTypeTabSelection. A
        // choice that needs a shallower level returns after goBack, which refreshes only when the
        // stack is non-empty.
        this.tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ElectionType electionType = (ElectionType) tab.getTag();

                App.log().debug(TAG, "ElectionType currently is " + criteria.electionType);
                App.log().debug(TAG, "ElectionType selected is " + electionType);

                if (electionType != criteria.electionType) {
                    App.log().debug(TAG, "ElectionType set to " + electionType);
                    criteria.electionType = electionType;

                    // The District tab is refused at District rank or deeper when no district
                    // entry exists to return to.
                    if (ElectionRulesHelper.getZoomRank(criteria.zoom) >= ElectionRulesHelper.getZoomRank(ZoomLevel.District)
                            && !isDistrictOnStack
                            && electionType == ElectionType.District) {
                        overrideElectionTypeTabSelection(getString(R.string.maps_no_dc_for_location_toast));
                        return;
                    }

                    // The Ward tab is refused for a municipality flagged as having no wards.
                    if(criteria.isMunWithNoWards && electionType == ElectionType.Ward) {
                        overrideElectionTypeTabSelection(getString(R.string.maps_no_data_for_location_toast));
                        return;
                    }

                    // Leaving District type while at District zoom, or picking District at
                    // Municipality zoom with no district entry, pops one level instead of
                    // refreshing in place.
                    if (criteria.electionType != ElectionType.District && criteria.zoom == ZoomLevel.District) {
                        goBack();
                        return;
                    } else if (criteria.electionType == ElectionType.District
                            && criteria.zoom == ZoomLevel.Municipality
                            && !isDistrictOnStack) {
                        goBack();
                        return;
                    } else {
                        // The Ward type with the year literal compared here falls back to
                        // DEFAULT_YEAR_LOCAL_ELECTIONS before the refresh.
                        if (criteria.electionType == ElectionType.Ward && criteria.electionYear.equalsIgnoreCase("2000")) {
                            criteria.electionYear = DEFAULT_YEAR_LOCAL_ELECTIONS;
                        }
                    }

                }

                criteriaChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "Tab unselected");
                prevTab = tab;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabElectionTypes.setOnTabSelectedListener(this.tabListener);

    }

    /**
     * Builds the national or local map section and also stores it in webView. Local views copy the
     * lookup data and the no-wards list from the application object; without an activity the
     * section is returned without them.
     */
    protected WebViewSection createWebViewSection() {
        if (parentElectionType == ParentElectionType.National) {
            webView = new NationalElectionWebView(R.layout.stats_mapview);
        } else {
            webView = new LocalElectionWebView(R.layout.stats_mapview);

            FragmentActivity act = getActivity();

            if (act == null) {
                return webView;
            }

            ElectionsApp electionsApp = (ElectionsApp) act.getApplicationContext();
            this.mapLookupData = electionsApp.getMapLookupData();
            this.municipalitiesWithNoWards = electionsApp.getMunicipalitiesWithNoWards();
        }

        return webView;
    }

    /**
     * Central refresh, and final so every path runs the same steps. It syncs the tab selection,
     * banner, map visibility, district fields and the no-wards flag. It then either pops a level
     * (goBack) or silences the adapter, updates subAreaName, fires "<name>.criteriaChange", lets
     * the map and the subclass rebuild, and refreshes the list once from the top.
     */
    protected final void criteriaChanged() {
        ElectionRulesHelper.updateTabSelectionForElectionType(tabElectionTypes, criteria.electionType, tabListener);

        App.log().debug(TAG, "criteriaChanged...");

        // A search result banner belongs to a drilled location, so it is dismissed once the view
        // returns to Country zoom.
        if (isSearchResult && criteria.zoom == ZoomLevel.Country) {
            isSearchResult = false;
            hideSearchResultContainer();
        }

        // Guarded because this can run before afterViewCreated has created the map section, for
        // example from the event listener.
        if (webView != null) {
            webView.showMap(!ElectionRulesHelper.shouldHideMap(criteria, StatsUtils.getLevelForZoom(criteria.zoom), criteria.electionYear));
        }

        // Country and Province views lie above any district, so the district id and name from an
        // earlier drill are dropped.
        if (criteria.zoom == ZoomLevel.Country || criteria.zoom == ZoomLevel.Province) {
            criteria.districtId = null;
            criteria.districtName = null;
        }

        ElectionRulesHelper.updateMunNoWardsFlag(criteria, municipalitiesWithNoWards);

        // A ward view of a municipality without wards cannot be shown. For example, zoom
        // Municipality with the Ward type and isMunWithNoWards true goes back one level instead of
        // rebuilding.
        if (((ElectionRulesHelper.getZoomRank(criteria.zoom) >= ElectionRulesHelper.getZoomRank(ZoomLevel.Municipality) && criteria.electionType == ElectionType.Ward) || criteria.zoom == ZoomLevel.Ward) && criteria.isMunWithNoWards) {
            // If the municipality has no wards then call goBack from here
            goBack();
        } else {
            App.log().debug(this, "criteriaChanged %s %s", criteria.zoom, criteria.electionType);
            // Silencing keeps the section updates below from each notifying the list. The single
            // fireChanged afterwards redraws once.
            adapter.silence(true);
            criteria.subAreaName = StatsUtils.getSubAreaName(criteria.zoom, criteria);
            App.events().trigger(getName() + ".criteriaChange", this);
            webView.onCriteriaChanged();
            onCriteriaChanged();
            adapter.silence(false);
            adapter.fireChanged();
            list.setSelection(0);
        }
    }

    public void drillDown(final ZoomLevel type, final String id, final String name) {
        App.log().debug(TAG, String.format("%s %s %s", type, id, name));

        Ui.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isSearchResult) {
                    hideSearchResultContainer();
                    isSearchResult = false;
                }

                // Leaving a Ward or Municipality view records a ward level on the stack unless the
                // municipality has no wards.
                if (criteria.zoom == ZoomLevel.Ward || criteria.zoom == ZoomLevel.Municipality) {
                    isWardOnStack = !criteria.isMunWithNoWards;
                }

                // The municipality id is tracked only when drilling into a municipality; the
                // visibility callback reads it for deep links.
                if (type == ZoomLevel.Municipality) {
                    criteria.municipalityId = id;
                }

                // VotingDistrict is the deepest level, so drilling from it replaces the current
                // area without pushing.
                if (criteria.zoom != ZoomLevel.VotingDistrict) {
                    // A District-zoom entry is pushed only once. When isDistrictOnStack is already
                    // true, the district level is not stacked again.
                    if (criteria.zoom == ZoomLevel.District && isDistrictOnStack) {
                        //don't add on stack
                        App.log().debug(TAG, "DC-TAG-LOG DC IS ON STACK SO DON'T ADD!" + drillStack.toString());
                    } else if (criteria.zoom == ZoomLevel.District) {
                        App.log().debug(TAG, "DC-TAG-LOG DC ADDED FROM DRILL DOWN" + criteria.toString());
                        App.log().debug(TAG, "DC-TAG-LOG NEW DRILL STACK" + drillStack.toString());
                        isDistrictOnStack = true;
                        drillStack.add(new Criteria(criteria));
                    } else {
                        drillStack.add(new Criteria(criteria));
                    }

                    // The services take a municipality's parent as its province, so a district
                    // passes its own parent (the province) on to its municipalities.
                    if (criteria.zoom != ZoomLevel.District) {
                        criteria.parentAreaId = criteria.areaId;
                    }

                    // For local views below Province without a district entry, asks the local map
                    // section to add the district entry from the district info the page reported.
                    if (StatsUtils.isLocalElection(criteria.electionType) &&
                            criteria.electionType != ElectionType.District &&
                            ElectionRulesHelper.getZoomRank(criteria.zoom) >= ElectionRulesHelper.getZoomRank(ZoomLevel.Province) &&
                            !isDistrictOnStack) {
                        ((LocalElectionWebView) webView).injectDcStackItemIfRequired();
                        App.log().debug(TAG, "criteria added district");
                    }
                }

                // The name is trimmed because it comes from the map page and is shown as a label.
                criteria.areaName = name.trim();
                criteria.areaId = id;

                App.log().debug(TAG, "criteria zoom is now " + type.toString());
                criteria.zoom = type;
                criteriaChanged();
            }
        });
    }

    /**
     * Does nothing on an empty stack, so no refresh happens. Otherwise
     * ElectionRulesHelper.doBackStackWork restores criteria from the stack, and both stack flags
     * are recomputed from what remains before refreshing.
     */
    public void goBack() {
        if (drillStack.size() > 0) {
            ElectionRulesHelper.doBackStackWork(criteria, drillStack);

            isDistrictOnStack = ElectionRulesHelper.isZoomInStack(drillStack, ZoomLevel.District);
            App.log().debug(TAG, "DC-TAG-LOG DC IS DISTRICT ON STACK " + isDistrictOnStack);

            isWardOnStack = ElectionRulesHelper.isZoomInStack(drillStack, ZoomLevel.Ward);
            App.log().debug(TAG, "DC-TAG-LOG IS WARD ON STACK " + isWardOnStack);

            criteriaChanged();
        }

    }

    /**
     * Loads the raw template once into the static mapImageHtml and then reuses it.
     */
    private String getMapImageHtmlTemplate() {
        if (mapImageHtml == null) {
            mapImageHtml = App.raw(R.raw.map_image);
        }
        return mapImageHtml;
    }

    /**
     * List section that hosts the map WebView and is registered with the page as the JavaScript
     * object "App". It turns page callbacks into drillDown calls and color pushes, and keeps the
     * load, color and navigation flags below in step with criteriaChanged.
     */
    public abstract class WebViewSection extends BaseSection {

        @InjectView(R.id.mapView)
        protected WebViewListItem webView;

        @InjectView(R.id.asyncFeedback)
        AsyncFeedbackView feedback;

        @InjectView(R.id.no_map_data)
        protected ImageView noMapDataImage;

        protected View ct;
        @InjectView(R.id.help)
        protected View help;

        @InjectView(R.id.electionDescription)
        protected TextView electionDescription;
        @InjectView(R.id.electionAreaText)
        protected TextView electionAreaText;

        @InjectView(R.id.back_stack_holder)
        protected View backStackSelector;
        @InjectView(R.id.back_home_holder)
        protected View backHomeSelector;
        @InjectView(R.id.nav_back_text)
        protected TextView backStackText;

        /**
         * Colors waiting to be pushed to the page. onCriteriaChanged nulls them, and setColors or
         * the local getMapColors path sends them once the page has asked.
         */
        protected Map<String, MapColor> colors;
        /**
         * Last colors pushed by the base setColors. doMapColorsWork falls back to them when colors
         * is null.
         */
        protected Map<String, MapColor> tempColors;
        protected String url;
        private int layout;
        protected String mapUrl;
        protected int mapWidth;
        protected int mapHeight;
        /**
         * Set by local onNavigate when the page has already moved itself. The next
         * onCriteriaChanged then skips reloading the URL and clears the flag. The back and home
         * controls clear it so their change does reload.
         */
        protected boolean wasNavigate;
        /**
         * Set when the page asks for colors. The base setColors only stores colors while this is
         * false and pushes them once it is true.
         */
        public boolean colorsRequested;
        @InjectView(R.id.map_navigation_container)
        protected View mapNavigationArea;
        /**
         * Set by onMapFailedToLoad; the base setColors pushes nothing while it is true. Criteria
         * changes and navigation reset it.
         */
        protected boolean mapFailed;

        private static final String MAP_IMAGE_URL_BASE = "http://www.news.example";
        /**
         * Base of the static map image used on devices where isMapSupported is false.
         */
        private static final String MAP_IMAGE_URL = MAP_IMAGE_URL_BASE + "/elections/MobileMap.axd?";
        /**
         * Cleared by onPageStarted and set at the end of onPageFinished. The resize script is
         * therefore injected only when onPageFinished fires again without a new onPageStarted in
         * between.
         */
        protected boolean pageLoaded;

        public WebViewSection(int layout, String mapUrl) {
            this.layout = layout;
            this.mapUrl = mapUrl;
        }

        /**
         * Handles a color request from the national page. If nothing is pending it reuses the last
         * pushed colors. It marks the request and hides the spinner at voting-district level, then
         * pushes if colors are available. For example, colors null and tempColors set: tempColors
         * becomes colors and is pushed.
         */
        protected void doMapColorsWork(String level) {
            if (tempColors == null) {
                App.log().debug(this, "tempMapColors null");
            } else {
                colors = colors == null ? tempColors : colors;
                App.log().debug(this, "colors assigned to tempColors");
            }

            colorsRequested = true;

            if (criteria.zoom == ZoomLevel.VotingDistrict && "vd".equalsIgnoreCase(level)) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setState(AsyncFeedbackView.FeedbackState.Hidden);
                    }
                });
            }

            if (colors != null) {
                setColors(colors);
            } else {
                App.log().debug(this, "COLORS - getMapColors Not set... colors == null");
            }
        }

        /**
         * Stores colors while the page has not asked for them. Once it has asked, the request is
         * cleared and, on the UI thread, the map is zoomed out and the colors are serialized with
         * Jackson and passed to the page's setMapColors with a redraw flag. The spinner is then
         * hidden and tempColors keeps the pushed map.
         */
        protected void setColors(final Map<String, MapColor> colors) {
            if (colors == null) {
                App.log().debug(this, "--------------------------" + colors.toString());
                App.log().debug(this, "!!! COLORS SET TO NULL !!!" + colors.toString());
                App.log().debug(this, "--------------------------" + colors.toString());
            }
            App.log().debug(this, "COLORS - enter setColors function " + colors.toString());
            if (!mapFailed) {
                if (!colorsRequested) {
                    this.colors = colors;
                    App.log().debug(this, "COLORS - setting colors " + colors.toString());
                }
                else {
                    colorsRequested = false;
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (colors != null) {
                                App.log().debug(this, "Attempting setColors");
                                try {
                                    App.log().debug(this, "Performing setColors");
                                    tempColors = colors;
                                    colorsRequested = false;
                                    webView.zoomOutFully();
                                    webView.loadUrl(String.format("javascript:void((function(){try{" +
                                            "$24map.redrawMap=true; " +
                                            "window.setMapColors(%s);" +
                                            "}catch(er){console.log('resize err on set color');console.log(er);}" +
                                            "}()))", new ObjectMapper().writeValueAsString(colors)));

                                    setState(AsyncFeedbackView.FeedbackState.Hidden);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * A no-op on devices without map support or when the feedback view is not in the layout.
         * The Empty state gets a "No Map Available" message.
         */
        protected void setState(AsyncFeedbackView.FeedbackState state) {
            if (isMapSupported() && feedback != null) {
                if (state == AsyncFeedbackView.FeedbackState.Empty) {
                    feedback.setState(state, "No Map Available", null);
                } else {
                    feedback.setState(state);
                }
            }
        }

        /**
         * Called by the page. It marks the map failed so the base setColors stops pushing, hides
         * the map, then on the UI thread zooms out and shows the empty state.
         */
        @JavascriptInterface
        public void onMapFailedToLoad() {
            mapFailed = true;
            App.log().debug(this, "onMapFailedToLoad");
            showMap(false);
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.zoomOutFully();
                    setState(AsyncFeedbackView.FeedbackState.Empty);
                }
            });
        }

        /**
         * Called by the page while it loads data. The state change goes through the UI thread and
         * shows the spinner during loading, hidden otherwise.
         */
        @JavascriptInterface
        public void onLoadingChange(final boolean loadingInProgress) {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isMapSupported()) {
                        setState(loadingInProgress ? AsyncFeedbackView.FeedbackState.Loading : AsyncFeedbackView.FeedbackState.Hidden);
                        Log.d(TAG, "ONLOADINGCHANGE " + loadingInProgress);
                    }
                }
            });
        }

        /**
         * The first call inflates and wires the map, since webView stays null until injection.
         * Later calls only refocus, re-push colors and load a URL that arrived before the view
         * existed. The scale maps page width to list width; for example, list 1080 px and mapWidth
         * 360 give scale 3, so mapHeight 270 gives a 810 px view.
         */
        @SuppressLint("SetJavaScriptEnabled")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public View getView(LayoutInflater inflator, int localPos, View recycled, ViewGroup parent) {
            final float listWidth = StatsFragment.this.list.getMeasuredWidth();
            float scale = listWidth / mapWidth;
            App.log().debug(this, "scale:%s", scale);
            App.log().debug(this, "listWidth:%s", listWidth);
            if (webView == null) {
                ct = inflator.inflate(layout, parent, false);
                InjectionUtils.injectClass(this, ct, BaseSection.class);

                setState(AsyncFeedbackView.FeedbackState.Loading);

                // Clears wasNavigate so the criteria restored by goBack reload the map page.
                backStackSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wasNavigate = false;
                        goBack();
                    }
                });

                // Returns to the country view. A new Criteria keeps the result type, election type
                // and year; the area, district and municipality fields go back to their defaults.
                backHomeSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        App.log().debug(TAG, "Go Home.");
                        wasNavigate = false;

                        drillStack.clear();
                        isDistrictOnStack = false;
                        criteria = new Criteria(criteria.type, criteria.electionType, ZoomLevel.Country, criteria.electionYear);
                        criteriaChanged();
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportZoom(true);

                // KitKat and older draw this WebView in software.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                if (isMapSupported()) {
                    
                    webView.getSettings().setBuiltInZoomControls(true);
                    Log.d(TAG, "WE CAN NOW ZOOOOOOOM");
                }
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.getSettings().setDisplayZoomControls(false);
                }

                // Together with wide viewport and overview mode, scale 1 lets the page fit its own
                // width into the view.
                webView.setInitialScale(1);

                // Exposes this section's @JavascriptInterface methods to the map page as "App"
                webView.addJavascriptInterface(this, "App");

                // Delegates console messages to the default handler.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return super.onConsoleMessage(consoleMessage);
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageLoaded = false;
                        App.log().debug(WebViewSection.this, "onPageStarted %s", url);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        App.log().debug(WebViewSection.this, "urlchange %s", url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        super.onPageFinished(view, url);
                        App.log().debug(WebViewSection.this, "onPageFinished %s", url);
                        // Colors are offered again after every page finish, since a reload loses
                        // whatever was drawn.
                        if (colors != null) {
                            setColors(colors);
                        }
                        if (pageLoaded) {
                            webView.loadUrl("javascript:void(function(){" +
                                    "var init;" +
                                    "init = function(){" +
                                    "    if(window['$24map']){ " +
                                    "        console.log('resizeMap init');" +
                                    "        var win = $(window);" +
                                    "        $24map.canvas.changeSize(win.width(), win.height(), false, false);" +
                                    "        var resize = $24map.canvas.changeSize;" +
                                    "        window.resizeMap = function(){" +
                                    "            console.log('resizeMap');" +
                                    "            try{resize.call($24map.canvas,win.width(), win.height(), false, false);}catch(er){console.log('resize');console.log(er)}" +
                                    "        };" +
                                    "        $24map.canvas.changeSize = function(){console.log('changeSize intercepted')};" +
                                    "    }else" +
                                    "    setTimeout(init,50)};" +
                                    "" +
                                    "    init();" +
                                    "}())");
                            App.log().debug(this, "pageLoaded %s", url);
                        }
                        pageLoaded = true;
                    }
                });

                // Only a negative height (match_parent or wrap_content) is replaced by the scaled
                // map height; a fixed height from the layout is kept.
                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                if (lp != null && lp.height < 0) {
                    lp.height = (int) (mapHeight * scale);
                    App.log().debug(this, "setHeight: %s", lp.height);
                    webView.setLayoutParams(lp);
                    if (colors != null) {
                        setColors(colors);
                    }
                }
                // Fills the labels and navigation bar from the current criteria now that the
                // injected views exist.
                onViewCreated(ct);
            }

            webView.requestFocus();
            if (colors != null) {
                setColors(colors);
            }
            // A URL that loadUrl received before the view existed is kept in url and loaded here.
            if (webView.getUrl() == null && url != null) {
                loadUrl(url);
            }

            return ct;
        }

        /**
         * Calls the page's showMap() or hideMap() on the UI thread, and does nothing before the
         * view exists. Hiding also shows the empty state on supported devices.
         */
        public void showMap(final boolean isWithMap) {
            if (webView != null) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isWithMap) {
                            webView.loadUrl("javascript:void(function(){try{ " +
                                    "showMap();" +
                                    "}catch(er){console.log('Error showing map');console.log(er);}  }())");
                        } else {
                            if (isMapSupported()) {
                                setState(AsyncFeedbackView.FeedbackState.Empty);
                            }

                            webView.loadUrl("javascript:void(function(){try{ " +
                                    "hideMap();" +
                                    "}catch(er){console.log('Error hiding map');console.log(er);}  }())");
                        }
                    }
                });
            }
        }

        /**
         * Hides the help control where the map is unsupported, then sets the description, the area
         * label and the navigation bar.
         */
        protected void onViewCreated(View self) {
            if (!isMapSupported()) {
                help.setVisibility(View.GONE);
            }

            setElectionDescriptionText();

            electionAreaText.setText(criteria.areaName);

            updateMapNavigation();
        }

        /**
         * Builds one of four headings from live versus other results and rollup. Rollup wording
         * applies only at Country or Province zoom. For example, live results with rollup at
         * Country give "LIVE: <year> <type> ROLLUP RESULTS FOR".
         */
        private void setElectionDescriptionText() {
            if (criteria.type == StatsType.LiveResults) {
                if (isRollupActive && (criteria.zoom == ZoomLevel.Country || criteria.zoom == ZoomLevel.Province)) {
                    electionDescription.setText(String.format("LIVE: %s %s ROLLUP RESULTS FOR", criteria.electionYear, criteria.electionType.toString()));
                } else {
                    electionDescription.setText(String.format("LIVE: %s %s RESULTS FOR", criteria.electionYear, criteria.electionType.toString()));
                }
            } else {
                if (isRollupActive && (criteria.zoom == ZoomLevel.Country || criteria.zoom == ZoomLevel.Province)) {
                    electionDescription.setText(String.format("%s %s ROLLUP RESULTS FOR", criteria.electionYear, criteria.electionType.toString()));
                } else {
                    electionDescription.setText(String.format("%s %s RESULTS FOR", criteria.electionYear, criteria.electionType.toString()));
                }
            }
        }

        /**
         * Increased on every criteria change and appended by loadUrl, so each change produces a
         * URL the WebView has not loaded.
         */
        int criteriaChangeId = 0;

        /**
         * Resets per-criteria color and failure state and zooms out. Only for Local parents, and
         * only when the change did not come from the page's own navigation, does it rebuild and
         * load the URL. The national subclass reloads after calling this.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onCriteriaChanged() {
            criteriaChangeId++;

            App.log().debug(this, "Setting colors to null");
            colors = null;
            tempColors = null;

            mapFailed = false;

            
            if (webView != null) {
                webView.zoomOutFully();
            }

            if (!wasNavigate) {
                App.log().debug(this, "Setting colors to null");
                pageLoaded = false;
                // Updates the map on criteria change.
                if (parentElectionType == ParentElectionType.Local) {
                    createAndLoadUrl();
                }

            } else {
                wasNavigate = false;
            }

            App.log().debug(this, "onCriteriaChanged");

            updateMapNavigation();
        }

        abstract void createAndLoadUrl();

        /**
         * Help shows only at the top level on supported devices, and the back bar only when the
         * stack is non-empty. The back label normally names the top stack entry. In the skip cases
         * it names the entry below, because goBack's helper passes over that level; these cases
         * rely on the stack holding at least two entries.
         */
        private void updateMapNavigation() {

            if (mapNavigationArea != null) {


                help.setVisibility(drillStack.size() == 0 && isMapSupported() ? View.VISIBLE : View.GONE);

                mapNavigationArea.setVisibility(drillStack.size() > 0 ? View.VISIBLE : View.GONE);

                setElectionDescriptionText();

                if (drillStack.size() > 0) {

                    // For example, with three entries, a non-District type at Municipality zoom
                    // with a district entry makes the label come from index 1 instead of index 2.
                    boolean shouldSkipInStack = (criteria.zoom == ZoomLevel.VotingDistrict && criteria.isMunWithNoWards && isWardOnStack) ||
                            (criteria.electionType != ElectionType.District && criteria.zoom == ZoomLevel.Municipality && isDistrictOnStack);

                    if (shouldSkipInStack) {
                        App.log().debug(TAG, "STACKSKIP Should skip in stack = true");
                        backStackText.setText(drillStack.get(drillStack.size() - 2).areaName);
                        electionAreaText.setText(getElectionAreaTextForZoomLevel(criteria.areaName));
                    } else {
                        App.log().debug(TAG, "STACKSKIP Should skip in stack = false");
                        backStackText.setText(drillStack.get(drillStack.size() - 1).areaName);
                        electionAreaText.setText(getElectionAreaTextForZoomLevel(criteria.areaName));
                    }
                } else {
                    electionAreaText.setText(criteria.areaName);
                }
            }
        }

        /**
         * Adds the level word from string resources. For example, Municipality "Alpha" gives
         * "Alpha" followed by the local-municipality string, and Ward "12" gives the ward string
         * followed by "12". Other zooms return the name as is.
         */
        private String getElectionAreaTextForZoomLevel(String currentAreaName) {

            String electionAreaText = currentAreaName;

            if (criteria.zoom == ZoomLevel.Municipality) {

                electionAreaText = String.format("%s %s", currentAreaName, StatsFragment.this.getString(R.string.local_municipality));
            } else if (criteria.zoom == ZoomLevel.Ward) {

                electionAreaText = String.format("%s %s", StatsFragment.this.getString(R.string.ward), currentAreaName);
            } else if (criteria.zoom == ZoomLevel.VotingDistrict) {

                electionAreaText = String.format("%s %s", currentAreaName, StatsFragment.this.getString(R.string.voting_district));
            }

            return electionAreaText;
        }

        /**
         * Replaces any criteriaId suffix with the current one; for example, "...&criteriaId=3"
         * with id 4 becomes "...&criteriaId=4". It loads only when the URL differs from the page's
         * current one. When the URL is unchanged or the view is missing, it keeps the URL in url
         * for getView.
         */
        public void loadUrl(String url) {
            App.log().debug(this, "LOADING URL %s", url);

            // We need to ensure that each URL is unique otherwise the map will continue to use the old bounds etc instead of the newly calculated ones.
            if (url != null) {
                if (url.contains("criteriaId")) {
                    url = url.substring(0, url.indexOf("&criteriaId"));
                }
                url += "&criteriaId=" + criteriaChangeId;
            }

            App.log().debug(this, "loadUrl - old url: %s", webView == null ? "webview is null..." : webView.getUrl());
            App.log().debug(this, "loadUrl - new url: %s", url);
            if (webView != null && (webView.getUrl() == null || !webView.getUrl().equals(url))) {

                // Without map support, the part after '#' is reused as the query of the static
                // image URL, with map and election appended, and placed into the template's {URL}
                // slot. A URL with no '#', a leading '#' or a trailing '#' is not loaded.
                if (!isMapSupported()) {
                    int index = url.indexOf("#") + 1;
                    if (index <= 1 || index >= url.length()) {
                        App.log().debug(this, "loadUrl - failed - map not supported - invalid url");
                    } else {
                        url = MAP_IMAGE_URL + url.substring(index) + "&map=" + criteria.type.mapName() + "&election=" + criteria.electionType.name();
                        App.log().debug(this, "loadUrl -rewriten - " + url);
                        String html = getMapImageHtmlTemplate().replace("{URL}", url);
                        webView.loadDataWithBaseURL(MAP_IMAGE_URL_BASE, html, "text/html", "UTF-8", null);
                    }
                } else {
                    App.log().debug(this, "load url: %s", url);

                    if (webView.getUrl() != null) {
                        webView.zoomOutFully();
                    }

                    // Before the new URL loads, the current page gets a chance to resize through
                    // resizeMap if the init script installed it.
                    webView.loadUrl("javascript:void(function(){   try{ if(window['resizeMap']) resizeMap();}catch(er){console.log('resize err on load');console.log(er);}  }())");
                    webView.loadUrl(url);
                }
            } else {
                App.log().debug(this, "loadUrl - failed");
                this.url = url;
            }
        }

        /**
         * The interactive map needs Honeycomb or later. Older devices get the static image and no
         * feedback states.
         */
        public boolean isMapSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        /**
         * The section always uses the single map layout, whatever the position.
         */
        @Override
        public int[] getLayoutTypes() {
            return new int[]{R.layout.stats_mapview};
        }

        @Override
        public int getLayoutType(int v) {
            return R.layout.stats_mapview;
        }

        @Override
        protected View createView(LayoutInflater inflator, ViewGroup group) {
            return webView;
        }

    }

    /**
     * Screen width in dp, with 600 as the fallback for older versions or a failed reflective call.
     * For example, 1080 raw pixels at density 3 give 360. From Jelly Bean MR1 the real size
     * includes system decorations.
     */
    @SuppressWarnings("deprecation")
    public int getWidth() {
        int width = 600;
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(outMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            width = Math.round(outPoint.x / outMetrics.density);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point outPoint = new Point();
            try {
                // used when sdk_version <= 16
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                outPoint.x = (Integer) getRawWidth.invoke(display);
                width = Math.round(outPoint.x / outMetrics.density);
            } catch (Throwable ignored) {
            }
        }
        return width;
    }


    /**
     * Local-election map. Its size is derived from the screen, the page asks it for lookup data
     * and colors, and the page's navigation and district reports are forwarded into criteria and
     * the drill stack.
     */
    public class LocalElectionWebView extends WebViewSection {

        /**
         * The slots after '#' are filled by ElectionRulesHelper.generateLgeElectionUrl in
         * createAndLoadUrl.
         */
        private static final String MAP_URL = "http://scripts.example/apps/elections-lge/index.html?v=6#" +
                "map=%s&rollup=%s&election=%s&year=%s&level=%s&provid=%s&dcmunid=%s&munid=%s&ward=%s&vd=%s";

        /**
         * Allows a single lookup-data fetch per setup round. onCriteriaChanged clears it again
         * when the data is still missing.
         */
        private boolean hasAttemptedMapDataLookupCall;
        /**
         * Allows one color push per criteria change. onCriteriaChanged resets it.
         */
        protected boolean hasLoadedColors;

        /**
         * Collapses the display rotation to 0 for 0 and 180 degrees and 1 for 90, 270 or any other
         * value.
         */
        public int getRotation(Context context) {
            final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
            int ret = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    ret = 0;
                    break;
                case Surface.ROTATION_90:
                    ret = 1;
                    break;
                case Surface.ROTATION_180:
                    ret = 0;
                    break;
                case Surface.ROTATION_270:
                default:
                    ret = 1;
                    break;
            }

            return ret;
        }

        /**
         * The map is screen-width wide and three quarters as tall, and 15% taller when getRotation
         * returns 1. For example, 360 dp gives 270, and then 270 * 1.15 = 310.5, which the
         * compound assignment truncates to 310.
         */
        public LocalElectionWebView(int layout) {
            super(layout, MAP_URL);

            mapWidth = StatsFragment.this.getWidth();

            int orientation = getRotation(StatsFragment.this.getContext());
            App.log().debug(this, "Orientation: %s", orientation);
            mapHeight = mapWidth * 3 / 4;
            if(orientation == 1){
                mapHeight *= 1.15;
            }
            App.log().debug(this, "map width:%s", mapWidth);
            App.log().debug(this, "map height:%s", mapHeight);
        }

        /**
         * Called by the page when it is ready for setup. Missing lookup data is fetched once,
         * asynchronously. A non-empty result is stored and re-enters this method, which then
         * initialises; an error initialises without data, which shows the no-data image.
         */
        @JavascriptInterface
        public void onSetupMap() {

            App.log().debug(this, "Setting up map callback");
            App.log().debug(this, "Injecting map lookup data", mapLookupData);

            if (mapLookupData == null && !hasAttemptedMapDataLookupCall) {
                App.log().debug(TAG, "Map lookup data is null...we'll try fetch it once more...");
                hasAttemptedMapDataLookupCall = true;
                ElectionsService.instance().getMapLookupData(new Callback<String>() {
                    @Override
                    public void onResult(String data) {
                        if (StringUtils.isNotEmpty(data)) {
                            App.log().debug(TAG, "LGE map lookup data successfully retrieved.");
                            mapLookupData = data;
                            onSetupMap();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        App.log().debug(TAG, "Unsuccessful LGE map lookup data retrieval.");
                        doMapInitialisation();
                    }
                });
            } else {
                doMapInitialisation();
            }
        }

        /**
         * Runs on the UI thread. Without lookup data it hides the spinner and shows the no-data
         * image. With data, the raw string is placed directly into the initMap call, so it must be
         * a valid JavaScript value.
         */
        private void doMapInitialisation() {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mapLookupData == null) {
                            setState(AsyncFeedbackView.FeedbackState.Hidden);
                            noMapDataImage.setVisibility(View.VISIBLE);
                        } else {
                            App.log().debug(TAG, mapLookupData);

                            // injecting the map lookup data into the web view so
                            // the map will know the areas loaded into the app
                            webView.loadUrl(String.format("javascript:void((function(){" +
                                    "try{" +
                                    "initMap(%s);" +
                                    "}catch(er){console.log('Failed to inject map data for initialisation');console.log(er);}" +
                                    "}()))", mapLookupData));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }


        /**
         * Read by the page to size its canvas to the derived map size.
         */
        @JavascriptInterface
        public int getMapWidth() {
            App.log().debug(this, "getMapWidth MW:%s", mapWidth);
            return mapWidth;
        }

        @JavascriptInterface
        public int getMapHeight() {
            App.log().debug(this, "getMapHeightMH:%s", mapHeight);
            return mapHeight;
        }

        /**
         * The page asks for colors. The request is recorded, and colors go out now only if they
         * are present and colorsDataLoaded is true; otherwise a later setColors call with both in
         * place sends them.
         */
        @JavascriptInterface
        public void getMapColors(String year, String level, String provinceId, String districtId,
                                 String municipalityId, String wardId, String vdId, String munWithNoWards) {

            App.log().debug(this, "getMapColors: %s %s %s %s %s %s %s %s %s", year, level, provinceId, municipalityId, districtId, municipalityId, wardId, vdId, munWithNoWards);
            colorsRequested = true;
            if (colors != null && colorsDataLoaded) {
                App.log().debug(TAG, "colors not null %s", colors);
                setColors(colors);
            } else {
                App.log().debug(TAG, "colors is null / data hasn't loaded");
            }
        }

        /**
         * The page reports the district containing the current area. Non-empty values update
         * criteria, with the district-municipality word added to the name, and then a district
         * stack entry is ensured.
         */
        @JavascriptInterface
        public void setDcInfo(String dcId, String dcName) {
            App.log().debug(TAG, "dcId is %s", dcId);
            App.log().debug(TAG, "dcName is %s", dcName);

            if (StringUtils.isNotEmpty(dcId)) {
                criteria.districtId = dcId;
            }

            if (StringUtils.isNotEmpty(dcName)) {
                criteria.districtName = String.format("%s %s", dcName, StatsFragment.this.getString(R.string.district_municipality));
            }

            App.log().debug(TAG, "criteria setDcInfoCalled");

            injectDcStackItemIfRequired();
        }

        /**
         * Adds the district entry at most once while isDistrictOnStack is false. The helper's
         * return value becomes the new flag.
         */
        private void injectDcStackItemIfRequired() {
            if (!isDistrictOnStack) {
                isDistrictOnStack = ElectionRulesHelper.injectDcStackItem(criteria, drillStack);
                App.log().debug(TAG, "criteria district added from injectDcStackItemIfRequired");
                App.log().debug(TAG, "DC-TAG-LOG ADDED FROM INJECT METHOD");
                App.log().debug(TAG, "DC-TAG-LOG NEW DRILL STACK" + drillStack.toString());
            }
        }

        /**
         * Replaces the base behaviour. Colors are always stored, and they are pushed only when the
         * view exists, colors are present, the page has asked and colorsDataLoaded is true.
         * hasLoadedColors limits this to one push per criteria change. There is no zoom-out or
         * mapFailed check here, unlike the base version.
         */
        @Override
        protected void setColors(final Map<String, MapColor> colors) {
            try {
                this.colors = colors;
                if (webView != null && colors != null && colorsRequested && colorsDataLoaded) {
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (hasLoadedColors) {
                                    return;
                                } else {
                                    hasLoadedColors = true;
                                }
                                colorsRequested = false;
                                App.log().debug(TAG, "Now Setting colors");
                                webView.loadUrl(String.format("javascript:void((function(){" +
                                        "try{window.setMapColors(%s);}catch(er){console.log('resize err on set color');console.log(er);}" +
                                        "}()))", new ObjectMapper().writeValueAsString(colors)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            setState(AsyncFeedbackView.FeedbackState.Hidden);
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called by the page after it navigates itself. It drops pending colors and sets
         * wasNavigate so the resulting criteriaChanged does not reload the page. A district id
         * from the page fills an empty one with "..." as a placeholder name.
         * ElectionRulesHelper.drillDown then maps the lowercased level onto criteria and the
         * stack.
         */
        @JavascriptInterface
        public void onNavigate(String year, String level, String name, String provinceId, String districtId, String municipalityId, String wardId, String vdId, String munWithNoWards) throws InterruptedException {
            colors = null;
            colorsRequested = false;
            colorsDataLoaded = false;

            // Take the district from the map when the criteria doesn't have one yet
            if (StringUtils.isEmpty(criteria.districtId) && StringUtils.isNotEmpty(districtId)) {
                criteria.districtId = districtId;
                criteria.districtName = "...";
            }

            String levelNew = "";
            if (StringUtils.isNotEmpty(level)) {
                levelNew = level.toLowerCase();
            }

            mapFailed = false;
            wasNavigate = true;
            showMap(!ElectionRulesHelper.shouldHideMap(criteria, level, year));

            App.log().debug(this, "onNavigate: %s %s %s %s %s %s", year, levelNew, name, provinceId, districtId, municipalityId, wardId, vdId);

            ElectionRulesHelper.drillDown(StatsFragment.this, criteria, levelNew, name, provinceId, districtId, municipalityId, wardId, vdId);
        }

        /**
         * Also resets the one-push guard. If an earlier lookup attempt left no data, the attempt
         * flag is cleared and setup runs again, except after the page's own navigation.
         * localYear2000Button is disabled for the Ward type and enabled otherwise.
         */
        @Override
        public void onCriteriaChanged() {
            super.onCriteriaChanged();

            hasLoadedColors = false;

            // mapLookupData may still be null, so retry fetching it
            if (!wasNavigate && mapLookupData == null && hasAttemptedMapDataLookupCall) {
                hasAttemptedMapDataLookupCall = false;
                onSetupMap();
            }

            if (localYear2000Button != null) {
                if (criteria.electionType == ElectionType.Ward) {
                    localYear2000Button.setEnabled(false);
                } else {
                    localYear2000Button.setEnabled(true);
                }
                localYear2000Button.invalidate();
            }
        }

        /**
         * Either hides the map for combinations the rules exclude, or shows it and loads a URL
         * built from criteria, stack and flags.
         */
        @Override
        protected void createAndLoadUrl() {
            if (ElectionRulesHelper.shouldHideMap(criteria, StatsUtils.getLevelForZoom(criteria.zoom), criteria.electionYear)) {
                showMap(false);
                return;
            } else {
                showMap(true);
                url = ElectionRulesHelper.generateLgeElectionUrl(mapUrl, criteria, drillStack, isRollupActive, isDistrictOnStack, isWardOnStack);
                App.log().debug(TAG, "loading url %s", url);
                loadUrl(url);
            }
        }
    }

    /**
     * National map with a fixed 600 x 450 page size. It reloads on every criteria change and
     * builds its URL from the zoom level and drill stack.
     */
    public class NationalElectionWebView extends WebViewSection {
        /**
         * Slots in order: year, level, province id, municipality id, voting district id.
         */
        private static final String MAP_URL = "http://scripts.example/apps/electionsv2/index.html?app=true#year=%s&level=%s&provid=%s&munid=%s&vd=%s";
        private int MAP_HEIGHT = 450;
        private int MAP_WIDTH = 600;

        public NationalElectionWebView(int layout) {
            super(layout, MAP_URL);
            this.mapHeight = MAP_HEIGHT;
            this.mapWidth = MAP_WIDTH;
        }

        @JavascriptInterface
        public int getMapWidth() {
            App.log().debug(this, "getMapWidth MW:%s", MAP_WIDTH);
            return MAP_WIDTH;
        }

        @JavascriptInterface
        public int getMapHeight() {
            App.log().debug(this, "getMapHeightMH:%s", MAP_HEIGHT);
            return MAP_HEIGHT;
        }

        /**
         * Maps the page's level to a drill. "prov" goes to Country with an empty id, "mun" goes to
         * Province with provId, "vd" without a vdid goes to Municipality with munId, and anything
         * else goes to VotingDistrict with vdid. For example, level "MUN", provId "P3" and
         * subLevel "North" give drillDown(Province, "P3", "North").
         */
        @JavascriptInterface
        public void onNavigate(String superLevel, String level, String subLevel, String provId, String munId, String vdid) throws InterruptedException {
            String levelNew = "";

            if (StringUtils.isNotEmpty(level)) {
                levelNew = level.toLowerCase();
            }

            mapFailed = false;
            App.log().debug(this, "onNavigate: %s %s %s %s %s %s", superLevel, levelNew, subLevel, provId, munId, vdid);

            if (levelNew.equals("prov")) {
                drillDown(ZoomLevel.Country, "", subLevel);
            } else if (levelNew.equals("mun")) {
                drillDown(ZoomLevel.Province, provId, subLevel);
            } else if (levelNew.equals("vd") && StringUtils.isEmpty(vdid)) {
                drillDown(ZoomLevel.Municipality, munId, subLevel);
            } else {
                drillDown(ZoomLevel.VotingDistrict, vdid, subLevel);
            }
        }

        /**
         * Only the level reaches doMapColorsWork, where it controls hiding the spinner at
         * voting-district level.
         */
        @JavascriptInterface
        public void getMapColors(String resultYear, String level, String provinceId, String municipalityId, String districtId) {
            App.log().debug(this, "getMapColors: %s %s %s %s %s", resultYear, level, provinceId, municipalityId, districtId);
            doMapColorsWork(level);
        }

        /**
         * Always rebuilds the URL, since the base class reloads only for Local parents.
         */
        @Override
        public void onCriteriaChanged() {
            super.onCriteriaChanged();
            createAndLoadUrl();
        }

        /**
         * Provinces come from stack entries because each one holds the parent area's id. For
         * example, at VotingDistrict with stack [country, province P, municipality M], provId is P
         * from size-2 and munId is M from size-1. Zooms not listed leave every id and the level
         * empty.
         */
        @Override
        protected void createAndLoadUrl() {
            String level = "";
            String provId = "";
            String munId = "";
            String vd = "";

            switch (criteria.zoom) {
                case Country:
                    level = "prov";
                    break;
                case Province:
                    level = "mun";
                    provId = criteria.areaId;
                    break;
                case Municipality:
                    provId = drillStack.get(drillStack.size() - 1).areaId;
                    munId = criteria.areaId;
                    level = "vd";
                    break;
                case VotingDistrict:
                    provId = drillStack.get(drillStack.size() - 2).areaId;
                    munId = drillStack.get(drillStack.size() - 1).areaId;
                    level = "vd";
                    vd = criteria.areaId;
                    break;
            }
            url = String.format(mapUrl, criteria.electionYear, level, provId, munId, vd);
            loadUrl(url);
        }
    }

    /**
     * Action-bar spinner listing the same election types as the tabs, with the result type as
     * subtitle.
     */
    public class TitleSpinnerAdapter extends DataSourceAdapter<ElectionType> {

        // Populates the spinner with the election types available for the parent election type.
        public TitleSpinnerAdapter() {
            super(StatsFragment.this.getActivity());
            if (parentElectionType == ParentElectionType.National) {
                getDataSource().update(ElectionType.National, ElectionType.Provincial);
            } else {
                getDataSource().update(ElectionType.District, ElectionType.Municipality, ElectionType.Ward);
            }
        }

        /**
         * Inflates a new row on every call, ignoring convertView; getView below reuses one when
         * given.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflate(R.layout.stats_actionbar_title);
            App.log().debug("Spinner", "Getting dropdownview for index " + position);

            new ViewBinder(convertView).text(R.id.title, getDataSource().get(position).toString())
                    .text(R.id.subtitle, criteria.type.toString());
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflate(R.layout.stats_actionbar_title);
            }
            App.log().debug("Spinner", "Getting view for index " + position);

            new ViewBinder(convertView).text(R.id.title, getDataSource().get(position).toString())
                    .text(R.id.subtitle, criteria.type.toString());
            return convertView;
        }
    }

    /**
     * Written before the first-time dialog is shown, so the dialog appears only once.
     */
    public void setHasViewedStatsFragment() {
        App.prefs().set(HAS_VIEWED_STATS_FRAGMENT_PREFERENCE, true);
    }

    public boolean hasViewedStatsFragment() {
        return App.prefs().get(HAS_VIEWED_STATS_FRAGMENT_PREFERENCE, false);
    }

    /**
     * Called in onCreate after any deep-link setup, so it can keep or replace the criteria built
     * from the bundle.
     */
    public abstract Criteria createCriteria();

    /**
     * Receives the adapter after every layout is registered and before the first criteriaChanged.
     */
    public abstract void buildUi(StatsFragment.Adapter adapter);

    /**
     * Section adapter whose header layouts stay pinned at the top of the PinnedSectionListView.
     */
    public class Adapter extends SectionAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        public Adapter() {
            super(StatsFragment.this.getActivity());
        }

        private ArrayList<Integer> headerIds = new ArrayList<>();

        /**
         * The header list is built on first use, when the layouts registered in afterViewCreated
         * already have view-type indexes. The pinned set is these six layouts.
         */
        @Override
        public boolean isItemViewTypePinned(int i) {

            if (headerIds.size() == 0) {
                headerIds.add(viewTypeIndex.get(R.layout.stats_title_large));
                headerIds.add(viewTypeIndex.get(R.layout.stats_party_results_header));
                headerIds.add(viewTypeIndex.get(R.layout.stats_section_header));
                headerIds.add(viewTypeIndex.get(R.layout.stats_local_party_results_header));
                headerIds.add(viewTypeIndex.get(R.layout.stats_section_header_local));
                headerIds.add(viewTypeIndex.get(R.layout.stats_local_major_metro_results_header));
            }

            return headerIds.contains(i);
        }

    }

    /**
     * Ties action-bar visibility to the owner's lifecycle: visible changes pass through, resume
     * shows it only for the current route, and pause hides it.
     */
    public class CustomActionbar {
        private UiLifecycleController owner;

        public CustomActionbar(UiLifecycleController owner) {
            this.owner = owner;
            owner.addLifecycleListener(new SimpleLifecycle() {
                @Override
                public void onVisibilityChanged(UiLifecycleController container, boolean visible) {
                    super.onVisibilityChanged(container, visible);
                    App.log().debug(TAG, "ACTIONBAR Visibility " + visible + " for " + container.toString());
                    toggleActionbar(visible);
                }

                // Shows the bar only if the navigation controller's current route equals
                // getRouteValue, so a resumed fragment that is not on top does not take over the
                // action bar.
                @Override
                public void onResume(UiLifecycleController container) {
                    App.log().debug(TAG, "ACTIONBAR onResume for " + container.toString());

                    //Check if Map fragment being interacted with
                    Context ctx = StatsFragment.this.getContext();
                    if (ctx != null) {
                        NavigationController navigationController = NavigationController.from(StatsFragment.this.getContext());
                        NavLocation currentRoute = navigationController.currentRoute();

                        if (currentRoute != null) {

                            String curRoute = currentRoute.route.getRoute();

                            if (getRouteValue().equals(curRoute)) {

                                toggleActionbar(true);
                                App.log().debug(TAG, "ACTIONBAR onResume TOGGLE TRUE for " + container.toString() + "is currentView visible " + navigationController.currentView().isVisible());

                            }
                        }
                    }
                    onStart(container);

                }

                @Override
                public void onPause(UiLifecycleController container) {
                    App.log().debug(TAG, "ACTIONBAR onPause for " + container.toString());
                    toggleActionbar(false);
                    super.onPause(container);
                }
            });

        }

        /**
         * Does nothing here; MapActionbar supplies the real show and hide.
         */
        public void toggleActionbar(boolean visible) {

        }

    }

    public class MapActionbar extends CustomActionbar {

        private TitleSpinnerAdapter titleSpinnerAdapter;

        public MapActionbar(UiLifecycleController owner) {
            super(owner);
        }

        /**
         * Showing inflates a fresh custom view each time, wires it through initActionBar and shows
         * the home, up and custom areas. Hiding switches back to the title display, keeping the
         * title the action bar already has.
         */
        public void toggleActionbar(boolean visible) {
            App.log().debug(TAG, "toggleActionbar " + visible);
            ActionBar ab = ((com.miritix.app.Activity) getActivity()).getSupportActionBar();

            if (ab != null) {
                if (visible) {

                    App.log().debug(TAG, "toggleActionbar doing show work " + visible);
                    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.stats_actionbar, null);
                    initActionBar(view);

                    ab.setCustomView(view);
                } else {
                    CharSequence title = "";
                    FragmentActivity act = getActivity();
                    if (act != null) {

                        ActionBar sab = ((com.miritix.app.Activity) act).getSupportActionBar();
                        if (sab != null) {
                            title = sab.getTitle();
                        }
                    }
                    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                    ab.setTitle(title);
                }
            }
        }
    }

    /**
     * Route base for stats screens. It lets back press pop the drill stack, drops the deep-link
     * key on leaving, and reapplies a deep link when the fragment is reused.
     */
    public static abstract class StatsRoute extends BaseRoute implements NavigateBackInterceptor {
        @Override
        public void activate(Fragment frag, Bundle args, NavigationController navigationController) {
            super.activate(frag, args, navigationController);
        }

        /**
         * Removing the key means a return to this fragment uses its current criteria rather than
         * the old deep link.
         */
        @Override
        public boolean beforeLeave(NavigationController navigationController, Fragment frag, Route next, boolean backNavigation) {
            Fragment fragment = navigationController.currentView();
            if (fragment instanceof StatsFragment) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.remove(BUNDLE_CRITERIA);
                }
            }
            return super.beforeLeave(navigationController, frag, next, backNavigation);
        }

        /**
         * While the current stats fragment has drill entries, back pops one level and consumes the
         * press. On an empty stack, normal navigation proceeds.
         */
        @Override
        public boolean interceptBack(NavigationController navigationController) {
            Log.d(TAG, "OnBackPressed...");
            if (navigationController.currentView() instanceof StatsFragment) {

                StatsFragment frag = (StatsFragment) navigationController.currentView();

                if (frag.drillStack != null && frag.drillStack.size() > 0) {
                    frag.goBack();
                    return true;
                }

            }
            return false;
        }

        /**
         * A reused fragment does not go through onCreate, so the deep link is applied here from
         * the builder's bundle. The isDeepLink flag it sets makes the next onResume refresh.
         */
        @Override
        public void onReuseView(Fragment frag, Bundle args) {
            super.onReuseView(frag, args);
            App.log().debug("DEEPLINK TAG", "StatsFragment onReuseView");

            if (frag instanceof StatsFragment) {

                BaseBuilder baseBuilder = frag.getArgs();

                if (baseBuilder != null) {

                    Bundle bundle = baseBuilder.bundle();

                    if (bundle != null) {


                        //Set now deep link criteria
                        StatsFragment statsFragment = (StatsFragment) frag;
                        statsFragment.setUpLiveTickerFromBundle(bundle);
                    }
                }

            }
        }
    }

}
