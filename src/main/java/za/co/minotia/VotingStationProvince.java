/*
 * Lists the provinces from ElectionsService as rows in a LinearLayout. Tapping a province goes to
 * the "votingstation/city" route with the province id as parentId. A button opens VotingStationMap
 * in nearest mode. The list loads once per view, from afterViewCreated.
 */
package za.co.minotia;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Province;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.widgets.LayoutAdapter;

import java.util.ArrayList;

@Layout(R.layout.votingstation_province)
public class VotingStationProvince extends AsyncFeedbackFragment {

	private LayoutAdapter<Province> adapter;
	@InjectView(R.id.list)
	LinearLayout list;

	@InjectView(R.id.findNearestVotingStation)
	Button nearestVotingStation;

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		nearestVotingStation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NavigationActivity) getActivity()).getNavigationController().navigateTo(VotingStationMap.ROUTE, new VotingStationMap.Builder().mode(VotingStationMap.MODE_NEAREST).bundle());
			}
		});
		// Created before load so that the callback has somewhere to put the provinces; each row is
		// a TextView from li_text.
		adapter = new LayoutAdapter<Province>(list, R.layout.li_text) {

			@Override
			public void bindView(int index, View view, Province item) {
				((TextView) view).setText(item.getName());
			}
		};
		adapter.setItemClickListener(new LayoutAdapter.OnItemClick() {

			@Override
			public void onItemClick(LayoutAdapter adapter, int position, View view, Object item) {
				// The adapter passes items as Object, so they are cast back to Province.
				Province province = (Province) item;
				((NavigationActivity) getActivity()).getNavigationController().navigateTo("votingstation/city", new VotingStationArea.Builder().parentId(province.getId()).bundle());
			}
		});

		load();
	}

	public void load() {
		setState(AsyncFeedbackView.FeedbackState.Loading);
		ElectionsService.instance().getProvinces(new Callback<ArrayList<Province>>() {

			@Override
			public void onResult(ArrayList<Province> result) {
				// A null or empty result shows the no-provinces message instead of rows.
				if (result == null || result.size() == 0) {
					onNoResults("no provinces found", null);
				} else {
					adapter.getDataSource().update(result);
					onResults();
				}
			}

			@Override
			public void onError(Throwable error) {
				// Sends the service error on to the fragment's own error handling.
				VotingStationProvince.this.onError(error);
			}
		});
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// The feedback is an overlay only when rows already exist, so a reload keeps the old list
		// visible. The first load shows the feedback alone.
		return adapter != null && adapter.getCount() > 0;
	}

}
