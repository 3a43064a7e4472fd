/*
 * Ties a WebView to a UI lifecycle by forwarding resume and pause to the view's own onResume and
 * onPause, and destroying it in onDestroy.
 */
package com.miritix.web;

import android.webkit.WebView;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

/** Pauses, resumes and destroys a WebView with its owner. */
public class WebViewLifecycleAdapter extends SimpleLifecycle {
    private final WebView webView;

    public WebViewLifecycleAdapter(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResume(UiLifecycleController controller) {
        webView.onResume();
    }

    @Override
    public void onPause(UiLifecycleController controller) {
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // A destroyed WebView can no longer be used, so this must be the last call it gets.
        webView.destroy();
    }
}
