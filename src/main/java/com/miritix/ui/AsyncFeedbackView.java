/*
 * Switches one overlay between four states. Hidden makes the whole view GONE. Loading, Empty and
 * Error show either a view that the state mapper supplies or the built-in centred box, a progress
 * spinner above a message. Each setState call first drops any custom view left by the previous
 * call, so at most one custom view is attached at a time. The new state is recorded before
 * anything else, so getState reports it even for Hidden.
 */
package com.miritix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.Units;

/**
 * Shows the loading, empty or error state of an asynchronous screen, or nothing (Hidden).
 */
public class AsyncFeedbackView extends FrameLayout {

    public enum FeedbackState {
        Loading, Hidden, Empty, Error
    }

    private final ProgressBar progress;
    private final TextView message;
    /**
     * Holds the spinner and message; hidden whenever a mapper view stands in for it.
     */
    private final LinearLayout box;
    private FeedbackStateMapper stateMapper;
    /**
     * The mapper view added by the last setState, or null while the built-in box is used; the next
     * setState removes it.
     */
    private View custom;
    private FeedbackState state = FeedbackState.Hidden;

    public AsyncFeedbackView(Context context) {
        this(context, null);
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setId(R.id.feedback_message);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(getResources().getColor(R.color.feedbackText));
        int pad = Units.dp(16);
        message.setPadding(pad, pad, pad, pad);
        box.addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        box.addView(message, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Starts hidden, so the view takes no space until a caller sets a state.
        setState(FeedbackState.Hidden);
    }

    public FeedbackState getState() {
        return state;
    }

    public String getMessage() {
        return message.getText().toString();
    }

    public void setStateMapper(FeedbackStateMapper stateMapper) {
        this.stateMapper = stateMapper;
    }

    public void setState(FeedbackState state) {
        setState(state, null, null);
    }

    /** msg replaces the state's default text; error, when given, is shown under it. */
    public void setState(FeedbackState state, String msg, String error) {
        this.state = state;
        // This runs before the Hidden check, so hiding also detaches a custom view.
        if (custom != null) {
            removeView(custom);
            custom = null;
        }
        if (state == FeedbackState.Hidden) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // A mapper that returns null for a state falls back to the built-in box, as does having no
        // mapper at all.
        custom = stateMapper == null ? null : stateMapper.getViewForState(state);
        if (custom != null) {
            box.setVisibility(GONE);
            addView(custom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        box.setVisibility(VISIBLE);
        // The spinner shows only for Loading; Empty and Error show text alone.
        progress.setVisibility(state == FeedbackState.Loading ? VISIBLE : GONE);
        // An empty msg counts as none. For example, setState(Empty, null, "timeout") shows the
        // feedback_empty string, then a newline, then "timeout".
        if (TextUtils.isEmpty(msg))
            msg = getResources().getString(state == FeedbackState.Loading ? R.string.feedback_loading
                    : state == FeedbackState.Empty ? R.string.feedback_empty : R.string.feedback_error);
        message.setText(TextUtils.isEmpty(error) ? msg : msg + "\n" + error);
    }
}
