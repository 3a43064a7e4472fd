package com.miritix.ui;

import android.view.View;

/**
 * Supplies custom views for feedback states; a null view keeps the default one.
 */
public interface FeedbackStateMapper {

    View getViewForState(AsyncFeedbackView.FeedbackState state);

    FeedbackStateMapper setViewForState(AsyncFeedbackView.FeedbackState state, int layoutRes);
}
