/*
 * EditText that filters its list once setListView has attached it, on every text change. A
 * Filterable adapter does its own filtering. A DataSourceAdapter gets a new data source holding
 * the rows of the full list whose string form contains the text, ignoring case. Empty text
 * restores the full list, and other adapters are left alone.
 */
package com.miritix.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.widgets.DataSourceAdapter;

/**
 * A text box that narrows its list to the rows containing the typed text (ignoring case).
 */
public class ListFilter extends EditText implements TextWatcher {

    private ListView list;
    /**
     * all is the unfiltered source; shown is the source this filter last put into the adapter.
     */
    private DataSource<Object> all, shown;

    public ListFilter(Context context) {
        this(context, null);
    }

    public ListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHint(R.string.list_filter_hint);
    }

    public void setListView(ListView list) {
        this.list = list;
        // Removing first keeps repeated calls from registering the watcher twice.
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }

    @SuppressWarnings("unchecked")
    void filter(String text) {
        ListAdapter a = list == null ? null : list.getAdapter();
        if (a instanceof Filterable) {
            ((Filterable) a).getFilter().filter(text);
        } else if (a instanceof DataSourceAdapter) {
            DataSourceAdapter<Object> d = (DataSourceAdapter<Object>) a;
            // the owner may have swapped or refilled the source: that is the full list now
            if (all == null || d.getDataSource() != shown)
                all = d.getDataSource();
            // afterTextChanged trims the text, so input of only spaces counts as empty and brings
            // back the full list.
            if (text.isEmpty()) {
                shown = all;
            } else {
                shown = new ListDataSource<>();
                // For example, typing "Ab" keeps rows whose string contains "ab" in any case, such
                // as "CAB" or "abc", but not "a b".
                for (Object o : all.data())
                    if (String.valueOf(o).toLowerCase().contains(text.toLowerCase()))
                        shown.data().add(o);
            }
            d.setDataSource(shown);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        filter(s.toString().trim());
    }
}
