/*
 * Drives MainActivity, and the FragmentViewActivity screens it opens, under Robolectric with
 * StubBackend running. The tests cover home blocks, paging and refresh of the news list and
 * article grid, the article pager and reader web view, cell and ViewBinder binding, settings and
 * the feedback mail, ad slots, an empty gallery, overlapping home refreshes and the countdown.
 * start launches the app and keeps its controller, and close tears that activity down after every
 * test. until is the common wait: it advances the main looper clock in 50 ms steps until a
 * condition holds, failing after 20 seconds. opened, open and frag turn the last started intent
 * into a set-up FragmentViewActivity and wait for its fragment tagged articleViewPager.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.ads.AdBinder;

import app.Callback;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import app.EventBus;
import app.data.ListDataSource;

import com.miritix.app.App;
import com.miritix.cms.ArticleService;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.ui.AsyncFeedbackView.FeedbackState;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.articles.ArticleGridAdapter;
import com.miritix.ui.articles.ArticleSelectedModel;
import com.miritix.ui.articles.ArticleTemplateView;
import com.miritix.ui.articles.ArticleTemplateWebClient;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.articles.ArticleViewPager;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.taldato.articletemplates.TemplateResult;
import com.taldato.articletemplates.mustache.MustacheTemplateManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import za.co.minotia.config.ElectionNewsCategory;
import za.co.minotia.stub.StubBackend;

/** The home screen, election news with the reader, settings and the sponsor and ad slots. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * Set by start and used by close, so every test must call start or close fails on null.
     */
    ActivityController<MainActivity> ctl;

    MainActivity start() {
        return (ctl = StartApp.launch(new Intent(Intent.ACTION_MAIN))).get();
    }

    @After
    public void close() {
        // Pause, stop and destroy, in lifecycle order, so no activity from one test stays running
        // into the next.
        ctl.pause().stop().destroy();
    }

    /**
     * The condition is checked before each step, so a condition that already holds returns at
     * once. idleFor moves the looper's clock by 50 ms, running delayed posts as well. The 20 ms
     * sleep gives background threads time, and the label tells a timeout what it waited for.
     */
    static void until(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Simple class names let the block order be compared with a plain string list.
     */
    static List<String> names(List<Section> l) {
        List<String> out = new ArrayList<>();
        for (Section s : l)
            out.add(s.getClass().getSimpleName());
        return out;
    }

    /** Starts the FragmentViewActivity the last tap asked for and returns its fragment. */
    static Fragment opened(android.app.Activity from) throws Exception {
        // The shadow records started intents, so this is the one the preceding tap asked for.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", i);
        final FragmentViewActivity a = Robolectric.buildActivity(FragmentViewActivity.class, i).setup().get();
        // The fragment may not be added yet when setup returns, so its tag is polled.
        until("fragment", () -> a.getSupportFragmentManager().findFragmentByTag("articleViewPager") != null);
        return a.getSupportFragmentManager().findFragmentByTag("articleViewPager");
    }

    static String html(ArticleTemplateView v) throws Exception {
        // The shadow records the last loadDataWithBaseURL call, and its data is the HTML handed to
        // the web view. Waiting for it therefore waits for the template to finish.
        final android.webkit.WebView web = (android.webkit.WebView) v.getView().findViewById(R.id.webview);
        until("article html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void homeShowsTheComponentBlocksInOrderAndOpensTheLatestNews() throws Exception {
        MainActivity a = start();
        LiveHomeScreen home = (LiveHomeScreen) NavigationController.from(a).currentView();
        final SectionAdapter ad = (SectionAdapter) home.list.getAdapter();
        // 15 blocks: SponsoredSection first and ViewPaddSection last, the six content blocks
        // between them, and a SpaceSection after each of the first seven.
        until("home blocks", () -> ad.size() == 15);
        assertEquals(Arrays.asList("SponsoredSection", "SpaceSection", "LiveBarComponent", "SpaceSection", "LiveNewsUpdateBlock",
                "SpaceSection", "CountdownBlock", "SpaceSection", "UgcSection", "SpaceSection", "ElectionsUpdatesBlock", "SpaceSection",
                "NewsFromTheQueuesBlock", "SpaceSection", "ViewPaddSection"), names(ad.getDataSource().data()));

        // the call to action is the last one not yet done, and it is shown and clickable
        View ugc = LayoutInflater.from(a).inflate(R.layout.livehome_ugc, null);
        // Index 8 in the order above is UgcSection; bind fills a freshly inflated row as the list
        // would.
        ad.getDataSource().get(8).bind(0, ugc);
        assertEquals("How long is your queue?", ((TextView) ugc.findViewById(R.id.cta)).getText().toString());
        assertTrue(ugc.findViewById(R.id.cta).hasOnClickListeners());

        // the live bar row goes to the live results
        View bar = LayoutInflater.from(a).inflate(R.layout.livehome_liveresultsbar, null);
        // Index 2 is LiveBarComponent, and clicking its row must navigate to the liveresults
        // route.
        ad.getDataSource().get(2).bind(0, bar);
        bar.performClick();
        assertEquals("liveresults", NavigationController.from(a).currentRoute().route.getRoute());

        // the latest news row opens the reader on the newest election article
        View news = LayoutInflater.from(a).inflate(R.layout.livehome_liveupdates, null);
        // Index 4 is LiveNewsUpdateBlock.
        ad.getDataSource().get(4).bind(0, news);
        assertEquals("PARTIES MAKE FINAL PUSH BEFORE VOTING DAY", ((TextView) news.findViewById(R.id.title)).getText().toString());
        news.performClick();
        final ArticleViewPager pager = (ArticleViewPager) opened(a);
        until("reader page", () -> pager.getChildFragmentManager().getFragments().size() > 0);
        // the first page, shown without a swipe, still counts as selected
        until("first article selected", () -> new ArticleViewPager.Builder(pager.getArguments()).getSelected() != null);
        // The first child fragment is the reader for the page shown first.
        assertTrue(html((ArticleTemplateView) pager.getChildFragmentManager().getFragments().get(0)).contains("Parties make final push"));
    }

    @Test
    public void electionNewsPagesRefreshesWithoutDuplicatesAndReadsAnArticle() throws Exception {
        MainActivity a = start();
        assertTrue(NavigationController.from(a).navigateTo("election_news", null));
        final ElectionNewsCategory news = (ElectionNewsCategory) NavigationController.from(a).currentView();
        // Pages hold 10, and the second load brings the list to 13. refresh must drop back to the
        // first page's 10 and reset the page number. Paging again must give 13, not 16, so
        // refreshed articles are not appended twice.
        until("page 1", () -> news.getDataSource().size() == 10);
        news.loadArticles();
        until("page 2", () -> news.getDataSource().size() == 13);
        news.refresh();
        until("refreshed", () -> news.getDataSource().size() == 10 && news.getCurrentPage() == 1);
        news.loadArticles();
        until("page 2 again", () -> news.getDataSource().size() == 13);

        // Index 1 is used so the reader must open on the clicked article, not simply on the first.
        news.onArticleClick(news.getDataSource().get(1));
        ArticleViewPager pager = (ArticleViewPager) opened(a);
        // The interstitial's close is only visible as its log line naming the news ad unit, so
        // that line is what the test waits for.
        until("interstitial shown", () -> ShadowLog.getLogsForTag("InterstitialAds").stream().anyMatch(l -> "interstitial closed /elections/app/news".equals(l.msg)));
        until("reader page", () -> pager.getChildFragmentManager().getFragments().size() > 0);
        ArticleTemplateView reader = null;
        // The pager may hold several neighbouring pages, so the reader is found by article id
        // rather than by position.
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (((ArticleTemplateView) f).args().getArticle().getArticleId().equals(news.getDataSource().get(1).getArticleId()))
                reader = (ArticleTemplateView) f;
        String page = html(reader);
        assertTrue(page, page.contains(news.getDataSource().get(1).getTitle()));
        // The HTML must carry an absolute image URL and a path containing /articles/.
        assertTrue(page, page.contains("<img src=\"http"));
        assertTrue(page, page.contains("/articles/"));

        // settled twice on the last article before the next page is in: each article once
        ViewPager pages = (ViewPager) pager.getView().findViewById(com.miritix.ui.R.id.pager);
        // Item 12 is the last of the 13 articles loaded.
        pages.setCurrentItem(12);
        // Both idle calls come before settle runs any load, so a second request for the next page
        // must not add the same articles again.
        pager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        pager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        StartApp.settle(pager.getActivity());
        assertEquals(13, pages.getAdapter().getCount());

        // left for another screen, the news is kept hidden; shown again on back, it loads its banner
        assertTrue(NavigationController.from(a).navigateTo("where_to_vote", null));
        a.onBackPressed();
        StartApp.settle(a);
        assertSame(news, NavigationController.from(a).currentView());
        // The bottom ad container's first child is the ad view, and its unit must be the news
        // slot.
        assertEquals("/elections/app/news", ((PublisherAdView) ((android.view.ViewGroup) news.getView().findViewById(com.miritix.ui.R.id.bottomAd)).getChildAt(0)).getAdUnitId());
    }

    /** Starts what the builder opens and returns its activity's controller. */
    static ActivityController<FragmentViewActivity> open(MainActivity a, FragmentViewActivity.Builder b) {
        // b.start records the intent on the MainActivity's shadow; it is then built and set up as
        // a real activity.
        b.start(a);
        return Robolectric.buildActivity(FragmentViewActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    static Fragment frag(ActivityController<FragmentViewActivity> c) throws Exception {
        // Polled for the same reason as in opened: the fragment may arrive after setup.
        until("fragment", () -> c.get().getSupportFragmentManager().findFragmentByTag("articleViewPager") != null);
        return c.get().getSupportFragmentManager().findFragmentByTag("articleViewPager");
    }

    @Test
    public void articleGridPagesRefreshesAndReloadsWhenTurned() throws Exception {
        MainActivity a = start();
        ActivityController<FragmentViewActivity> c = open(a, new FragmentViewActivity.Builder().setFragmentClass(ArticleGrid.class)
                .setArgs(new ArticleGrid.Builder().setCategory("election_news").bundle()));
        final ArticleGrid grid = (ArticleGrid) frag(c);
        until("page 1", () -> grid.getDataSource().size() == 10);
        grid.loadArticles();
        until("page 2, the last", () -> grid.getDataSource().size() == 13);
        grid.refresh();
        until("refreshed", () -> grid.getDataSource().size() == 10 && grid.getCurrentPage() == 1);
        grid.loadArticles();
        until("page 2 again", () -> grid.getDataSource().size() == 13);
        StartApp.settle(c.get());
        assertEquals(13, grid.getDataSource().size());

        // turned on the last page, the new grid holds page 1 again, once
        c.recreate();
        final ArticleGrid turned = (ArticleGrid) frag(c);
        // Waits for at least 10 and then settles before requiring exactly 10. That way a page-2
        // load or a doubled first page after recreate would show up in the count.
        until("reloaded", () -> turned.getDataSource().size() >= 10);
        StartApp.settle(c.get());
        assertEquals(10, turned.getDataSource().size());
        c.pause().stop().destroy();
    }

    @Test
    public void pagerWithoutItsCategoryReportsEachArticleAndStopsAtTheLast() throws Exception {
        MainActivity a = start();
        assertTrue(NavigationController.from(a).navigateTo("election_news", null));
        final ElectionNewsCategory news = (ElectionNewsCategory) NavigationController.from(a).currentView();
        until("page 1", () -> news.getDataSource().size() == 10);
        // A copy of the first three articles, passed to the pager directly rather than loaded by
        // it.
        ArrayList<Article> three = new ArrayList<>(news.getDataSource().data().subList(0, 3));
        final List<Article> shown = new ArrayList<>();
        // Records each article the pager reports; the listener is removed in finally so later
        // tests do not keep appending.
        EventBus.Listener<ArticleSelectedModel> l = (e, d) -> shown.add(d.article);
        App.events().on(ArticleViewPager.ARTICLE_SELECTED, l);
        try {
            // no_such_category leaves the pager no category to page from; the three articles and
            // the selected id travel in its arguments.
            ActivityController<FragmentViewActivity> c = open(a, new FragmentViewActivity.Builder().setFragmentClass(ArticleViewPager.class)
                    .setArgs(new ArticleViewPager.Builder().setCategory("no_such_category").setSelected(three.get(0).getArticleId()).articles(three).bundle()));
            final ArticleViewPager pager = (ArticleViewPager) frag(c);
            until("first article reported", () -> shown.size() == 1);
            assertEquals(three.get(0).getArticleId(), shown.get(0).getArticleId());

            ViewPager pages = (ViewPager) pager.getView().findViewById(com.miritix.ui.R.id.pager);
            pages.setCurrentItem(1);
            // Moving to page 1 reports it at once and also writes its id back into the fragment's
            // arguments.
            assertEquals(2, shown.size());
            assertEquals(three.get(1).getArticleId(), new ArticleViewPager.Builder(pager.getArguments()).getSelected());

            // on the last article there is no category to load more from
            pages.setCurrentItem(2);
            pager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            // Still 3: reaching idle on the last page loads nothing more.
            assertEquals(3, pages.getAdapter().getCount());
            c.pause().stop().destroy();
        } finally {
            App.events().un(ArticleViewPager.ARTICLE_SELECTED, l);
        }
    }

    @Test
    public void readerAfterAnErrorPageKeepsTheRetryHookFromTheArticleAndBlocksRemoteImages() throws Exception {
        MainActivity a = start();
        assertTrue(NavigationController.from(a).navigateTo("election_news", null));
        final ElectionNewsCategory news = (ElectionNewsCategory) NavigationController.from(a).currentView();
        until("page 1", () -> news.getDataSource().size() == 10);
        // no-such-article makes the load fail, so the reader shows the bundled error page.
        ActivityController<FragmentViewActivity> c = open(a, new FragmentViewActivity.Builder().setFragmentClass(ArticleTemplateView.class)
                .setArgs(new ArticleViewManager.Builder().articleId("no-such-article").bundle()));
        ArticleTemplateView reader = (ArticleTemplateView) frag(c);
        final android.webkit.WebView web = (android.webkit.WebView) reader.getView().findViewById(R.id.webview);
        until("error page", () -> "file:///android_asset/error.html".equals(shadowOf(web).getLastLoadedUrl()));
        // The error page is given the ArticleWebViewClient JavaScript interface; applying a real
        // article below removes it.
        assertNotNull(shadowOf(web).getJavascriptInterface("ArticleWebViewClient"));

        reader.applyTemplate(news.getDataSource().get(0));
        assertTrue(html(reader).contains(news.getDataSource().get(0).getTitle()));
        assertNull(shadowOf(web).getJavascriptInterface("ArticleWebViewClient"));

        // with images hidden, an image from any host is answered empty
        ArticleTemplateWebClient client = (ArticleTemplateWebClient) shadowOf(web).getWebViewClient();
        client.setBlockImages(true);
        // Any non-null response means the web view does not fetch the image itself; the host here
        // is the local test address.
        assertNotNull(client.shouldInterceptRequest(web, "http://127.0.0.1:18080/images/1.jpg"));
        c.pause().stop().destroy();
    }

    @Test
    public void gridCellsAndBindersShowWhatTheyAreGiven() throws Exception {
        MainActivity a = start();

        // a recycled cell for an article without an image drops the last one's image
        View cell = LayoutInflater.from(a).inflate(com.miritix.ui.R.layout.article_grid_cell, null);
        ImageView image = (ImageView) cell.findViewById(com.miritix.ui.R.id.articleimage);
        // The red drawable is the image a recycled cell still shows from its previous article.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        Article plain = new Article();
        plain.setTitle("No picture");
        plain.setType(2);
        new ArticleGridAdapter(a, new ListDataSource<Article>()).bindView(0, cell, plain);
        // Binding an article without an image must clear the old drawable.
        assertNull(image.getDrawable());

        // a framework child id is set like any other
        View two = LayoutInflater.from(a).inflate(android.R.layout.simple_list_item_2, null);
        ViewBinder.bind(two).text(android.R.id.text1, "Ward 12");
        assertEquals("Ward 12", ((TextView) two.findViewById(android.R.id.text1)).getText().toString());

        // a new height on a view already laid out shows on the next layout
        FrameLayout box = new FrameLayout(a);
        View bar = new View(a);
        box.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        // Exactly 500 on both axes, so measure and layout give fixed sizes whatever the screen.
        int spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        box.measure(spec, spec);
        box.layout(0, 0, 500, 500);
        // Set after the first layout; the second measure and layout must pick it up, giving 40
        // instead of 100.
        ViewBinder.bind(bar).height(40);
        box.measure(spec, spec);
        box.layout(0, 0, 500, 500);
        assertEquals(40, bar.getHeight());
    }

    @Test
    public void settingsSwitchesFollowAndStoreTheTopicsAndFeedbackWritesAnEmail() throws Exception {
        MainActivity a = start();
        assertTrue(NavigationController.from(a).navigateTo("settings", null));
        SettingsFrag s = (SettingsFrag) NavigationController.from(a).currentView();
        ListView list = s.list;
        // A ListView creates its child rows only when laid out, so measure and layout are forced
        // before its children are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        CompoundButton breaking = null;
        View feedback = null;
        // Rows are found by their text: the checkbox labelled Breaking news and the plain TextView
        // row Send Feedback.
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            if (c.findViewById(R.id.checkbox) != null && "Breaking news".contentEquals(((TextView) c.findViewById(R.id.checkbox)).getText()))
                breaking = (CompoundButton) c.findViewById(R.id.checkbox);
            if (c instanceof TextView && "Send Feedback".contentEquals(((TextView) c).getText()))
                feedback = c;
        }
        assertTrue(breaking.isChecked());
        breaking.performClick();
        // Read with default true, so a missing key fails the check as well as a stored true.
        assertFalse(App.prefs().get("push.settings.breaking", true));
        // Logged before the click so the zipped log attached to the mail must contain this
        // message.
        App.log().error(this, new IllegalStateException("the ballot box jammed"));
        StartApp.forgetFileProviderRoots();
        feedback.performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertTrue(String.valueOf(mail), mail != null && mail.toString().contains("SEND"));

        // the mail carries the zipped log, with the error in it
        android.net.Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", logs.getScheme());
        // The content URI's last path segment names the zip in the cache directory, and its first
        // entry must hold the logged message.
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(new java.io.File(a.getCacheDir(), logs.getLastPathSegment())))) {
            assertNotNull(zip.getNextEntry());
            assertTrue(new java.util.Scanner(zip, "UTF-8").useDelimiter("\\A").next().contains("the ballot box jammed"));
        }
    }

    @Test
    public void sponsorStripOpensItsLinkAndBannersLoadInTheirZones() throws Exception {
        MainActivity a = start();
        final SponsoredSectionView sponsor = new SponsoredSectionView(a);
        // The sponsor name is filled in asynchronously, so it is polled.
        until("sponsor", () -> "Elections 2016".contentEquals(((TextView) sponsor.findViewById(R.id.sponsored_by)).getText()));
        sponsor.getChildAt(0).performClick();
        // The link is started from the application context, so the intent is read from the App's
        // shadow, not the activity's.
        Intent web = shadowOf(App.instance()).getNextStartedActivity();
        assertTrue(String.valueOf(web.getExtras()), web.getBundleExtra(FragmentViewActivity.Builder.KEY_ARGS).toString().contains("elections/info"));

        BottomBannerAd banner = new BottomBannerAd(a);
        banner.loadAd("news");
        // loadAd("news") puts an ad view for the news unit first in the container, while the home
        // footer uses the home unit.
        assertEquals("/elections/app/news", ((PublisherAdView) banner.container.getChildAt(0)).getAdUnitId());
        LiveHomeScreen home = (LiveHomeScreen) NavigationController.from(a).currentView();
        assertEquals("/elections/app/home", ((PublisherAdView) ((android.view.ViewGroup) home.footerAd).getChildAt(0)).getAdUnitId());

        // an ad cell of the news grid: its ad view refreshes, loads again, and stays the cell's one ad
        android.widget.RelativeLayout cell = new android.widget.RelativeLayout(a);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        cell.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -2));
        new AdBinder.Builder().adUnit("news").addSize("320x50").build().bind(new UiContext(), cell, new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        PublisherAdView ad = (PublisherAdView) cell.findViewById(android24.ui.collectionview.R.id.ad);
        // After this second load the cell must still hold exactly one child, with the ad view
        // visible.
        ad.loadAd(new PublisherAdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cell.getChildCount());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    /** A gallery whose media list comes back empty still renders, without a photo. */
    @Test
    public void galleryWithoutMediaItemsStillRenders() throws Exception {
        start();
        // The private _articleService field is swapped by reflection for a service whose gallery
        // call answers synchronously with an empty list. It is reset to null in finally whatever
        // happens.
        java.lang.reflect.Field svc = Cms.class.getDeclaredField("_articleService");
        svc.setAccessible(true);
        svc.set(Cms.instance(), new ArticleService(Cms.instance()) {
            @Override
            public void getMultiMediaItem(String articleId, int page, Callback<EntityList<GalleryItem>> cb) {
                EntityList<GalleryItem> none = new EntityList<>();
                none.setEntities(new ArrayList<>());
                cb.onResult(none);
            }
        });
        Article g = new Article();
        g.setType(20);
        g.setArticleId("g01");
        g.setTitle("In pictures: the campaign trail");
        final List<Object> out = new ArrayList<>();
        try {
            new MustacheTemplateManager().getHtmlForArticle(g, new Callback<TemplateResult>() {
                public void onResult(TemplateResult r) {
                    out.add(r.getValue());
                }

                public void onError(Throwable t) {
                    out.add(t);
                }
            }, null);
        } finally {
            svc.set(Cms.instance(), null);
        }
        // Exactly one callback must arrive, and it must be a result holding the title, not an
        // error.
        assertEquals(1, out.size());
        assertTrue(String.valueOf(out.get(0)), String.valueOf(out.get(0)).contains("In pictures: the campaign trail"));
    }

    /**
     * Counts live threads named countdownblock across the whole JVM.
     */
    static int countdownTimers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("countdownblock".equals(t.getName()) && t.isAlive())
                n++;
        return n;
    }

    @Test
    public void refreshesThatOverlapListEveryBlockAndLeaveNoOldCountdownsOrTickerPages() throws Exception {
        final MainActivity a = start();
        final LiveHomeScreen home = (LiveHomeScreen) NavigationController.from(a).currentView();
        final SectionAdapter ad = (SectionAdapter) home.list.getAdapter();
        until("home blocks", () -> ad.size() == 15);
        // The block names of a full load; every overlapping refresh must end with this same list.
        List<String> blocks = names(ad.getDataSource().data());

        // a refresh while the last one's blocks still load: the list waits for every block of the new one
        for (int i = 0; i < 3; i++) {
            // A section from the current list; it must be gone after the reload, which shows the
            // list was rebuilt.
            final Section news = ad.getDataSource().get(4);
            home.load();
            // Runs main looper tasks one at a time until the first load has loaders in flight, so
            // the second load starts on top of it.
            while (home.loaderCount <= 0) {
                Thread.sleep(2);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            home.load();
            // the list of the second load's own blocks, not one that the first load's finished earlier
            until("reloaded", () -> !ad.getDataSource().data().contains(news)
                    && ad.getDataSource().data().contains(home.sections.get("LiveNewsUpdateBlock")));
            assertEquals(blocks, names(ad.getDataSource().data()));
        }

        // only the countdown on show follows the screen: resumed, no old countdowns start again
        int before = countdownTimers();
        ctl.pause().resume();
        // Pause and resume may start at most one new countdown thread.
        assertTrue(countdownTimers() - before <= 1);

        // the ticker's pages replaced: the old ones leave the pager as it moves on
        final android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(a);
        // Five plain pages, added to the activity's content view so the pager lays them out as
        // children.
        ViewPageAdapter pages = new ViewPageAdapter();
        for (int i = 0; i < 5; i++)
            pages.addView(new TextView(a));
        ((android.view.ViewGroup) a.findViewById(android.R.id.content)).addView(pager, new android.view.ViewGroup.LayoutParams(400, 200));
        pager.setAdapter(pages);
        until("pages", () -> pager.getChildCount() > 0);
        List<View> old = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            old.add(pager.getChildAt(i));
        // Swaps in five new pages. After notify and a jump to the last page, none of the old page
        // views may keep a parent.
        pages.clearDataSet();
        for (int i = 0; i < 5; i++)
            pages.addView(new TextView(a));
        pages.notifyDataSetChanged();
        pager.setCurrentItem(4, false);
        for (View v : old)
            assertEquals(null, v.getParent());
    }

    static ComponentItem item(String name, String text, String p1) {
        // Only name, text and property1 are set; other fields keep their defaults.
        ComponentItem i = new ComponentItem();
        i.name = name;
        i.text = text;
        i.property1 = p1;
        return i;
    }

    @Test
    public void homeRulesUnknownItemsEmptyStateAndCountdown() throws Exception {
        MainActivity a = start();
        LiveHomeScreen home = (LiveHomeScreen) NavigationController.from(a).currentView();
        SimpleSectionDates fmt = new SimpleSectionDates();
        ComponentItem count = item("CountdownBlock", "Countdown", null);
        // One date an hour in the past, and a target 7 days, 3 hours, 5 minutes and 30 seconds
        // ahead. The countdown should show 07, 03 and 05, and the 30 seconds keep minutes at 05
        // while the test runs.
        count.secondLevelItems = (new ArrayList<>(Arrays.asList(item("x", "Past", fmt.at(-3600_000L)), item("y", "Polls open in", fmt.at(7 * 86400_000L + 3 * 3600_000L + 5 * 60_000L + 30_000L)))));

        // an unknown block is skipped and the list is still built, in the component's order
        Component c = new Component();
        c.items = new ArrayList<>(Arrays.asList(item("SomethingNew", "", null), count));
        // onResult is fed a hand-made Component. The unknown item adds nothing, leaving sponsor,
        // countdown and padding with a space after each of the first two.
        home.onResult(c);
        SectionAdapter ad = (SectionAdapter) home.list.getAdapter();
        assertEquals(Arrays.asList("SponsoredSection", "SpaceSection", "CountdownBlock", "SpaceSection", "ViewPaddSection"), names(ad.getDataSource().data()));

        // the countdown counts to the first future date, each part two digits
        View v = LayoutInflater.from(a).inflate(R.layout.livehome_countdown, null);
        ad.getDataSource().get(2).bind(0, v);
        assertEquals("Polls open in", ((TextView) v.findViewById(R.id.title)).getText().toString());
        assertEquals("07", ((TextView) v.findViewById(R.id.days)).getText().toString());
        assertEquals("03", ((TextView) v.findViewById(R.id.hours)).getText().toString());
        assertEquals("05", ((TextView) v.findViewById(R.id.mins)).getText().toString());

        // only blocks that show nothing: the empty state, not the sponsor strip alone
        c.items = new ArrayList<>(Arrays.asList(item("SomethingNew", "", null)));
        // The same Component object is reused with only the unknown item, which must give the
        // empty state.
        home.onResult(c);
        assertEquals(FeedbackState.Empty, home.getAsyncFeedback().getState());
    }

    /** Dates in the CMS's countdown format, relative to now. */
    static class SimpleSectionDates {
        /**
         * hh with a gives a 12-hour clock with AM/PM; Locale.ENGLISH keeps the AM/PM markers
         * English whatever the device locale.
         */
        final SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);

        /**
         * Formats now plus the offset in milliseconds; a negative offset gives a past date.
         */
        String at(long fromNow) {
            return f.format(new Date(System.currentTimeMillis() + fromNow));
        }
    }
}
