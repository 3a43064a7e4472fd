package com.miritix.ui.articles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Callback;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.WebViewUrlUtils;
import com.taldato.articletemplates.RequestContext;
import com.taldato.articletemplates.WebApi;

import java.lang.ref.WeakReference;

public abstract class ArticleTemplateWebClient extends WebViewClient {


    /**
     * Given to each Ui.Callback built for open and liveUpdates requests.
     */
    private final Activity activity;

    public boolean isBlockImages() {
        return blockImages;
    }

    public void setBlockImages(boolean blockImages) {
        this.blockImages = blockImages;
    }

    /**
     * Read on every intercepted request, so a change takes effect from the next request the
     * WebView makes.
     */
    private boolean blockImages = false;

    public ArticleTemplateWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Runs after the superclass handler and only logs; the page is left as the WebView shows
        // it.
        App.log().error(this,"failed to load url: "+failingUrl+" error: "+description);
    }


    /**
     * Returning null lets the WebView load the URL itself, and returning a response replaces the
     * load. Any exception is printed and falls through to the superclass result.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        App.log().debug(this,"shouldInterceptRequest url: %s",url);

        try {
            if (url.startsWith("http://local.app")) {
                url = url.replace("http://local.app", "");
                // Start time for the x-perf timings logged in each branch, including inside the
                // later callback.
                final long tx=System.currentTimeMillis();


                App.log().debug(this,"intercepting app url: %s",url);

                // strip fragment and query string to get the plain path
                String path = url;
                // Only a '#' or '?' past index 0 is cut, so "/app/x.js?v=2#a" gives
                // "/app/x.js?v=2" and then "/app/x.js".
                int hashI = url.indexOf('#');
                if (hashI > 0)
                    path = path.substring(0, hashI);

                int qI = path.indexOf('?');
                if (qI > 0)
                    path = path.substring(0, qI);

                // These two paths must be tested before the wider "/app/api" case below, or that
                // branch would take them.
                if (path.startsWith("/app/api/open") ||
                        path.startsWith("/app/api/liveUpdates"))
                {
                    // The callback acts only on results that are WebApi.ApiAction. An error is
                    // logged against WebApi, and types with no case here are just marked handled.
                    RequestContext ctx = new RequestContext(path, new Ui.Callback(activity) {
                        @Override
                        public void success(Object o) {
                            if (o instanceof WebApi.ApiAction) {
                                WebApi.ApiAction action = (WebApi.ApiAction) o;
                                // Set before the switch, so it holds for every ApiAction type,
                                // even one with no case.
                                action.setHandled(true);

                                switch (action.getType()) {
                                    case Article:
                                        openArticle(action.getObjectId());
                                        App.log().debug("x-perf","openArticle %s",System.currentTimeMillis()-tx);
                                        break;

                                    case Gallery:
                                        openGallery(action.getObjectId());
                                        App.log().debug("x-perf","openGallery %s",System.currentTimeMillis()-tx);
                                        break;

                                    case Keyword:
                                        // An action of type Keyword is cast to KeywordAction to
                                        // read its keyword and group.
                                        WebApi.KeywordAction kw = (WebApi.KeywordAction) action;
                                        openKeyword(kw.getKeyword(), kw.getGroup());
                                        App.log().debug("x-perf","openKeyword %s",System.currentTimeMillis()-tx);
                                        break;

                                    case ViewComments:
                                        openComments(action.getObjectId());
                                        App.log().debug("x-perf","openComments %s",System.currentTimeMillis()-tx);
                                        break;

                                    case LiveUpdateRefresh:
                                        App.log().debug(this, "api.LiveUpdateRefresh");
                                        refreshLiveUpdateArticle(action.getObjectId());
                                        App.log().debug("x-perf","refreshLiveUpdateArticle %s",System.currentTimeMillis()-tx);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void failure(Throwable error) {
                            App.log().error(WebApi.class, error);
                        }
                    });

                    // getQueryParameterNames yields each name once and getQueryParameter the first
                    // value, so "?a=1&a=2" sets arg a to "1".
                    Uri uri = Uri.parse(url);
                    for (String p : uri.getQueryParameterNames()) {
                        ctx.setArg(p, uri.getQueryParameter(p));
                    }

                    WebApi.process(ctx);
                    // WebApi has been given the request; null still leaves the WebView to load
                    // this URL itself.
                    return null;
                } else if (path.startsWith("/app/api")) {
                    App.log().debug(this,"intercepting app api: %s  ",url);
                    // The callback here is not acted on; its resource becomes the HTTP response
                    // for the page.
                    ArticleTemplateView.ResourceCb cb = new ArticleTemplateView.ResourceCb();

                    // The WebView goes in so that script callbacks from this request can reach the
                    // page, through a weak reference.
                    RequestContext ctx = new AsyncRequestContext(path, cb, view);
                    Uri uri = Uri.parse(url);
                    for (String p : uri.getQueryParameterNames())
                        ctx.setArg(p, uri.getQueryParameter(p));

                    WebApi.process(ctx);
                    // Blocks this request thread until the callback returns, so cb.resource is
                    // read only once WebApi has answered. If it is null the WebView loads the URL
                    // itself.
                    cb.waitForResponse();

                    App.log().debug("x-perf","WebApi.process %s,%s",System.currentTimeMillis()-tx,url);

                    App.log().debug(this,"api response: %s: %s %s",url,cb.isSuccess(),cb.resource);
                    return cb.resource;
                } else if (path.startsWith("/app/")) {


                    // MimeTypeMap gives the base type, and js, ttf and css are then set by hand;
                    // "/app/main.css" ends up as "text/css".
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if ("js".equalsIgnoreCase(extension))
                        mimeType = "text/javascript";

                    if ("ttf".equalsIgnoreCase(extension))
                        mimeType = "font/ttf";

                    if ("css".equalsIgnoreCase(extension))
                       mimeType = "text/css";

                    App.log().debug(this,"intercepting app res: %s    mime: %s     ext:%s",path,mimeType,extension);

                    App.log().debug("x-perf","before WebResourceResponse %s,%s",System.currentTimeMillis()-tx,path);
                    // The leading "/" makes getResourceAsStream look from the classpath root; it
                    // returns null for a missing resource.
                    return new WebResourceResponse(mimeType, "UTF-8", WebApi.class.getResourceAsStream(path));
                }
            }
            // Reached for non-local URLs and for local paths outside "/app/"; in that case url no
            // longer has its prefix.
            if (blockImages) {
                    String path = url.split("[?#]")[0];
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    if ("png".equalsIgnoreCase(extension) ||
                            "jpg".equalsIgnoreCase(extension) ||
                            "gif".equalsIgnoreCase(extension) ||
                            "jpeg".equalsIgnoreCase(extension))
                    {
                        // A null stream gives an empty response, so the image is never fetched.
                        return new WebResourceResponse(mimeType,"UTF-8",null);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When forwardToNativeApp opens the link elsewhere, true stops the WebView from loading
        // it.
        return WebViewUrlUtils.forwardToNativeApp(url,view.getContext()) ? true
                : super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The five abstract methods are called from the open/liveUpdates callback with the action's
     * object id; keyword opens also get the group.
     */
    public abstract void openArticle(String objectId);

    public abstract void openGallery(String objectId);

    public abstract void openKeyword(String keyword, String group);

    public abstract void openComments(String objectId);

    public abstract void refreshLiveUpdateArticle(String objectId);

    /**
     * An asynchronous request context whose script callbacks run on the UI thread. It holds the
     * WebView only weakly, so a pending request does not keep a closed view alive.
     */
    public static class AsyncRequestContext extends RequestContext {
        private final WeakReference<WebView> webViewRef;

        public  AsyncRequestContext(String path, app.Callback cb, WebView view) {
            super(path, cb);
            // Set in the constructor, so every instance is asynchronous before WebApi sees it.
            setAsync(true);
            webViewRef = new WeakReference<>(view);
        }

        @Override
        protected void executeAsyncCallback(final String cb, final Object result) {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may already be collected; the callback is then only logged.
                    WebView view = webViewRef.get();
                    if(view!=null){
                        String data = App.serialize(result);
                        if (data == null)
                            data = "";
                        // '%' is doubled because the logger takes its message as a format string.
                        App.log().debug(this,"javascript:" + cb + "(" + data.replaceAll("%", "%%") + ")");
                        // A cb of "onData" with a result that serializes to {"a":1} loads
                        // "javascript:onData({"a":1})".
                        view.loadUrl("javascript:" + cb + "(" + App.serialize(result) + ")");
                    }else{
                        App.log().debug(this,"executeAsyncCallback failed webview was null - cb: %s",cb);
                    }

                }
            });

        }
    }
}
