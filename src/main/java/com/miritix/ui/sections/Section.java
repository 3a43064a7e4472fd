package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A block of list rows. A plain section is one row; containers (DataSection,
 * HeaderFooterDataSection) are made of the rows of their child sections. Invisible sections have
 * no rows.
 */
public abstract class Section {

    private boolean visible = true;
    /** The container or adapter told about changes. */
    Section parent;
    SectionAdapter adapter;
    int globalStart;

    public abstract int[] getLayoutTypes();

    public abstract int getLayoutType(int localPos);

    public void bind(int localPos, View view) {
    }

    public abstract View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent);

    /** Number of rows this section shows. */
    public int size() {
        return visible ? 1 : 0;
    }

    /** The single section that draws the given row (this one for a plain section). */
    public Section sectionAt(int localPos) {
        return this;
    }

    /** The row's position within sectionAt(localPos). */
    public int localIndex(int localPos) {
        return localPos;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            fireChanged();
        }
    }

    /** Position of this section's first row in the adapter, as last laid out. */
    public int getGlobalStart() {
        return globalStart;
    }

    /** Tells the owning container or adapter that the rows changed. */
    public void fireChanged() {
        if (parent != null)
            parent.fireChanged();
        else if (adapter != null)
            adapter.fireChanged();
    }
}
