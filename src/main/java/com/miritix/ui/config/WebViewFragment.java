/*
 * Shows a web page or an inline HTML string in a WebView, with a progress bar that follows
 * loading. The Builder stores the URL in the fragment's argument bundle, and onStart reads it back
 * and loads it. afterViewCreated installs the WebViewClient and WebChromeClient made by
 * overridable factory methods. When a link is followed, the fragment first tries a native app,
 * then fires EVENT_URL_CHANGE on its EventBus, then lets the nearest parent UrlInterceptor decide
 * before WebView's default handling applies.
 */
package com.miritix.ui.config;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.EventBus;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.WebViewUrlUtils;

@Layout(name = "webbrowser")
public class WebViewFragment extends Fragment {

    public static final String EVENT_URL_CHANGE = "EVENT_URL_CHANGE";

    @InjectView(name = "webview")
    protected WebView webView;
    /**
     * Last progress reported by onProgressChanged, from 0 to 100.
     */
    int loadingProgress;
    @InjectView(name = "loading")
    protected ProgressBar loadingView;
    EventBus events = new EventBus();

    public WebView getWebView() {
        return this.webView;
    }

    public ProgressBar getLoadingView() {
        return loadingView;
    }

    public int getLoadingProgress() {
        return loadingProgress;
    }

    public static class Builder extends Fragment.Builder<WebViewFragment> {

        private static final String KEY_URL = "url";

        public Builder() {
        }

        public Builder(Bundle args) {
            super(args);
        }

        /**
         * Null when no URL was set; onStart still passes it on.
         */
        String url() {
            return bundle.getString(KEY_URL);
        }

        public Builder url(String url) {
            bundle.putString(KEY_URL, url);
            return this;
        }
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.setWebViewClient(createWebViewClient());
        this.webView.setWebChromeClient(createWebChromeClient());

        // Software layers only on API 11 to 18; older versions lack setLayerType, and newer ones
        // keep hardware rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChrome();
    }

    protected WebViewClient createWebViewClient() {
        return new WebClient();
    }


    @Override
    public void onResume() {
        // WebView.onResume exists from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        String url = args().url();
        // Text starting with '<' is taken as markup and rendered directly; anything else, null
        // included, goes to loadUrl.
        if(url != null && url.startsWith("<")){
            this.webView.loadData(url, "text/html", null);
        }
        else this.webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        // WebView.onPause exists from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.onPause();
        }
        super.onPause();
    }

    public EventBus getEvents(){
        return events;
    }

    class WebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            App.log().error(this, "failed to load url: %s error: %s", failingUrl, description);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            App.log().debug(this, "shouldInterceptRequest url: %s", url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a URL that was handed to a native app.
            if(WebViewUrlUtils.forwardToNativeApp(url, view.getContext())) return true;
            // The fragment hook can claim the URL; otherwise the default decision applies.
            return WebViewFragment.this.shouldOverrideUrlLoading(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
        }
    }

    class WebChrome extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // False leaves the alert to the default handling.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            try {
                App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(), consoleMessage.message());
            }
            catch(Exception e){
                App.log().warn(this,e);
            }
                        // True marks the console message as handled once it is logged.
                        return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                loadingProgress = progress;
                if (loadingView != null) {
                    loadingView.setProgress(loadingProgress);
                    // The bar hides once loading reaches 100.
                    loadingView.setVisibility(loadingProgress < 100 ? View.VISIBLE : View.GONE);
                }
                // Rebuilds the options menu so it can reflect the new progress; a detached
                // fragment has no activity, and the resulting exception is logged.
                getActivity().supportInvalidateOptionsMenu();
            }
            catch(Exception e){
                App.log().warn(this,e);
            }
        }
    }

    /**
     * Fires EVENT_URL_CHANGE for each URL that was not sent to a native app, then defers to the
     * closest parent that implements UrlInterceptor. With no such parent it returns false, so the
     * WebView loads the URL itself. Subclasses can override it to claim URLs.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        events.trigger(EVENT_URL_CHANGE,url);
        UrlInterceptor parent = getParent(UrlInterceptor.class);
        if(parent != null) return parent.shouldOverrideUrlLoading(webView, url);
        return false ;
    }

    /**
     * Implemented by a parent fragment to intercept navigation; returning true stops the load.
     */
    public interface UrlInterceptor {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }


}
