/*
 * Shows address search results in an Android list, with one row per result that displays its
 * formatted address. getView inflates list_item_address_search only when the list gives it no row
 * to reuse. The context is held weakly, so once it is gone getView returns null instead of a row.
 * setData swaps in a whole new list and asks the list to redraw.
 */
package za.co.minotia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.v1.AddressSearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import za.co.minotia.R;

public class ListAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the context alive; getView checks for a cleared
     * reference before it inflates anything.
     */
    private WeakReference<Context> contextWeakReference;
    private ArrayList<AddressSearchResult> data;

    public ListAdapter(@NonNull Context c, ArrayList<AddressSearchResult> data) {
        contextWeakReference = new WeakReference<>(c);
        this.data = data;
    }

    public void setData(ArrayList<AddressSearchResult> data) {
        this.data = data;
        // Tells the attached list to ask again for count and rows, because the old positions may
        // no longer match the new list.
        notifyDataSetChanged();
    }

    public ArrayList<AddressSearchResult> getData() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (null != contextWeakReference) {
            Context c = contextWeakReference.get();

            if (null != c) {
                View v = convertView;

                // A row handed back by the list is reused and only its text is reset; a new row is
                // inflated only when there is none to reuse.
                if (null == convertView) {
                    LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(R.layout.list_item_address_search, null);
                }

                TextView tv = v.findViewById(R.id.address);
                tv.setText(((AddressSearchResult) getItem(position)).getFormattedAddress());

                view = v;
            }
        }

        // Null when the context reference is missing or already cleared.
        return view;
    }
}
