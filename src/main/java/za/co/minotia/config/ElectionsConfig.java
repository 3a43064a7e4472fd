/*
 * Holds the elections app configuration that Jackson reads from JSON, with nested types for the
 * passport URL, provinces, map colours and ad zones. init runs the base setup first, then
 * initialises routes with this config so party routes exist, then binds sidebar items to routes.
 * After that it registers a keyword-search CMS category for each party and inserts sidebar items
 * for followed parties before the "follow_end" item. Lookups of a party by acronym or map id and
 * of a province by id are linear, case-insensitive scans.
 */
package za.co.minotia.config;

import android24.ui.collectionview.TemplateService;

import com.miritix.CxensePlugin;
import com.miritix.ads.AdConfig;
import com.miritix.app.App;
import com.miritix.cms.CategoryType;
import com.miritix.cms.CmsCategory;
import com.miritix.ui.Sidebar;
import com.miritix.ui.cms.CmsAppConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;

import za.co.minotia.ElectionsApp;
import za.co.minotia.FollowedParties;
import za.co.minotia.Party;
import za.co.minotia.R;

public class ElectionsConfig extends CmsAppConfig {

    public ElectionsAdConfig adConfig;
    private ArrayList<Party> parties = new ArrayList<Party>();
    /**
     * Read from the JSON key "sidebar"; init and getSidebarItems need it to be non-null.
     */
    @JsonProperty("sidebar")
    Sidebar.Config sidebarConfig;
    private ElectionRoutes routes;
    private String liveElectionYears;
    private MapSection mapConfig;
    private ArrayList<Province> provinces;
    private UgcConfig ugcConfig;
    /**
     * Starts as an empty entry, so getCxense is not null unless a null is set.
     */
    CxensePlugin.ConfigEntry cxense = new CxensePlugin.ConfigEntry();
    TemplateService templateService;

    public static class UgcConfig {
        /**
         * A format pattern whose %s is replaced by the user id in passportUrlForUser.
         */
        private String passportUrl = "http://www.elections.example/Elections/My2014/User/%s";

        public String getPassportUrl() {
            return passportUrl;
        }

        public void setPassportUrl(String passportUrl) {
            this.passportUrl = passportUrl;
        }

        /**
         * Replaces %s in the pattern with the given id, so a pattern ending "/User/%s" and id
         * "abc" gives ".../User/abc". If String.format throws, for example on a malformed pattern,
         * the error is logged and an empty string is returned.
         */
        public String passportUrlForUser(String kuid) {
            String urlString = "";

            try {
                urlString = String.format(passportUrl, kuid);
            } catch (Exception ex) {
                App.log().error(this, ex);
            }

            return urlString;
        }
    }

    public static class Province {
        /**
         * The JSON keys are capitalised ("Id", "Name"), unlike the Java field names.
         */
        @JsonProperty("Id")
        String id;
        @JsonProperty("Name")
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class MapSection {
        /**
         * Preference key that stores the 2016 map setting across launches.
         */
        private static final String PREF_2016_ENABLED = "elections.config.map.y2016Enabled";
        private Map<String, String> partyColors;
        private NavigableMap<Integer, String> voterTurnoutColors;
        private boolean year2016Enabled = false;

        public Map<String, String> getPartyColors() {
            return partyColors;
        }

        public NavigableMap<Integer, String> getVoterTurnoutColors() {
            return voterTurnoutColors;
        }

        public void setVoterTurnoutColors(NavigableMap<Integer, String> voterTurnoutColors) {
            this.voterTurnoutColors = voterTurnoutColors;
        }

        public void setPartyColors(Map<String, String> partyColors) {
            this.partyColors = partyColors;
        }

        /**
         * A stored preference takes precedence; the field is only the fallback when no preference
         * has been saved. The log line reads the preference with a default of false, so it can
         * differ from the value returned.
         */
        public boolean isYear2016Enabled() {
            App.log().debug(this, "get year2016Enabled: %s %s", year2016Enabled, App.prefs().get(PREF_2016_ENABLED, false));
            return App.prefs().get(PREF_2016_ENABLED, year2016Enabled);
        }

        /**
         * Writes both the field and the stored preference, so later reads return this value even
         * in a fresh config.
         */
        public void setYear2016Enabled(boolean enabled) {
            App.log().debug(this, "set year2016Enabled: %s", enabled);
            this.year2016Enabled = enabled;
            App.prefs().set(PREF_2016_ENABLED, enabled);
        }
    }

    public ArrayList<Party> getParties() {
        return parties;
    }

    @Override
    public String svcUrl() {
        // The service base URL and the credentials below come from string resources, not from the
        // JSON config.
        return App.string(R.string.wsmobileLiveUrl);
    }

    /**
     * Always false.
     */
    public boolean componentPreview() {
        return false;
    }

    public void setParties(ArrayList<Party> parties) {
        this.parties = parties;
    }

    /**
     * Returns the first party whose acronym matches ignoring case, for example "abc" finds "ABC",
     * or null when none matches.
     */
    public Party party(String party) {
        for (Party p : parties) {
            if (p.getAcronym().equalsIgnoreCase(party)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Compares against the evaluated map id of each party, ignoring case; returns null when none
     * matches.
     */
    public Party partyByMapId(String mapId) {
        for (Party p : parties) {
            if (p.getMapId().eval().equalsIgnoreCase(mapId)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public ElectionRoutes getRoutes() {
        return routes;
    }

    @Override
    public String serviceUsername() {
        return ElectionsApp.string(R.string.wsmobileAppName);
    }

    @Override
    public String servicePassword() {
        return ElectionsApp.string(R.string.wsmobileApiKey);
    }

    public ArrayList<Sidebar.Item> getSidebarItems() {
        return sidebarConfig.getItems();
    }

    public Sidebar.Config getSidebarConfig() {
        return sidebarConfig;
    }

    public void setSidebarConfig(Sidebar.Config sidebarConfig) {
        this.sidebarConfig = sidebarConfig;
    }

    public void setRoutes(ElectionRoutes routes) {
        this.routes = routes;
    }

    public String getLiveElectionYears() {
        return liveElectionYears;
    }

    public void setLiveElectionYears(String liveElectionYears) {
        this.liveElectionYears = liveElectionYears;
    }

    @Override
    public void init() {
        super.init();

        // Must run before sidebarConfig.init, which binds items to routes that include the
        // per-party routes added here.
        routes.init(this);
        // bind the sidebar items to their routes, now that every route is registered
        sidebarConfig.init(this);

        // --------
        // FOLLOWED PARTIES
        // --------
        ArrayList<Sidebar.Item> followed = new ArrayList<Sidebar.Item>();

        // Each party gives a sidebar item only if it is followed, but every party gets a CMS
        // category.
        for (Party p : getParties()) {
            if(FollowedParties.isFollowing(p.getAcronym()))
                followed.add(FollowedParties.createSidebarItem(p));

            // The category's name and id are both the acronym, and its URL is "News/Companies/"
            // plus the acronym, so party "ABC" maps to "News/Companies/ABC".
            CmsCategory category = new CmsCategory();
            category.setName(p.getAcronym());
            category.setId(p.getAcronym());
            category.setType(CategoryType.KeywordSearch);
            category.setUrl("News/Companies/" + p.getAcronym());
            category.setAdZone(p.getAdId());
            category.setFeatureAdUrl(p.getFeatureAdUrl());
            addCategory(category);
        }

        // ----
        // Append the followed parties
        // The followed parties are inserted BEFORE the "follow_end" marker
        // ----
        int marker = -1;
        // Items for followed parties go just before the "follow_end" item. With the marker at
        // index 3 and two followed parties, they take indexes 3 and 4 and the marker moves to 5.
        // A sidebar without the marker shows no followed parties, as FollowedParties then leaves
        // it alone too.
        for (int i = 0; i < getSidebarItems().size(); i++) {
            // Only the first item with id "follow_end" is used as the marker.
            if ("follow_end".equals(getSidebarItems().get(i).getId())) {
                marker = i;
                break;
            }
        }

        if (marker > -1)
            getSidebarItems().addAll(marker, followed);
    }

    public MapSection getMapConfig() {
        return mapConfig;
    }

    public void setMapConfig(MapSection mapConfig) {
        this.mapConfig = mapConfig;
    }

    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<Province> provinces) {
        this.provinces = provinces;
    }

    /**
     * A case-insensitive id match is returned at once. Otherwise the last province whose id is
     * "ot" is returned, or null when there is none. With provinces "gp" and "ot", id "xx" gives
     * the "ot" province.
     */
    public Province province(String id) {
        Province ot = null;

        for (Province p : provinces) {
            if (p.getId().equalsIgnoreCase(id))
                return p;

            if (p.getId().equalsIgnoreCase("ot")) ot = p;
        }

        return ot;
    }

    public String getProvinceName(String id) {
        Province p = province(id);
        // Falls back to the id itself when no province, not even "ot", is found.
        return (p != null) ? p.getName() : id;
    }

    public UgcConfig getUgcConfig() {
        return ugcConfig;
    }

    public void setUgcConfig(UgcConfig ugcConfig) {
        this.ugcConfig = ugcConfig;
    }

    public CxensePlugin.ConfigEntry getCxense() {
        return cxense;
    }

    public void setCxense(CxensePlugin.ConfigEntry cxense) {
        this.cxense = cxense;
    }

    public TemplateService getTemplateService() {
        return templateService;
    }

    public void setTemplateService(TemplateService templateService) {
        this.templateService = templateService;
    }

    /**
     * An inner, non-static class, so each instance is tied to an ElectionsConfig. Every ad zone
     * defaults to an empty string until it is set.
     */
    public class ElectionsAdConfig extends AdConfig {

        String detailsAdZone = "";
        String mapsAdZone = "";
        String addMorePartiesAdZone = "";
        String homepageAdZone= "";

        public String getdetailsAdZone() {
            return detailsAdZone;
        }

        public void setdetailsAdZone(String detailsAdZone) {
            this.detailsAdZone = detailsAdZone;
        }

        public String getmapsAdZone() {
            return mapsAdZone;
        }

        public void setmapsAdZone(String mapsAdZone) {
            this.mapsAdZone = mapsAdZone;
        }

        public String getaddMorePartiesAdZone() {
            return addMorePartiesAdZone;
        }

        public void setaddMorePartiesAdZone(String addMorePartiesAdZone) {
            this.addMorePartiesAdZone = addMorePartiesAdZone;
        }

        public String gethomepageAdZone() {
            return homepageAdZone;
        }

        public void sethomepageAdZone(String homepageAdZone) {
            this.homepageAdZone = homepageAdZone;
        }
    }

    @Override
    public ElectionsAdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(ElectionsAdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
