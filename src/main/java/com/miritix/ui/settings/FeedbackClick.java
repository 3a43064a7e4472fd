/*
 * Click handler that opens a feedback email to the configured support address, with device details
 * appended to the body and zipped logs attached when zipping succeeds.
 */
package com.miritix.ui.settings;

import android.view.View;

import com.miritix.DebugUtils;
import com.miritix.EmailUtil;
import com.miritix.app.App;
import com.miritix.logging.FileErrorLogger;
import com.miritix.push.GcmUtil;
import com.miritix.push.PushManager;

import java.io.File;

public class FeedbackClick implements View.OnClickListener {

    String type;

    public FeedbackClick(String type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {

        String body = "\n\n\n\n--------------\nDevice Info:\n" + DebugUtils.getDeviceName() + "\n" + DebugUtils.getOsName() + "\n" + PushManager.getPushToken() + "\n" + GcmUtil.getDeviceId(v.getContext());

        // If zipLogs throws, logs stays null; errors here are only printed, never rethrown, so the
        // email is still sent.
        File logs = null;
        try {
            logs = FileErrorLogger.logger.zipLogs();
            App.log().debug(this, "log file: %s %s", logs.getAbsolutePath(), logs.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Subject example: type "Bug" gives "Bug - <app name> v<version name>".
        EmailUtil.sendEMail(App.config().supportEmail(),
                type + " - " + App.appName()
                        + " v" + App.versionName(),
                body,
                logs);
    }

}
