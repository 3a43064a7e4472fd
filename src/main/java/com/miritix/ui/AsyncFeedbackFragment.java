/*
 * Wraps the fragment's content view in a FrameLayout with an AsyncFeedbackView stacked on top,
 * then drives that view from load outcomes. onResults hides it, an empty collection or data source
 * shows Empty, and errors show Error, with an offline message for either OfflineError class.
 * setState makes the content INVISIBLE, so it keeps its layout, unless the state is Hidden or
 * showFeedbackAsOverlay returns true. Wrapping happens in onCreateView or, when that is skipped,
 * in afterViewCreated.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.data.DataSource;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.errors.OfflineError;
import com.miritix.ui.AsyncFeedbackView.FeedbackState;

import java.util.Collection;

/**
 * A screen that loads its content: the feedback view shows loading, empty or error over the
 * content (showFeedbackAsOverlay) or in its place.
 */
public class AsyncFeedbackFragment extends Fragment {

    /**
     * Null until wrap runs; setState returns early while it is null, so calls made before there is
     * a view do nothing.
     */
    private AsyncFeedbackView feedback;
    private View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view == null ? null : wrap(view);
    }

    /** A dialog's content view is made without onCreateView: it gets its feedback view here. */
    @Override
    public void afterViewCreated(View view) {
        // feedback == null keeps a view already wrapped in onCreateView from being wrapped twice,
        // and the view must already sit in a parent to be swapped.
        if (feedback == null && view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Puts the wrapper at the same child index with the same layout params, so it takes
            // the content's place in the parent's layout.
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(wrap(view), index, lp);
        }
        super.afterViewCreated(view);
    }

    private View wrap(View view) {
        content = view;
        FrameLayout root = new FrameLayout(view.getContext());
        // Added first, so the feedback view added next draws above it.
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        feedback = new AsyncFeedbackView(view.getContext());
        root.addView(feedback, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    public AsyncFeedbackView getAsyncFeedback() {
        return feedback;
    }

    /** True shows the feedback over the content; false (default) hides the content meanwhile. */
    public boolean showFeedbackAsOverlay() {
        return false;
    }

    public void setState(FeedbackState state) {
        setState(state, null, null);
    }

    public void setState(FeedbackState state, String msg) {
        setState(state, msg, null);
    }

    public void setState(FeedbackState state, String msg, String error) {
        if (feedback == null)
            return;
        feedback.setState(state, msg, error);
        // For example, Loading with the default false makes the content INVISIBLE, and Hidden
        // always makes it VISIBLE again.
        if (content != null)
            content.setVisibility(state == FeedbackState.Hidden || showFeedbackAsOverlay() ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the state with its message for a moment, then hides the feedback again. */
    public void setTempState(FeedbackState state, String msg) {
        setState(state, msg);
        // After 2000 ms this sets Hidden whatever the state is by then, so a state set in between
        // is hidden too.
        Ui.runLater(new Runnable() {
            @Override
            public void run() {
                setState(FeedbackState.Hidden);
            }
        }, 2000);
    }

    public void onResults() {
        setState(FeedbackState.Hidden);
    }

    public void onResults(Collection<?> results) {
        if (results == null || results.isEmpty())
            onNoResults();
        else
            onResults();
    }

    /**
     * Counts by size(); a null source counts as empty.
     */
    public void onResults(DataSource<?> results) {
        if (results == null || results.size() == 0)
            onNoResults();
        else
            onResults();
    }

    public void onNoResults() {
        setState(FeedbackState.Empty);
    }

    public void onNoResults(String msg, String error) {
        setState(FeedbackState.Empty, msg, error);
    }

    public void onError(Throwable error) {
        App.log().error(this, error);
        // Either OfflineError class gets the offline text; any other error passes a null message.
        boolean offline = error instanceof OfflineError || error instanceof com.miritix.rest.OfflineError;
        setState(FeedbackState.Error, offline ? getString(R.string.feedback_offline) : null, null);
    }
}
