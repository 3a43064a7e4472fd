/*
 * Shows the configured parties in a list, each with a follow toggle, and keeps the stored follow
 * choice and the sidebar in step with that toggle. afterViewCreated builds the adapter and fills
 * it from the elections config. Each row's toggle carries its row index as a tag. onClick reads
 * that index back to find the party, then calls toggleFollowing. toggleFollowing flips the stored
 * flag, fires a follow or unfollow event, and adds or removes the party's sidebar item between the
 * "follow_start" and "follow_end" markers. It then refreshes both lists. isFollowing and
 * createSidebarItem are static, so they can be called without an instance of this fragment.
 */
package za.co.minotia;

import android.view.View;
import android.widget.ListView;

import app.StringUtils;
import app.data.ChangeEvent;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.widgets.DataSourceAdapter;

import java.util.ArrayList;

@Layout(R.layout.followed_parties)
public class FollowedParties extends Fragment implements View.OnClickListener {
    private DataSourceAdapter<Party> adapter;
    public static final String ROUTE = "followed_parties";

    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.bottomAd)
    BottomBannerAd bottomAd;

    private static String followPartiesAdZone = "AddMoreParties";

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // The adapter is kept in a field because onClick and toggleFollowing look parties up
        // through its data source by row index.
        list.setAdapter(adapter = new DataSourceAdapter<Party>(getActivity(), R.layout.followed_parties_item) {
            @Override
            public View createView(int index, Party item) {
                View v = super.createView(index, item);
                // The listener is attached when a row view is created, while bindView stores the
                // current row index on the same toggle; onClick reads that tag to know which party
                // was tapped.
                v.findViewById(R.id.follow).setOnClickListener(FollowedParties.this);
                return v;
            }

            @Override
            public void bindView(int index, View view, Party item) {
                new ViewBinder(view)
                    .text(R.id.title, item.getAcronym())
                    .text(R.id.subtitle, item.getName())
                    .checked(R.id.follow, isFollowing(item.getAcronym()))
                    .image(R.id.icon, item.getImage())
                    .tag(R.id.follow, R.id.index, index);
            }
        });
        adapter.getDataSource().update(ElectionsApp.config().getParties());
        loadBottomBannerAd();
    }

    private void loadBottomBannerAd() {
        if (this.bottomAd != null) {
            // The configured zone, else the default one.
            this.bottomAd.loadAd(StringUtils.value(ElectionsApp.config().getAdConfig().getaddMorePartiesAdZone(), followPartiesAdZone));
        }
    }

    protected void toggleFollowing(String acronym) {
        ArrayList<Sidebar.Item> items = ((MainActivity) getActivity()).getSidebar().items();
        // The new state is the inverse of the stored one; it picks the event name and decides
        // whether the scan below looks for an insert position or for an existing item.
        boolean insert = !isFollowing(acronym);
        // store the setting
        App.prefs().set(key(acronym), insert);
        Party party = ElectionsApp.config().party(acronym);
        // trigger the event
        if (insert)
            App.events().trigger("party.follow", party);
        else
            App.events().trigger("party.unfollow", party);

        // determine insert index
        int index = -1;
        // Only simple items after the one with id "follow_start" are examined, and the scan stops
        // at "follow_end". On insert, index is the first item whose text sorts after the acronym
        // ignoring case, or the "follow_end" position if none does, so followed parties stay
        // alphabetical: with ABC and XYZ between the markers, inserting "MNO" stops at XYZ and
        // goes before it. On removal, index is the item whose text equals the acronym ignoring
        // case.
        boolean started = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Sidebar.SimpleItem) {
                Sidebar.SimpleItem item = (Sidebar.SimpleItem) items.get(i);
                if (started) {
                    if ("follow_end".equals(item.getId())) {
                        if (insert && index == -1)
                            index = i;
                        break;
                    } else if (insert) {
                        if (item.getText().compareToIgnoreCase(acronym) > 0) {
                            index = i;
                            break;
                        }
                    } else if (item.getText().equalsIgnoreCase(acronym)) {
                        index = i;
                        break;
                    }
                } else if ("follow_start".equals(item.getId())) {
                    started = true;
                }
            }
        }

        // Index stays -1 when there is no "follow_start" marker or no matching item; the
        // preference and event above are still applied, and only the sidebar is left untouched.
        if (index > -1) {
            if (insert) {
                Sidebar.Item item = createSidebarItem(party);
                item.setSidebar(((MainActivity)getActivity()).getSidebar());
                items.add(index, item);
            } else {
                items.remove(index);
            }
            // trigger sidebar refresh
            ((MainActivity)getActivity()).getSidebar().getAdapter().getDataSource().fireChanged(ChangeEvent.UPDATE);
        }
        // trigger adapter to recreate views
        adapter.getDataSource().fireChanged(ChangeEvent.UPDATE);
    }

    /**
     * Builds a sidebar entry that routes to the party's PartyView, with the acronym as the party
     * id; for a null party it returns an empty item.
     */
    public static Sidebar.Item createSidebarItem(Party p) {
        Sidebar.SimpleItem i = new Sidebar.SimpleItem();
        if (p != null) {
            i.setIcon(p.getImage());
            i.setText(p.getAcronym());
            i.setRoute(PartyView.ROUTE(p.getAcronym()));
            i.setData(new PartyView.Builder().partyId(p.getAcronym()).bundle());
        }
        return i;
    }

    /**
     * A party never toggled reads as not followed, because false is the default.
     */
    public static boolean isFollowing(String acronym) {
        return App.prefs().get(key(acronym), false);
    }

    private static String key(String acronym) {
        // One preference per acronym, used as given, so "ABC" and "abc" are separate keys.
        return "party_follow_" + acronym;
    }

    @Override
    public void onClick(View v) {
        // The tag was stored under R.id.index by bindView as an int index, hence the Integer cast.
        int pos = (Integer) v.getTag(R.id.index);
        toggleFollowing(adapter.getDataSource().get(pos).getAcronym());
    }
}
