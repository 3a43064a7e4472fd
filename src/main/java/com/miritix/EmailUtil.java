/*
 * Opens an email composer for one recipient with a subject, a body and an optional file
 * attachment.
 */
package com.miritix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.miritix.app.App;

import java.io.File;

public class EmailUtil {
    /** Opens the mail composer; the attachment may be null. */
    public static void sendEMail(String to, String subject, String body, File attachment) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The rfc822 type asks for apps that handle mail messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            // the mail app reads it through the app's FileProvider
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(App.instance(), App.packageName() + ".fileprovider", attachment));
            // Lets the receiving app read the content URI of the attachment.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Context ctx = App.currentActivity();
        if (ctx == null) {
            ctx = App.instance();
            // Starting an activity from the application context, when no activity is current,
            // needs the new-task flag.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }
}
