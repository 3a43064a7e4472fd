/*
 * Base for a section that shows one row from a single layout: createView inflates layoutId without
 * attaching it, and bind picks either the whole row or one child, then hands it to bindView, which
 * subclasses override to fill in data.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSection extends BaseSection {

    protected int layoutId;
    protected int subView;

    public void layout(int layout) {
        this.layoutId = layout;
    }

    public int layout() {
        return this.layoutId;
    }

    public SimpleSection(int layout, int subView) {
        this.layoutId = layout;
        this.subView = subView;
    }

    @Override
    public void bind(int index, View v) {
        // A negative subView binds the root view; otherwise the child found by subView is passed,
        // which is null when the layout lacks that id.
        if (subView > -1) {
            bindView(index, v.findViewById(subView));
        } else {
            bindView(index, v);
        }
    }

    public void bindView(int index, View view) {

    }

    @Override
    protected View createView(LayoutInflater inflator, ViewGroup parent) {
        return inflator.inflate(layout(), parent, false);
    }

    @Override
    public int[] getLayoutTypes() {
        return new int[]{layoutId};
    }

    @Override
    public int getLayoutType(int localPos) {
        return layoutId;
    }
}
