package android24.ui.collectionview.templates;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

public class AdapterUtils {

	/** Notifies the adapter of the view, unwrapping header/footer wrappers, that its data changed. */
	public static void notifyChanged(AdapterView<?> view) {
		if (view == null)
			return;
		Adapter a = view.getAdapter();
		while (a instanceof WrapperListAdapter && !(a instanceof BaseAdapter))
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		if (a instanceof BaseAdapter)
			((BaseAdapter) a).notifyDataSetChanged();
	}
}
