/*
 * Turns a list of sections into the rows of an Android list: getCount sums the sections' sizes,
 * and locate maps a list position to the leaf section and its index within it, which
 * getItemViewType and getView use. Each registered layout id is one view type. Changes to the
 * section list, or changes a section fires up its parent chain, call notifyDataSetChanged unless
 * the adapter is silenced.
 */
package com.miritix.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import com.miritix.app.App;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over sections: each section gives one or more rows, and every registered layout
 * is one view type. Register layouts before the adapter is set on its list, as the list reads the
 * number of view types once.
 */
public class SectionAdapter extends BaseAdapter implements Iterable<Section> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds the top-level sections; the listener added in the constructor refreshes the list on
     * every change.
     */
    private final DataSource<Section> dataSource = new ListDataSource<>();
    /** Layout id to view type. */
    protected Map<Integer, Integer> viewTypeIndex = new HashMap<>();
    private boolean silenced;

    public SectionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        dataSource.addOnChangedListener(new OnChanged<DataSource<Section>>() {
            @Override
            public void onChanged(DataSource<Section> sender, ChangeEvent change) {
                fireChanged();
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public DataSource<Section> getDataSource() {
        return dataSource;
    }

    public void registerLayout(int layout) {
        // Types are numbered 0, 1, 2 in registration order; registering a layout again keeps its
        // first number.
        if (!viewTypeIndex.containsKey(layout))
            viewTypeIndex.put(layout, viewTypeIndex.size());
    }

    /** Registers every layout of the app's R.layout. */
    public void registerAllLayouts() {
        try {
            // The app's generated layout class is found by name; if it is missing, the failure is
            // rethrown unchecked.
            registerAllLayouts(Class.forName(App.packageName() + ".R$layout"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void registerAllLayouts(Class<?> rLayoutClass) {
        for (Field f : rLayoutClass.getFields()) {
            // Only static int fields count as layout ids; a field that can't be read is logged and
            // skipped.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                try {
                    registerLayout(f.getInt(null));
                } catch (IllegalAccessException e) {
                    App.log().error(this, e);
                }
            }
        }
    }

    public int size() {
        return dataSource.size();
    }

    public Section get(int index) {
        return dataSource.get(index);
    }

    public void add(Section s) {
        dataSource.add(s);
    }

    public void remove(int index) {
        dataSource.remove(dataSource.get(index));
    }

    public void clear() {
        dataSource.clear();
    }

    @Override
    public Iterator<Section> iterator() {
        // Iterates a copy, so adding or removing sections during the loop does not disturb it.
        return new ArrayList<>(dataSource.data()).iterator();
    }

    /** While silenced, changes do not refresh the list; fireChanged afterwards does. */
    public void silence(boolean silence) {
        this.silenced = silence;
    }

    public void fireChanged() {
        // Does nothing while silenced; after unsilencing, a call here shows the changes made
        // meanwhile.
        if (!silenced)
            notifyDataSetChanged();
    }

    public AdapterTransaction beginUpdate() {
        return new AdapterTransaction(this);
    }

    private List<Section> sections() {
        List<Section> l = new ArrayList<>(dataSource.data());
        for (Section s : l) {
            // Top-level sections report straight to the adapter: each read clears parent and sets
            // adapter before any DataSection relinks its own children.
            s.parent = null;
            s.adapter = this;
        }
        return l;
    }

    @Override
    public int getCount() {
        int n = 0;
        for (Section s : sections())
            n += s.size();
        return n;
    }

    /** The section drawing the row, with the row's index inside that section. */
    private Object[] locate(int position) {
        int start = 0;
        for (Section s : sections()) {
            int n = s.size();
            // Example: sections of sizes 1, 3, 1 and position 2: the first is passed (start
            // becomes 1) and the second holds local position 1; if it is a DataSection of one-row
            // children, the leaf is its second child, local index 0, and globalStart is 2.
            if (position < start + n) {
                Section leaf = s.sectionAt(position - start);
                int local = s.localIndex(position - start);
                leaf.globalStart = position - local;
                return new Object[]{leaf, local};
            }
            start += n;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    /** The section that draws the row at this position. */
    @Override
    public Section getItem(int position) {
        return (Section) locate(position)[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least one type, as the list needs a positive count even with no layouts registered.
        return Math.max(1, viewTypeIndex.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object[] l = locate(position);
        Integer type = viewTypeIndex.get(((Section) l[0]).getLayoutType((Integer) l[1]));
        // A layout that was never registered gets IGNORE_ITEM_VIEW_TYPE, so its views are not
        // recycled.
        return type == null ? IGNORE_ITEM_VIEW_TYPE : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] l = locate(position);
        return ((Section) l[0]).getView(inflater, (Integer) l[1], convertView, parent);
    }

    /** The adapter's new sections, put in place in one go, with one refresh at commit. */
    public static class AdapterTransaction {
        private final SectionAdapter adapter;
        private final ArrayList<Section> added = new ArrayList<>();

        AdapterTransaction(SectionAdapter adapter) {
            this.adapter = adapter;
        }

        public AdapterTransaction add(Section s) {
            added.add(s);
            return this;
        }

        public void commit() {
            // Replaces the adapter's sections with the collected ones in a single update of the
            // data source, so its listener refreshes the list once.
            adapter.dataSource.update(added);
        }
    }
}
