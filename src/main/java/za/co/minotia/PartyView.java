/*
 * Tabbed pager for one party, found in the config by the party id in the arguments. It has three
 * pages: news for the party's category, members chosen by the evaluated who's-who id, and the
 * history article. ROUTE builds the navigation route for a party, and FollowedParties uses it for
 * its sidebar items.
 */
package za.co.minotia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.miritix.app.Fragment;
import com.miritix.ui.TabbedViewPager2;
import com.miritix.ui.articles.ArticleWebView;

import za.co.minotia.config.ElectionNewsCategory;

public class PartyView extends TabbedViewPager2 {
    private Builder args;
    private Party party;
    /**
     * An acronym such as "XYZ" gives the route "partyview/XYZ".
     */
    public static final String ROUTE(String partyId) {
        return "partyview/" + partyId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without being recreated.
        setRetainInstance(true);
        indicatorColor = Color.parseColor("#73C4A8");
        indicatorDividerColor = Color.parseColor("#73C4A8");
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // The arguments and the party are read again each time the view is created.
        args = new Builder(getArguments());
        party = ElectionsApp.config().party(args.partyId());
        setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Exactly three pages; getPageTitle and getItem must agree on this order.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Every position other than 0 and 1 maps to history, matching getItem's default
                // branch.
                return position == 0 ? "NEWS" : position == 1 ? "MEMBERS" : "HISTORY";
            }

            @Override
            public Fragment getItem(int pos) {
                switch (pos) {
                    case 0: return new ElectionNewsCategory.Builder().setCategory(party.getAcronym())
                            .data("party", party)
                            .fragName("party.news")
                            .build();
                    // The members page gets the evaluated who's-who expression, not the raw
                    // acronym.
                    case 1: return new PartyMembers.Builder().party(party.getWhoswhoId().eval())
                            .data("party", party)
                            .fragName("party.members")
                            .build();
                    default:
                        // The history page shows the party's history article with sharing,
                        // comments and keywords turned off.
                        return new ArticleWebView.Builder().shareEnabled(false).commentsEnabled(false).showKeywords(false).articleId(party.historyArticleId)
                                .data("party", party)
                                .fragName("party.history")
                                .build();
                }
            }
        });
    }
    public static class Builder extends Fragment.Builder<TabbedViewPager2> {
        private static final String KEY_PARTY = "partyId";

        public Builder() {

        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        public String partyId() {
            return bundle.getString("partyId");
        }

        public Builder partyId(String partyId) {
            bundle.putString("partyId", partyId);
            return this;
        }
    }
}
