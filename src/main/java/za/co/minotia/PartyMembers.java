/*
 * Loads and shows the members of one party in an expandable list. afterViewCreated creates the
 * adapter and then asks ElectionsService for the members of the party named in the builder
 * arguments, with this fragment as the callback. onResult replaces the list content or reports
 * that there are no results through the async feedback base. Each row has a header with picture,
 * name, comment and a composed birth line. Its body holds the synopsis and a link that opens the
 * member's who's-who URL in the in-app browser.
 */
package za.co.minotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.Callback;
import app.StringUtils;

import com.miritix.ElectionPartyMember;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationActivity;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import java.util.ArrayList;

@Layout(R.layout.party_members)
public class PartyMembers extends AsyncFeedbackFragment implements AdapterView.OnItemClickListener, Callback<ArrayList<ElectionPartyMember>> {

    @InjectView(R.id.list)
    ListView list;
    private Adapter adapter;

    @Override
    public PartyMembers.Builder getArgs() {
        // The cast matches the builder type returned by getBuilderClass.
        return (PartyMembers.Builder) super.getArgs();
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        list.setAdapter(adapter = new Adapter());
        adapter.setAbsListView(list);
        App.log().debug(this, "load party members %s", getArgs().party());
        // The request is made after the adapter exists, because onResult writes straight into it.
        ElectionsService.instance().getWhosWhoParty(getArgs().party(), this);
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is shown as an overlay only when members are already listed; before the adapter
        // exists or while it is empty, this returns false.
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResult(ArrayList<ElectionPartyMember> result) {
        // The result must not be null. A non-empty result replaces earlier members, while an empty
        // one keeps them and reports no results.
        if (result.size() > 0) {
            adapter.clear();
            adapter.addAll(result);
            onResults();
        } else
            onNoResults();
    }

    public static class Builder extends Fragment.Builder<PartyMembers> {
        private static final String KEY_PARTY = "party";

        public Builder() {
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        public String party() {
            // Returns null when no party was set.
            return bundle.getString("party");
        }

        public PartyMembers.Builder party(String party) {
            bundle.putString("party", party);
            return this;
        }
    }

    class Adapter extends ExpandableListItemAdapter<ElectionPartyMember> implements View.OnClickListener {
        /**
         * The inflater is taken when the adapter is built in afterViewCreated, when the fragment
         * has an activity.
         */
        private LayoutInflater inflator = LayoutInflater.from(getActivity());

        public Adapter() {
            super(PartyMembers.this.getActivity(), R.layout.party_member_item, R.id.expanding_header, R.id.expanding_body, new ArrayList<ElectionPartyMember>());
        }

        @Override
        public View getContentView(int index, View view, ViewGroup parent) {
            if (view == null) {
                // The click listener is attached only when the body view is first inflated; the
                // URL tag is rewritten on every bind, so a reused view opens the current member's
                // link.
                view = inflator.inflate(R.layout.party_member_li_body, null);
                new ViewBinder(view).onClick(R.id.whosWhoUrl, this);
            }
            ElectionPartyMember item = get(index);
            new ViewBinder(view)
                .text(R.id.synopsis, item.getSynopsis())
                .tag(R.id.whosWhoUrl, R.id.url, item.getWhosWhoUrl())
            ;
            return view;
        }

        @Override
        public View getTitleView(int index, View view, ViewGroup parent) {
            if (view == null) {
                view = inflator.inflate(R.layout.party_member_li_header, null);
            }
            ElectionPartyMember item = get(index);
            // The birth line grows only from the parts present. A date longer than 10 characters
            // is cut to its first 10 characters, giving "Born on <date> in <place>". With neither
            // part it reads just "Born".
            String birthInfo = "Born";
            String birthDate = item.getDateOfBirth();
            if (!StringUtils.isEmpty(birthDate)) {
                if (birthDate != null && birthDate.length() > 10)
                    birthDate = birthDate.substring(0, 10);
                birthInfo += " on " + birthDate;
            }
            if (StringUtils.isNotEmpty(item.getBirthPlace()))
                birthInfo += " in " + item.getBirthPlace();
            new ViewBinder(view)
                .image(R.id.image, item.getPictureUrl())
                .text(R.id.name, item.getName())
                .text(R.id.billboard, item.getComment())
                .text(R.id.birthPlace, birthInfo);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The tag is turned into text by concatenation, so a missing URL becomes "null".
            if (v.getId() == R.id.whosWhoUrl) {
                ((NavigationActivity) getActivity()).navigateTo(WebBrowser.ROUTE, new WebBrowser.Builder().url("" + v.getTag(R.id.url)).bundle());
            }
        }
    }
}
