/*
 * Renders a DataSource's items as children of a plain ViewGroup without recycling: every change
 * event from the owned ListDataSource calls rebuild, which removes all children and inflates,
 * binds and adds one view per item. Subclasses fill rows in bindView, and an optional OnItemClick
 * receives the tapped row's position, view and item.
 */
package com.miritix.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

/** Shows the items of a DataSource as the children of a plain ViewGroup, rebuilt on each change. */
public class LayoutAdapter<T> {
    public interface OnItemClick {
        void onItemClick(LayoutAdapter adapter, int position, View view, Object item);
    }

    private final ViewGroup container;
    private final int itemLayout;
    private final DataSource<T> dataSource = new ListDataSource<>();
    private OnItemClick itemClick;

    public LayoutAdapter(ViewGroup container, int itemLayoutRes) {
        this.container = container;
        this.itemLayout = itemLayoutRes;
        dataSource.addOnChangedListener(new OnChanged<DataSource<T>>() {
            public void onChanged(DataSource<T> sender, ChangeEvent change) {
                rebuild();
            }
        });
    }

    public DataSource<T> getDataSource() {
        return dataSource;
    }

    public int getCount() {
        return dataSource.size();
    }

    public void bindView(int index, View view, T item) {
    }

    public void setItemClickListener(OnItemClick l) {
        itemClick = l;
    }

    private void rebuild() {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < dataSource.size(); i++) {
            final int pos = i;
            final T item = dataSource.get(i);
            // Inflating against the container without attaching gives the row the container's
            // layout params before addView attaches it.
            final View v = inflater.inflate(itemLayout, container, false);
            bindView(i, v, item);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The listener field is read at click time, so a listener set after the rows
                    // were built still receives clicks.
                    if (itemClick != null) itemClick.onItemClick(LayoutAdapter.this, pos, v, item);
                }
            });
            container.addView(v);
        }
    }
}
