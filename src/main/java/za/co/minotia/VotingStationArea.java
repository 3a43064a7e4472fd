/*
 * Lets the user pick a city and then a suburb to find voting stations. The same fragment runs in
 * two modes: in city mode it loads cities, and a tap opens the fragment again in suburb mode with
 * the chosen city as parentId. In suburb mode it loads that city's suburbs, and a tap opens the
 * map for that city and suburb. Lists come from ElectionsService and fill a string adapter, and a
 * separate button opens the map in nearest-station mode.
 */
package za.co.minotia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.ListFilter;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.widgets.DataSourceAdapter;

import java.util.ArrayList;

@Layout(R.layout.votingstation_area)
public class VotingStationArea extends AsyncFeedbackFragment {

    public static final String ROUTE_CITY   = "votingstation/city";
    public static final String ROUTE_SUBURB = "votingstation/suburb";

    public static final int    MODE_CITY    = 0;
    public static final int    MODE_SUBURB  = 1;

    public static class Builder extends Fragment.Builder<VotingStationArea> {

        private static final String KEY_PARENTID = "parentId";
        private static final String KEY_PARENT_NAME = "title";
        private static final String KEY_MODE     = "mode";

        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }

        public String parentId() {
            return bundle.getString(KEY_PARENTID);
        }

        public Builder parentId(String parentId) {
            bundle.putString(KEY_PARENTID, parentId);
            return this;
        }

        public String parentName() {
            return bundle.getString(KEY_PARENT_NAME);
        }

        public Builder parentName(String name) {
            bundle.putString(KEY_PARENT_NAME, name);
            return this;
        }

        public int mode() {
            // getInt defaults to 0, so a bundle without a mode runs in MODE_CITY.
            return bundle.getInt(KEY_MODE);
        }

        public Builder mode(int mode) {
            bundle.putInt(KEY_MODE, mode);
            return this;
        }

    }

    private Builder                       args;

    @InjectView(R.id.list)
    ListView                              list;

    @InjectView(R.id.filter)
    ListFilter                            filter;

    @InjectView(R.id.findNearestVotingStation)
    Button                                nearestVotingStation;

    private DataSourceAdapter<String>     adapter;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        filter.setListView(list);

        nearestVotingStation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).getNavigationController().navigateTo(
                        "votinstations/map",
                        new VotingStationMap.Builder()
                                .mode(VotingStationMap.MODE_NEAREST)
                                .bundle());
            }
        });

        // The row layout's root must be a TextView, since bindView casts the row view directly.
        adapter = new DataSourceAdapter<String>(list.getContext(), R.layout.li_text) {

            @Override
            public void bindView(int position, View v, String item) {
                ((TextView) v).setText(item);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // Items are the plain strings from the service, so the name itself is passed on as
                // the next parent id or suburb.
                String selected = l.getItemAtPosition(position).toString();

                // Read when the tap happens, by which point args has been set further down.
                if (args.mode() == MODE_CITY) {

                    ((NavigationActivity) getActivity()).getNavigationController().navigateTo(
                            ROUTE_SUBURB, new VotingStationArea.Builder()
                                    .mode(MODE_SUBURB)
                                    .parentId(selected)
                                    .bundle());

                } else {

                    ((NavigationActivity) getActivity()).getNavigationController().navigateTo(
                            "votinstations/map", new VotingStationMap.Builder()
                                    .mode(VotingStationMap.MODE_CITY_SUBURB)
                                    .city(args.parentId())
                                    .suburb(selected)
                                    .bundle());

                }
            }
        });

        // Set before load, which reads the mode from it to pick the service call.
        args = new Builder(getArguments());

        load(args.parentId());
    }

    public void load(String parentId) {

        // Loading state is set before the request so feedback shows until the callback answers.
        setState(AsyncFeedbackView.FeedbackState.Loading);

        Callback<ArrayList<String>> cb = new Callback<ArrayList<String>>() {

            @Override
            public void onResult(ArrayList<String> data) {

                // A null list and an empty one are both reported as no results, and the adapter's
                // previous contents are left as they were.
                if (data == null || data.size() == 0) {
                    onNoResults("no results found", null);
                } else {
                    adapter.getDataSource().update(data);
                    onResults();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Forwards failures to the fragment's own onError; the qualified call is needed
                // because a bare onError here would call this method.
                VotingStationArea.this.onError(t);
            }

        };

        // Any mode other than MODE_CITY, not only MODE_SUBURB, loads suburbs.
        if (args.mode() == MODE_CITY) {
            ElectionsService.instance().getCities(parentId, cb);
        } else {
            ElectionsService.instance().getSuburbs(parentId, cb);
        }

    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is always shown as an overlay, even before any list has loaded.
        return true;
    }

}
