/*
 * Flattens a list of child sections into one run of rows: size sums the children's sizes, and each
 * row lookup walks the children, subtracting their sizes until it reaches the child that owns the
 * row. Changes to the data source, and changes a child fires through its parent link, travel up
 * through fireChanged to the parent section or adapter.
 */
package com.miritix.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import java.util.ArrayList;
import java.util.List;

/**
 * A section whose rows are the rows of the sections in its data source, in order.
 */
public class DataSection extends Section {

    private final Context context;
    private DataSource<Section> dataSource;
    /**
     * Forwards every data source change to fireChanged, so the owning container or adapter
     * refreshes.
     */
    private final OnChanged<DataSource<Section>> onChanged = new OnChanged<DataSource<Section>>() {
        @Override
        public void onChanged(DataSource<Section> sender, ChangeEvent change) {
            fireChanged();
        }
    };

    public DataSection(Context context) {
        this(context, new ListDataSource<Section>());
    }

    /**
     * Attaches to an existing source, so another holder of that source, such as a SectionAdapter,
     * and this section see the same children.
     */
    DataSection(Context context, DataSource<Section> source) {
        this.context = context;
        this.dataSource = source;
        source.addOnChangedListener(onChanged);
    }

    public Context getContext() {
        return context;
    }

    public DataSource<Section> getDataSource() {
        return dataSource;
    }

    /** Hook for sections that fetch their rows; does nothing here. */
    public void load() {
    }

    /** Failure of the load that a subclass started: logged; the section keeps what it showed. */
    public void onError(Throwable error) {
        com.miritix.app.App.log().warn(this, error);
    }

    private List<Section> children() {
        // Sets each child's parent on every read, so a child added since the last read also
        // reports its changes here; callers loop over a copy.
        List<Section> l = dataSource.data();
        for (Section s : l)
            s.parent = this;
        return new ArrayList<>(l);
    }

    @Override
    public int size() {
        if (!isVisible())
            return 0;
        int n = 0;
        for (Section s : children())
            n += s.size();
        return n;
    }

    @Override
    public Section sectionAt(int localPos) {
        // Example: children of sizes 2 and 1 with localPos 2: the first child is passed and
        // localPos becomes 0, so the second child draws the row; a position past the end gives
        // null.
        for (Section s : children()) {
            if (localPos < s.size())
                return s.sectionAt(localPos);
            localPos -= s.size();
        }
        return null;
    }

    @Override
    public int localIndex(int localPos) {
        for (Section s : children()) {
            if (localPos < s.size())
                return s.localIndex(localPos);
            localPos -= s.size();
        }
        return -1;
    }

    @Override
    public int[] getLayoutTypes() {
        // Union of the children's layout types, each listed once, in first-seen order.
        ArrayList<Integer> types = new ArrayList<>();
        for (Section s : children())
            for (int t : s.getLayoutTypes())
                if (!types.contains(t))
                    types.add(t);
        int[] r = new int[types.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = types.get(i);
        return r;
    }

    @Override
    public int getLayoutType(int localPos) {
        return sectionAt(localPos).getLayoutType(localIndex(localPos));
    }

    @Override
    public void bind(int localPos, View view) {
        sectionAt(localPos).bind(localIndex(localPos), view);
    }

    @Override
    public View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent) {
        return sectionAt(localPos).getView(inflater, localIndex(localPos), recycled, parent);
    }
}
