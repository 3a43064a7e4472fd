/*
 * Shows one article in a WebView, rendered from a template, and routes the page's links, windows
 * and fullscreen video back into native screens. The article comes from the fragment args or is
 * fetched from the CMS by id. It then goes to applyTemplate, which builds template variables and
 * runs the template manager on a pool thread. On success it loads either a redirect URL or the
 * generated HTML under AppDomain; on failure it loads one of the local asset error pages, which
 * can call retry() back through a JavaScript interface. WebClient and WebChrome share the
 * fragment's fields (article, customView, loadingView, webView), and async callbacks check hasView
 * before touching views. New windows are served by launching TempBrowser and receiving its WebView
 * over the event bus, keyed by a random request id; SyncCb and ResourceCb let a caller block on a
 * callback and wrap its result as a WebResourceResponse.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.errors.OfflineError;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.miritix.ui.WebBrowser;
import com.miritix.web.WebViewLifecycleAdapter;
import com.taldato.articletemplates.ArticleTemplateManager;
import com.taldato.articletemplates.TemplateResult;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.UUID;

import retrofit.RetrofitError;

@Layout(name = "article_webview")
public class ArticleTemplateView extends Fragment {

    // Hosts the WebView that is handed over to a window opened by the article page.
    public static class TempBrowser extends WebBrowser {
        /**
         * Keeps the request id in the fragment args bundle, so the launched TempBrowser knows
         * which event name to answer.
         */
        public static class Builder extends WebBrowser.Builder {

            private final static String KEY_REQUEST_ID = "requestId";

            public Builder() {

            }

            /**
             * Wraps an existing args bundle, so values written by requestId(String) can be read
             * back with requestId().
             */
            public Builder(Bundle bundle) {
                super(bundle);
            }

            public String requestId() {
                return getString(KEY_REQUEST_ID);
            }

            /**
             * Returns this so the call can be chained before bundle().
             */
            public Builder requestId(String id) {
                bundle.putString(KEY_REQUEST_ID, id);
                return this;
            }

        }

        /**
         * Becomes true once the opener has taken this WebView; showError reads it to decide
         * whether to replace the content.
         */
        boolean receivedTransfer = false;
        /**
         * Registered under EVENT_TRANSFER_COMPLETED(requestId), the event the opener's
         * transferListener triggers after sending this WebView to the waiting window.
         */
        private EventBus.Listener transferCompletedHandler = new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                receivedTransfer = true;
            }
        };

        /**
         * Runs 2000 ms after onStart. If no completion event has arrived by then, it fills the
         * WebView with an inline error page. In either case it then unregisters the listener, so a
         * later completion no longer changes the flag.
         */
        private Runnable showError = new Runnable() {
            @Override
            public void run() {
                if(!receivedTransfer) {
                    webView.loadDataWithBaseURL("http://local.app", "<html><body><h1>An error occured please try again</h1></body></html>", "text/html", "utf-8", null);
                }
                App.events().un(EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            }
        };

        /**
         * The completion listener is registered before the request event is triggered, so a
         * completion raised while the trigger is being handled is not missed. The trigger hands
         * this fragment's WebView to the listener that onCreateWindow registered under the same
         * request id.
         */
        @Override
        public void onStart() {
            super.onStart();
            App.events().on(EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            Ui.runLater(showError, 2000);
            App.events().trigger(args().requestId(), getWebView());
        }

        @Override
        public TempBrowser.Builder args() {
            return (TempBrowser.Builder)super.args();
        }

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }
    }

    /**
     * Built from the class's string form, which is "class " followed by the fully qualified name,
     * plus a fixed suffix.
     */
    public static String EVENT_REQUEST_TRANSFER = String.valueOf(ArticleTemplateView.class)+".request_transfer";
    /**
     * Gives each window request its own completion channel; for request id "abc" the name ends in
     * ".transfer_completed.abc".
     */
    public static String EVENT_TRANSFER_COMPLETED(String requestEvent){
        return String.valueOf(ArticleTemplateView.class)+".transfer_completed."+requestEvent;
    }
    /**
     * Base URL for the template HTML passed to loadDataWithBaseURL, so relative references in the
     * article page resolve against it.
     */
    public static final String AppDomain = "http://local.app/";
    /**
     * Keys for the category values that populateTemplateArgs puts into the template variables.
     */
    public static final String ArticleArgsCategoryColour = "categoryColour";
    public static final String ArticleArgsCategoryName = "categoryName";

    /**
     * The article currently shown; it stays null until setArticle runs, and the menu and error
     * analytics check for that.
     */
    Article article;
    @InjectView(name = "bottomAd")
    View bottomAd;
    @InjectView(name = "customViewContainer")
    ViewGroup customViewContainer;

    @InjectView(name = "loading")
    View loadingView;

    /**
     * True from afterViewCreated until onDestroyView; async success and failure callbacks check it
     * before touching the views.
     */
    boolean hasView = false;
    /**
     * Set on the first successful entry into loadArticle and never cleared, so later onStart calls
     * do not reload; reloads go through reloadPage or refreshLiveUpdateArticle instead.
     */
    boolean loaded = false;
    @InjectView(name = "webview")
    WebView webView;
    /**
     * Non-null only while a fullscreen view from the page (such as video) is shown in place of the
     * WebView.
     */
    View customView;

    private WebClient webClient;
    private WebChrome webChrome;

    /**
     * Decides which URL loads stay in the WebView and which open the external browser, and maps
     * page actions (comments, keywords, gallery, linked articles) to native screens.
     */
    class WebClient extends ArticleTemplateWebClient{

        private boolean loadingFinished;
        /**
         * A URL request that arrives while the current page is still loading is marked as a
         * redirect, so it stays in the WebView.
         */
        private boolean redirect;
        /**
         * Off until a page has finished loading without a redirect; it is then enabled only when
         * the article is not shown stand-alone.
         */
        private boolean useBrowserForExternalUrls;

        public WebClient(){
            super(getActivity());
        }

        @Override
        public void openComments(String objectId) {
            Analytics.trackEvent("articles", "viewComments", article.getTitle());
            new FragmentViewActivity.Builder()
                    .setFragmentClass(ArticleComments.class)
                    .setLayout(R.layout.activity_limited_width)
                    .setTitle(article.getTitle())
                    .setArgs(new ArticleComments.Builder().setArticle(article).bundle())
                    .start(getActivity());
        }

        /**
         * Trace: once the article page has finished and external URLs are enabled, a tap on an
         * https link other than the article's own URL has redirect false. It is opened in the
         * browser, and returning true cancels the WebView load. A request during loading sets
         * redirect instead and falls through to the superclass.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            App.log().debug(ArticleTemplateView.this, "shouldOverrideUrlLoading url: %s", url);
            if (!loadingFinished) {
                redirect = true;
            }
            App.log().debug(this, "shouldOverrideUrlLoading: %s, loadingFinished:%s, redirect:%s", url, loadingFinished, redirect);

            // startsWith("http") matches both http and https; the article's own URL is excluded so
            // reloading it stays in the WebView.
            if(useBrowserForExternalUrls && url.startsWith("http") && !redirect && !url.equalsIgnoreCase(getArticle().getArticleURL())) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CmsApp.instance().openBrowser(url, getActivity());
                    }
                });
                loadingFinished = false;
                return true;
            } else {

                // The superclass decides both the return value and the flag: when it handles the
                // URL itself, loadingFinished stays false.
                boolean overridden = super.shouldOverrideUrlLoading(view, url);
                loadingFinished = !overridden;
                return overridden;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            App.log().debug(this, "onPageStarted - %s", url);
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is hidden on every finish, including the intermediate finishes of a
            // redirect chain.
            Ui.hide(loadingView);
            App.log().debug(this, "onPageFinished - %s", url);
            // Only a finish with no redirect seen during the load completes it. A finish that
            // follows a redirect just clears the flag, so the next finish can complete.
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
                useBrowserForExternalUrls = !args().isStandAlone();
                App.log().debug(this, "pageFinished Loading - useBrowserForExternalUrls:%s", useBrowserForExternalUrls);
            } else {
                redirect = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void refreshLiveUpdateArticle(String articleId) {
            App.log().debug(this, "refreshLiveUpdateArticle: loading from server");
            loadArticleFromServer(articleId);
        }

        @Override
        public void openKeyword(String keyword, String group) {
            try {
                new FragmentViewActivity.Builder()
                        .setTitle(keyword.toUpperCase())
                        .setLayout(R.layout.activity_limited_width)
                        .setFragmentClass(KeywordSettings.instance().listingViewClass())
                        .setArgs(KeywordSettings.instance().listingViewArgs(group, keyword, article))
                        .start(getActivity());
            }catch(Exception e){
                App.log().error(this, e);
            }
        }

        @Override
        public void openGallery(String articleId) {
            try{

                new FragmentViewActivity.Builder()
                        .setTitle(article.getTitle())
                        .setFragmentClass(GalleryView.class)
                        .setArgs(new GalleryView.Builder().setArticle(article).bundle())
                        .start(getActivity());

            }catch (Exception e){
                App.log().error(this, e);
            }
        }

        @Override
        public void openArticle(String articleId) {
            try{
                Ui.show(loadingView);
                Cms.instance().articleService().getArticle(articleId, new Callback<Article>() {
                    @Override
                    public void onResult(Article article) {

                        String logo = "logo";
                        try{
                            // Any failure in this lookup chain, such as an unresolved category,
                            // leaves the default "logo".
                            logo = CmsApp.config().category(args().getCategoryId()).getSection().getLogo();
                        }catch(Exception e){

                        }
                        new FragmentViewActivity.Builder().setIcon(logo).setFragmentClass(ArticleViewManager.getArticleViewClass()).setArgs(
                                new ArticleViewManager.Builder().setArticle(article).setStandAlone(true).usePageTemplate(args().usePageTemplate()).bundle()).start(getActivity());
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable error) {
                        App.log().error(ArticleTemplateView.this, error);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }catch(Exception e){
                App.log().error(this, e);
            }
        }
    }

    class WebChrome extends WebChromeClient {

        private View videoProgressView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private EventBus.Listener<WebView> transferListener;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Console output from the page goes to the app log; returning true marks the message
            // as handled.
            App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(), consoleMessage.message());
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // The requested orientation is ignored; both variants share one path.
            this.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view at a time: a second request is dismissed at once through its
            // own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;

            // The WebView is hidden and the container shown, so the custom view takes over the
            // article area.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request and reused for later videos.
            if (videoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                videoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Returns early when nothing is shown, so a second call (for example from onStop after
            // the page already closed it) does nothing.
            if (customView == null) {
                return;
            }

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(customView);
            // Tells the WebView its custom view is gone; clearing customView afterwards makes
            // inCustomView return false again.
            customViewCallback.onCustomViewHidden();

            customView = null;

        }

        /**
         * Handles a page's request for a new window by launching TempBrowser and waiting for it to
         * send its WebView under a fresh request id. That WebView is put into the transport
         * message and sent to the WebView that asked. Returning true tells the WebView the window
         * is being created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {

            // A random id per request keeps concurrent window requests from sharing an event name.
            final String requestId = UUID.randomUUID().toString();
            transferListener = new EventBus.Listener<WebView>() {
                @Override
                public void onEvent(String event, WebView data) {
                    App.log().debug(ArticleTemplateView.class, "webview received");
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(data);
                    resultMsg.sendToTarget();
                    // Unregistered after the first delivery, so one request binds exactly one
                    // WebView; the completion event then stops TempBrowser's error timer from
                    // showing its error page.
                    App.events().un(requestId, this);
                    App.events().trigger(EVENT_TRANSFER_COMPLETED(requestId), "");
                }
            };
            App.events().on(requestId, transferListener);
            new FragmentViewActivity.Builder().setFragmentClass(TempBrowser.class).setArgs(new TempBrowser.Builder().requestId(requestId).bundle()).start(getActivity());
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so onCreateOptionsMenu can add the article menu once the
        // article is known.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        // Set before any load starts, so async results arriving later will use the views.
        hasView = true;
        // The bottom ad zone uses the ad URL from the fragment args; bottomAd is injected by now.
        addLifecycleListener(new AdLifecycle().addZone(bottomAd, args().adUrl()));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        // Together with automatic window opening, this routes page-opened windows to
        // WebChrome.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport is used only on non-phone devices.
        if (!CmsApp.config().isPhone()) {
            webSettings.setUseWideViewPort(true);
        }

        // File URLs stay loadable, while scripts on file URLs get no access to other files or to
        // other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        // The stored setting is a constant name; valueOf throws IllegalArgumentException when it
        // matches no ArticleFontSize constant.
        CollectionSettings.ArticleFontSize fontSize = CollectionSettings.ArticleFontSize.valueOf(CollectionSettings.articleFontSize());
        // From API 14 the enum's value is used as a text zoom percentage. Older versions map only
        // Smaller, Normal and Larger to TextSize; any other constant keeps the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(fontSize.getValue());
        else {

            switch (fontSize){
                case Smaller:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case Normal:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case Larger:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                default:
                    break;
            }

        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With no cache, every load of the article or a redirect URL is fetched again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Both clients are created only here, so webChrome is null before afterViewCreated, and
        // hideCustomView depends on it.
        webView.setWebChromeClient(webChrome = new WebChrome());
        webView.setWebViewClient(webClient = new WebClient());

        // Images are blocked in the page when the showImages setting is off.
        webClient.setBlockImages(!CollectionSettings.showImages());

        // Registers the WebView with an adapter that is added as a lifecycle listener of this
        // fragment.
        addLifecycleListener(new WebViewLifecycleAdapter(webView));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are initialised on every start, but loadArticle itself does nothing after the
        // first successful entry.
        CollectionSettings.init();
        loadArticle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves fullscreen mode when the fragment stops, restoring the WebView.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        webChrome.onHideCustomView();
    }

    /**
     * Picks the article source: with no article in args but a non-empty id, it fetches by id;
     * otherwise it uses the args article as given. Exceptions are logged, not rethrown.
     */
    private void loadArticle(){

        App.log().debug(this, "loadArticle ");
        try {
            // webView is null until the views are injected, in which case loaded stays false and a
            // later onStart retries.
            if (!loaded && webView != null) {
                loaded = true;
                if (args().getArticle() == null && StringUtils.isNotEmpty(args().articleId())) {
                    loadArticleFromServer(args().articleId());
                } else {
                    setArticle(args().getArticle());
                    applyTemplate(args().getArticle());
                }
            }
        }catch (Exception e){
            App.log().error(this, e);
        }
    }

    /**
     * Fetches by id; success sets the article and renders it, and failure shows an error page.
     * Both paths skip view work once the view is destroyed.
     */
    private void loadArticleFromServer(String articleId) {

        try {
            Cms.instance().articleService().getArticle(articleId, new Ui.Callback<Article>(getActivity()) {
                @Override
                public void success(Article article) {
                    if (hasView) {
                        setArticle(article);
                        applyTemplate(article);
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(final Throwable error) {
                    App.log().error(ArticleTemplateView.this, error);
                    if (hasView) {
                        loadingView.setVisibility(View.GONE);
                        // WebView calls must run on the UI thread, so the error page is posted
                        // there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadErrorMessage(error);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so callbacks arriving from here on skip all view work.
        hasView = false;
        super.onDestroyView();
    }

    /**
     * Chooses an asset page by error kind. Timeouts, direct or wrapped in a RetrofitError, go to
     * timeout.html. Either OfflineError type, or an unknown host (direct or wrapped), goes to
     * offline.html. Anything else goes to error.html. Example: a RetrofitError caused by
     * UnknownHostException gives the label "Offline".
     */
    private void loadErrorMessage(Throwable error) {
        // This fragment is exposed to the error pages as ArticleWebViewClient, so they can call
        // retry(); applyTemplate removes it again before the article loads.
        webView.addJavascriptInterface(this, "ArticleWebViewClient");
        String errorLabel;
        // Because && binds tighter than ||, a RetrofitError counts here only when its cause is the
        // timeout.
        if(error instanceof SocketTimeoutException || error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException) {
            App.log().debug(this, "onError - timeout");
            webView.loadUrl("file:///android_asset/timeout.html");
            errorLabel = "Timeout";
        } else if(error instanceof OfflineError || error instanceof com.miritix.rest.OfflineError || error instanceof UnknownHostException  || error instanceof RetrofitError && error.getCause() instanceof UnknownHostException) {
            App.log().debug(this, "onError - offline");
            webView.loadUrl("file:///android_asset/offline.html");
            errorLabel = "Offline";
        }else {
            App.log().error(this, error);
            webView.loadUrl("file:///android_asset/error.html");
            errorLabel = "Error";
        }
        // The article is not set yet when loading it from the server failed.
        Analytics.trackEvent("error", errorLabel, getArticle() != null ? getArticle().getTitle() : args().articleId());
    }

    @JavascriptInterface
    public void retry(){
        App.log().debug(this, "reloadPage -js");
        reloadPage();
    }

    /**
     * Renders on a pool thread. It builds the variables, asks the template manager for a result,
     * and on success loads a REDIRECT result as a URL and any other type as HTML under AppDomain.
     * Failure hides the spinner and posts the error page.
     */
    public void applyTemplate(final Article article) {
        ThreadPoolManager.exec(new Runnable() {
            @Override
            public void run() {
                final long time = System.currentTimeMillis();
                HashMap<String, Object> vars = populateTemplateArgs(article, null);
                ArticleTemplateManager.getHtmlForArticle(article, new Ui.Callback<TemplateResult>(getActivity()) {
                    @Override
                    public void success(TemplateResult result) {
                        if (hasView) {
                            // Logged as whole seconds and remaining milliseconds; 1234 ms shows as
                            // "1.234 s".
                            long diff = System.currentTimeMillis() - time;
                            App.log().debug(ArticleTemplateView.this, "Apply template time: %s.%s s  (type: %s)", diff / 1000, diff % 1000, result.getType().name());
                            webClient.useBrowserForExternalUrls = false;
                            // Only the local error pages may call retry(); the article's page
                            // and what it loads do not get this fragment.
                            webView.removeJavascriptInterface("ArticleWebViewClient");
                            if (result.getType() == TemplateResult.Type.REDIRECT) {
                                webView.loadUrl(result.getValue());
                            } else {
                                webView.loadDataWithBaseURL(AppDomain, result.getValue(), "text/html", "UTF-8", null);
                            }
                            webClient.useBrowserForExternalUrls = true;
                        }
                    }

                    @Override
                    public void failure(final Throwable error) {
                        App.log().error(ArticleTemplateView.this, error);
                        if (hasView) {
                            loadingView.setVisibility(View.GONE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadErrorMessage(error);
                                }
                            });
                        }
                    }
                }, vars);
            }
        });

    }

    /**
     * Fills the given map, or a new one when null, from the article's category breadcrumb. When no
     * category resolves, nothing is added. A category without a section gets the colour "#FFFFFF";
     * otherwise the section's colour is used along with the category name.
     */
    protected HashMap<String, Object> populateTemplateArgs(Article article, HashMap<String, Object> vars) {

        if (vars == null) {
            vars = new HashMap<String, Object>();
        }
        CmsCategory cat = ArticleUtils.getCategory(article.getCategoryBreadCrumb());

        String color;
        if(cat == null || cat.getSection() == null){
            color = "#FFFFFF";
        }else {
            color = cat.getSection().getColor();
        }

        if(cat == null){
            App.log().debug(this, "failed to resolve article category: %s", article.getCategoryBreadCrumb());
        }else{
            vars.put(ArticleArgsCategoryName, cat.getName());
            vars.put(ArticleArgsCategoryColour, color);
        }
        return vars;
    }

    /**
     * Always reloads from the server: it prefers the id in args, falls back to the id of the args
     * article, and does nothing when neither is present.
     */
    public void reloadPage() {
        App.log().debug(this, "reloadPage ");
        if (StringUtils.isNotEmpty(args().articleId())) {
            loadArticleFromServer(args().articleId());
        } else if (args().getArticle() != null) {
            loadArticleFromServer(args().getArticle().getArticleId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built only once an article is known; setArticle invalidates the menu, so it
        // is rebuilt after an async load.
        if(getArticle() != null) {
            App.log().debug(this, "building article menu for %s", getArticle().getArticleId());
            new ArticleMenuBuilder(getArticle(), getActivity(), this)
                    .comments(args().commentsEnabled())
                    .share(args().shareEnabled()).favourites(args().favouritesEnabled()).build(menu);
        }
    }

    public Article getArticle() {
        return article;
    }

    /**
     * Needs an attached activity, since it invalidates the activity's options menu before firing
     * the show event.
     */
    public void setArticle(Article article) {
        this.article = article;
        getActivity().supportInvalidateOptionsMenu();
        fireOnShowEvent();
    }

    @Override
    public Class<?> getBuilderClass() {
        // Args are read as ArticleViewManager.Builder, matching the cast in args().
        return ArticleViewManager.Builder.class;
    }

    @Override
    public ArticleViewManager.Builder args() {
        return (ArticleViewManager.Builder) super.args();
    }


    // Callback that lets a caller block until a result or an error has arrived.
    public static abstract class SyncCb<T> implements Callback<T> {

        /**
         * Set before the subclass hook runs, so it is already valid when waitForResponse returns.
         */
        private boolean success;
        public boolean isSuccess() {
            return success;
        }

        boolean isWaiting = false;
        /**
         * Guarded by lock; the waiting loop checks it, so a callback that completes before the
         * wait starts lets the waiter return at once.
         */
        boolean hasExecuted = false;

        /**
         * Blocks the calling thread until onResult or onError has finished, looping to survive
         * spurious wakeups. When interrupted, it prints the trace and returns even though no
         * result may have arrived.
         */
        public void waitForResponse(){

            synchronized (lock) {
                try {
                    isWaiting = true;
                    while (!hasExecuted) lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Created with the object, so every callback and waiter synchronises on the same monitor.
         */
        Object lock = new Object();

        @Override
        public final void onResult(T result) {
            success = true;
            onResultSync(result);
            try {
                synchronized (lock){
                    hasExecuted = true;
                    lock.notify();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public final void onError(Throwable error) {
            success = false;
            onErrorSync(error);
            try {
                synchronized (lock){
                    hasExecuted = true;
                    lock.notify();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public abstract void onResultSync(T result);

        public abstract void onErrorSync(Throwable error);
    }

    /**
     * Uses SyncCb as a raw type, so results arrive as Object. A caller waits on it, then reads
     * resource, which is null until a callback has run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ResourceCb extends SyncCb{

        public WebResourceResponse resource = null;

        @Override
        public void onResultSync(Object result) {
            try {
                // The result is serialised to a string and served as UTF-8 JSON bytes; UTF-8 is
                // available on every Java platform.
                resource = new WebResourceResponse("application/json", "utf-8",
                        new ByteArrayInputStream(App.serialize(result).getBytes("utf-8")));
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorSync(Throwable error) {
            // A null error is not logged; the following getMessage call then throws, the catch
            // prints it, and resource stays null, as it also does when the message is null.
            if(error != null){
                App.log().error(ResourceCb.class, error);
            }
            try {
                resource = new WebResourceResponse("application/json", "utf-8",
                    new ByteArrayInputStream(error.getMessage().getBytes("utf-8")));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
