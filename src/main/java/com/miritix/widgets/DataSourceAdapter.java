/*
 * Adapts a DataSource to BaseAdapter: count and items are read straight from the source, and each
 * change event it fires leads to notifyDataSetChanged through Ui.runOnUiThread. Subclasses build
 * rows in createView, which inflates the item layout by default, and fill them in bindView;
 * dropdown rows take the same path with a flag set.
 */
package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miritix.Ui;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

/** A list adapter over a DataSource: rows are created by createView and filled by bindView. */
public class DataSourceAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int itemLayout;
    private DataSource<T> dataSource;
    private boolean dropdown;
    /**
     * A single listener instance is kept so that setDataSource can remove exactly the one it
     * added.
     */
    private final OnChanged<DataSource<T>> onChanged = new OnChanged<DataSource<T>>() {
        public void onChanged(DataSource<T> sender, ChangeEvent change) {
            Ui.runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    public DataSourceAdapter(Context ctx) {
        // -1 means no item layout, so a subclass using this constructor must override createView.
        this(ctx, -1);
    }

    public DataSourceAdapter(Context ctx, int itemLayoutRes) {
        this.context = ctx;
        this.itemLayout = itemLayoutRes;
        setDataSource(new ListDataSource<T>());
    }

    public DataSource<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource<T> ds) {
        // Detaching from the old source first stops a replaced source from still notifying this
        // adapter; the constructor also comes through here with a new ListDataSource.
        if (dataSource != null) dataSource.removeOnChangedListener(onChanged);
        dataSource = ds;
        ds.addOnChangedListener(onChanged);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public View inflate(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null, false);
    }

    public View createView(int position, T item) {
        return inflate(itemLayout);
    }

    public void bindView(int position, View v, T item) {
    }

    /** True while getDropDownView builds a row. */
    public boolean isDropdownView() {
        return dropdown;
    }

    public int indexOf(T item) {
        return dataSource.data().indexOf(item);
    }

    public int size() {
        return dataSource.size();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id moves to another item after an insert or removal.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = (T) getItem(position);
        View v = convertView != null ? convertView : createView(position, item);
        bindView(position, v, item);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The flag is reset in finally so an exception from bindView cannot leave it on, and the
        // null convertView forces a fresh row instead of reusing a main-list view.
        dropdown = true;
        try {
            return getView(position, null, parent);
        } finally {
            dropdown = false;
        }
    }
}
