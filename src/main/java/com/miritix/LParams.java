/*
 * Builds layout params fluently: each factory starts at WRAP_CONTENT in both dimensions, and each
 * setter changes the one params object and returns the builder.
 */
package com.miritix;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** Fluent layout params: LParams.view().match().build(), LParams.relative().centerInParent().wrap().build(). */
public class LParams<P extends ViewGroup.LayoutParams> {
    private final P params;

    private LParams(P params) {
        this.params = params;
    }

    public static LParams<ViewGroup.LayoutParams> view() {
        return new LParams<>(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static LParams<RelativeLayout.LayoutParams> relative() {
        return new LParams<>(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LParams<P> match() {
        // Sets width and height together; there is no setter for one dimension alone.
        params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    public LParams<P> wrap() {
        params.width = params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return this;
    }

    public LParams<P> centerInParent() {
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        return this;
    }

    public P build() {
        // Returns the same object each time, so setters called after build still change it.
        return params;
    }
}
