/*
 * Shares a link as plain text through the system chooser.
 */
package com.miritix;

import android.content.Context;
import android.content.Intent;

import app.StringUtils;

public class SocialUtils {
    /** Opens the share sheet for a titled link. */
    public static void shareItem(Context ctx, String title, String url, String extra) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        // Text is the title, a space and the url, then a space and extra only when extra is
        // non-empty, so title T, url U and empty extra give "T U".
        i.putExtra(Intent.EXTRA_TEXT, title + " " + url + (StringUtils.isEmpty(extra) ? "" : " " + extra));
        ctx.startActivity(Intent.createChooser(i, title));
    }
}
