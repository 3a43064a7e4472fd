package za.co.minotia.stats;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miritix.app.App;
import com.miritix.ui.config.WebViewFragment;
import com.miritix.ui.config.WebViewRoute;

/**
 * Web view fragment that hides site navigation and chrome after every page load by injecting
 * scripts.
 */
public class AppWebView extends WebViewFragment {

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // HIDE_BY_CLASS_JS hides every element with the given class. HIDE_BY_ID_JS hides one element
                // by id. Each runs as a separate load, so a script error for one missing element
                // doesn't stop the others.
                final String HIDE_BY_CLASS_JS = "javascript:void(function(){els=document.getElementsByClassName('%s');for(var i=0,e;e=els[i];i++){e.style.display='none'}}())";
                final String HIDE_BY_ID_JS = "javascript:void(function(){document.getElementById('%s').style.display='none'}())";

                // hide sections at the bottom
                view.loadUrl(String.format(HIDE_BY_CLASS_JS,"news-sections"));
                // hide header
                view.loadUrl(String.format(HIDE_BY_CLASS_JS,"menu"));
                // hide footer
                view.loadUrl(String.format(HIDE_BY_CLASS_JS,"bodyend"));


                // header_fixed is looked up by id, not class.
                view.loadUrl(String.format(HIDE_BY_ID_JS,"header_fixed"));

                //hide breadcrumb
                view.loadUrl(String.format(HIDE_BY_CLASS_JS,"breadcrum"));

                App.log().debug(AppWebView.this,"pageFinished: %s" ,url);
            }
        };
    }


    public static class Route extends WebViewRoute {
        public static final String ROUTE = "appwebview";
        @Override
        public Class<?> getFragmentClass() {
            return AppWebView.class;
        }
    }




}
