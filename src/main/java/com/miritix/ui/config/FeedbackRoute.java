/*
 * Starts a feedback e-mail through the settings click handler instead of showing a screen; since
 * hasUi is false, navigateTo skips the current screen's beforeLeave check, and route never calls
 * show, so location and history stay as they were.
 */
package com.miritix.ui.config;

import android.os.Bundle;
import android.view.View;

import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;
import com.miritix.ui.settings.FeedbackClick;

/**
 * Composes a feedback e-mail ("feedback" in config JSON; "feedbackType" names the subject).
 */
public class FeedbackRoute extends BaseRoute implements TransientRoute {

    /**
     * Subject used when config JSON sets no feedbackType.
     */
    private String feedbackType = "Feedback";

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // The handler expects a clicked view, so a throwaway one is made from the controller's
        // context.
        new FeedbackClick(feedbackType).onClick(new View(controller.getContext()));
        return true;
    }
}
