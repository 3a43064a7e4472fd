/*
 * Sends a link outside the web view to another app when its scheme is not one the web view handles
 * itself, and reports whether it did.
 */
package com.miritix.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miritix.app.App;

/**
 * Hands links that a web view cannot show (mailto:, tel:, market:, intent: ...) to the app that
 * handles them.
 */
public class WebViewUrlUtils {

    public static boolean forwardToNativeApp(String url, Context context) {
        if (url == null)
            return false;
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.matches("(?i)https?|file|about|data|javascript"))
            return false;
        try {
            // intent: URIs are parsed into the intent they describe; any other scheme, such as
            // tel:, becomes a VIEW intent for the URI.
            Intent intent = scheme.equalsIgnoreCase("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity needs the new-task flag.
            if (!(context instanceof android.app.Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            App.log().warn(WebViewUrlUtils.class, "no app for %s", url);
            return false;
        }
    }
}
