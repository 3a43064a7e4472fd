/*
 * Builds the app's route table. registerRoutes adds fixed routes that map a path to a fragment
 * class, sometimes with a title. init adds one route per party from the elections config;
 * ElectionsConfig.init calls it before it binds the sidebar, so party routes exist by then.
 * registerTypes gives Jackson a type name for each route class, so polymorphic route entries in
 * JSON config can be read into the right class. Each nested route class sets its fragment class
 * and route name in its constructor.
 */
package za.co.minotia.config;

import android.graphics.Color;
import android.os.Bundle;

import com.miritix.app.Fragment;
import com.miritix.app.config.AppConfig;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.CmsCategoryRoute;
import com.miritix.ui.config.Routes;
import com.miritix.ui.config.StaticRoute;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import za.co.minotia.AmIRegistered;
import za.co.minotia.FollowedParties;
import za.co.minotia.LiveHomeScreen;
import za.co.minotia.Party;
import za.co.minotia.PartyView;
import za.co.minotia.RegistrationChecker;
import za.co.minotia.RegistrationStatusScreen;
import za.co.minotia.SectionItem;
import za.co.minotia.SettingsFrag;
import za.co.minotia.VoteForm;
import za.co.minotia.VoteList;
import za.co.minotia.VoteResults;
import za.co.minotia.VotingStationArea;
import za.co.minotia.VotingStationMap;
import za.co.minotia.VotingStationProvince;
import za.co.minotia.stats.AppWebView;
import za.co.minotia.stats.ComparativeMapFragment;
import za.co.minotia.stats.LiveResultsFragment;
import za.co.minotia.stats.LocalComparativeMapFragment;
import za.co.minotia.stats.LocalLiveResultsFragment;
import za.co.minotia.stats.LocalPreviousResultsFragment;
import za.co.minotia.stats.NationalVoterTurnoutFragment;
import za.co.minotia.stats.PartyMapFragment;
import za.co.minotia.stats.PreviousResultsFragment;
import za.co.minotia.ugc.FeelPickerFragment;
import za.co.minotia.ugc.PassportFrag;
import za.co.minotia.ugc.UgcPhotoTabs;

public class ElectionRoutes extends Routes {
    /**
     * Fixes the serialized form's version id for this Serializable subclass of Routes.
     */
    private static final long serialVersionUID = -4404654392155411645L;

    @Override
    public void init(AppConfig config) {
        super.init(config);
        // The cast needs the config to be an ElectionsConfig; any other AppConfig throws
        // ClassCastException.
        ElectionsConfig appConfig = (ElectionsConfig) config;
        for (Party p : appConfig.getParties()) {
            // The route key comes from PartyView.ROUTE with the party acronym, and the party name
            // is the route's title, so each party gets its own PartyView route.
            StaticRoute r = new StaticRoute(PartyView.ROUTE(p.getAcronym()), PartyView.class,
                    p.getName());
            r.init();
            addRoute(r);
        }
    }

    @Override
    public void registerRoutes() {
        // The city and suburb paths both open VotingStationArea.
        addRoute(new StaticRoute("votingstation/city", VotingStationArea.class));
        addRoute(new StaticRoute("votingstation/suburb", VotingStationArea.class));
        addRoute(new StaticRoute("votinstations/map", VotingStationMap.class));
        addRoute(new StaticRoute(AmIRegistered.ROUTE_SUCCESS, AmIRegistered.SuccessResponse.class));
        addRoute(new StaticRoute(WebBrowser.ROUTE, WebBrowser.class));
        addRoute(new StaticRoute("feelpickerfrag", FeelPickerFragment.class));
        // The third argument is the title shown for the route.
        addRoute(new StaticRoute("vote/results", VoteResults.class, "RESULTS"));
        StaticRoute route = new StaticRoute("vote/form", VoteForm.class, "SUBMIT YOUR VOTE");
        // This route is flagged not to be added to the back stack, unlike the other routes here,
        // which keep the default.
        route.setAddToBackStack(false);
        addRoute(route);
    }

    public static void registerTypes(ObjectMapper objectMapper) {
        // The names here are the type ids that JSON route entries must carry. For the nested
        // classes below they match each class's ROUTE constant, for example "where_to_vote" and
        // "election_news".
        objectMapper.registerSubtypes(new NamedType(WhereToVoteRoute.class, "where_to_vote"),
                new NamedType(AmIRegisteredRoute.class, "am_i_registered"),
                new NamedType(FollowedPartiesRoute.class, "followed_parties"),
                new NamedType(VoteRoute.class, "vote"),
                new NamedType(PreviousResultsFragment.Route.class, "prevmap"),
                new NamedType(LiveResultsFragment.Route.class, "liveresults"),
                new NamedType(AppWebView.Route.class, "appwebview"),
                new NamedType(SettingsFrag.Route.class, "settings"),
                new NamedType(PassportFrag.Route.class, "ugc_passport"),
                new NamedType(UgcPhotoTabs.Route.class, "ugc_photos"),
                new NamedType(LiveHomeScreen.Route.class, "livehomeScreen"),
                new NamedType(ElectionNewsRoute.class, "election_news"),
                new NamedType(ComparativeMapFragment.Route.class, "comparitivemap"),
                new NamedType(PartyMapFragment.Route.class, "partymap"),
                new NamedType(RegistrationStatusScreen.Route.class, "registrationStatusScreen"),
                new NamedType(RegistrationChecker.Route.class, "registrationchecker"),
                new NamedType(NationalVoterTurnoutFragment.Route.class, "national_voter_turnout"),
                new NamedType(LocalPreviousResultsFragment.Route.class, "local_previous_results"),
                new NamedType(LocalLiveResultsFragment.Route.class, "local_live_results"),
                new NamedType(LocalComparativeMapFragment.Route.class, "local_comparative_map"),
                new NamedType(SectionItem.class, "section")
        );
    }

    /**
     * Opens VotingStationProvince under the route name "where_to_vote".
     */
    public static class WhereToVoteRoute extends BaseRoute {
        public static final String ROUTE = "where_to_vote";

        public WhereToVoteRoute() {
            setFragmentClass(VotingStationProvince.class);
            setRoute(ROUTE);
        }
    }

    /**
     * Opens AmIRegistered; ROUTE is package-private, unlike the public constants of the other
     * routes.
     */
    public static class AmIRegisteredRoute extends BaseRoute {
        static final String ROUTE = "am_i_registered";

        public AmIRegisteredRoute() {
            setFragmentClass(AmIRegistered.class);
            setRoute(ROUTE);
        }
    }

    /**
     * Opens FollowedParties under "followed_parties".
     */
    public static class FollowedPartiesRoute extends BaseRoute {
        static final String ROUTE = "followed_parties";

        public FollowedPartiesRoute() {
            setFragmentClass(FollowedParties.class);
            setRoute(ROUTE);
        }
    }

    /**
     * A CMS category route whose content is shown by VoteList.
     */
    public static class VoteRoute extends CmsCategoryRoute {
        public static final String ROUTE = "vote";

        public VoteRoute() {
            setFragmentClass(VoteList.class);
            setRoute(ROUTE);
        }
    }

    /**
     * A CMS category route that shows its articles in ElectionNewsCategory.
     */
    public static class ElectionNewsRoute extends CmsCategoryRoute {
        public static final String ROUTE = "election_news";

        public ElectionNewsRoute() {
            setFragmentClass(ElectionNewsCategory.class);
            setRoute(ROUTE);
        }

        /**
         * After base activation, turns the toolbar title white. The cast needs the navigation
         * controller's context to be a SidebarActivity.
         */
        @Override
        public void activate(Fragment routeFrag, Bundle data, NavigationController navigationController) {
            super.activate(routeFrag, data, navigationController);
            ((SidebarActivity) navigationController.getContext()).getToolbar().setTitleTextColor(Color.WHITE);
        }
    }

}
