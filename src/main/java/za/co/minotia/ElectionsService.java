/*
 * Fetches election data for the app and hands each result to a caller's Callback: voting stations,
 * party and area results, voter turnout, vote shifts, comparisons with a previous election, party
 * member lists and user tips. The data comes from remote services resolved through Cms. Most
 * methods build a cache key from their inputs and ask tryGet to answer from cache first. Only on a
 * miss do they pick a service call by the criteria's zoom level, passing a Request that carries
 * the key, a cache time and getCache(). Live results skip the cache read and instead send the
 * stamp of the last update, which PartyEntityCallbackAdapter and LiveRequestCallback store in the
 * static Cache after each non-empty reply and swap back in when the server returns nothing new. A
 * single shared instance is handed out by instance().
 */
package za.co.minotia;

import app.Callback;
import app.StringUtils;

import com.miritix.ComparativeResult;
import com.miritix.DcPartyResult;
import com.miritix.ElectionPartyMember;
import com.miritix.ElectionsComparativeResultsService;
import com.miritix.ElectionsLeadingPartyResultsService;
import com.miritix.ElectionsPartyResultsService;
import com.miritix.ElectionsPartyVoteShiftingService;
import com.miritix.ElectionsVoterStatsService;
import com.miritix.FromDate;
import com.miritix.LiveTickerResult;
import com.miritix.MetroPartyResult;
import com.miritix.MunicipalityComparativeResult;
import com.miritix.MunicipalityPartyResult;
import com.miritix.MunicipalityVoterStats;
import com.miritix.PagedList;
import com.miritix.PartyResult;
import com.miritix.PartyResultBase;
import com.miritix.PartyResultCollection;
import com.miritix.PartyResultEntity;
import com.miritix.Province;
import com.miritix.ProvinceComparativeResult;
import com.miritix.ProvincePartyResult;
import com.miritix.ProvinceVoterStats;
import com.miritix.Tip;
import com.miritix.UpdateStream;
import com.miritix.UserTip;
import com.miritix.VoteShiftingResult;
import com.miritix.VoterStats;
import com.miritix.VotingDisctrictPartyResult;
import com.miritix.VotingDistrictComparativeResult;
import com.miritix.VotingDistrictVoterStats;
import com.miritix.VotingStation;
import com.miritix.WardPartyResult;
import com.miritix.WhosWhoService;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.cms.Cms;
import com.miritix.rest.CallbackAdapter;
import com.miritix.rest.CallbackListAdapter;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit.client.Response;

import za.co.minotia.stats.StatsFragment;
import za.co.minotia.stats.StatsType;
import za.co.minotia.stats.StatsUtils;
import za.co.minotia.stats.ZoomLevel;

/**
 * Extends RestService, whose tryGet, cacheKey and getCache helpers the cached lookups below rely
 * on. Every public fetch method returns void and delivers its answer only through the callback it
 * is given.
 */
public class ElectionsService extends RestService {


    /**
     * 7,200,000, which is two hours when read as milliseconds. The other long-lived cache times
     * below use the same value.
     */
    public static final int MAJOR_METRO_CACHE_TIME = 2 * 60 * 60 * 1000;

    public static final int GROUP_PARTY_RESULT_CACHE_TIME = 2 * 60 * 60 * 1000;

    public static final int WHOSWHO_CACHE_TIME = 2 * 60 * 60 * 1000;

    /**
     * 300,000, five minutes in milliseconds. It bounds how long a stored live entity and its
     * last-update stamp can be reused when the server later answers with no new results.
     */
    private static final long UPDATE_CACHE_TIME = 5 * 60 * 1000;

    /**
     * Public alias of UPDATE_CACHE_TIME, used by PartyEntityCallbackAdapter for the live entities
     * and stamps it stores.
     */
    public static final long LIVE_UPDATE_CACHE_TIME = UPDATE_CACHE_TIME;

    /**
     * Prefix for grouped result keys; the key plus LIVE_LAST_UPDATED_SUFFIX names the entry
     * holding the stamp of the last grouped reply.
     */
    private static final String GROUPED_PARTY_RESULTS_LIVE_KEY = "grouped_results";

    /**
     * Used as-is as the cache key for major metro results, so every criteria value shares one
     * entry. The stamp is kept under this key plus LIVE_LAST_UPDATED_SUFFIX, i.e.
     * "major_metro_results.live".
     */
    private static final String MAJOR_METRO_RESULTS_LIVE_KEY = "major_metro_results";

    /**
     * Appended to a result key to name the entry where that result's last-update stamp is kept.
     */
    private static final String LIVE_LAST_UPDATED_SUFFIX = ".live";

    private static final String TAG = ElectionsService.class.getName();

    /**
     * Describes which results to fetch: stats type, election type, zoom level, year, and the area
     * with its parent area. Methods that pass toString() to cacheKey depend on it changing
     * whenever any field changes.
     */
    public static class ElectionResultCriteria {
        public ZoomLevel zoom;
        public ElectionType electionType;
        public String electionYear;
        public String areaId;
        public StatsType type;
        /**
         * As a service argument this is passed only in the Municipality branches, where the
         * services also need the enclosing area. Several cache keys include it at any zoom.
         */
        public String parentAreaId;

        /**
         * Leaves every field null. Callers must set zoom and electionType before fetching, since a
         * Java switch on a null enum and electionType.value() both throw NullPointerException.
         */
        public ElectionResultCriteria() {

        }

        public ElectionResultCriteria(StatsType type, ElectionType electionType, ZoomLevel zoom, String year, String areaId, String parentAreaId) {
            this.zoom = zoom;
            this.electionType = electionType;
            this.electionYear = year;
            this.areaId = areaId;
            this.type = type;
            this.parentAreaId = parentAreaId;
        }

        /**
         * Joins the six fields with "." in a fixed order: type, election type, zoom, year, area,
         * parent area. For example, live and final results for the same area differ in the first
         * part and so get different keys.
         */
        @Override
        public String toString() {
            return StringUtils.join(".", new Object[]{type, electionType, zoom, electionYear, areaId, parentAreaId});
        }
    }

    /**
     * Two-hour lifetime passed with most Request objects below, including the province, city,
     * suburb and voting station lookups, not only party results.
     */
    public static final int PARTY_RESULT_CACHE_TIME = 2 * 60 * 60 * 1000;

    public static final int VOTINGSTATION_CACHE_TIME = 2 * 60 * 60 * 1000;

    public static final int VOTER_STATS_CACHE_TIME = 2 * 60 * 60 * 1000;

    /**
     * Shared instance, created on first use by instance().
     */
    private static ElectionsService inst;

    /**
     * Resolves the main elections service by name through Cms on every call. Its methods take a
     * Request as the final argument to receive the reply.
     */
    public static com.miritix.ElectionsService svc() {
        return Cms.instance().svc("Elections.svc", com.miritix.ElectionsService.class);

    }

    /**
     * Same lookup for the v1 service interface, used only for the map lookup data and the
     * municipalities-with-no-wards list.
     */
    public static com.miritix.v1.ElectionsService svc2015() {
        return Cms.instance().svc("", com.miritix.v1.ElectionsService.class);

    }

    /**
     * Leading-party service, used by getAreaStats and getInternationalVotes.
     */
    public static com.miritix.ElectionsLeadingPartyResultsService leadingSvc() {
        return Cms.instance().svc("ElectionsLeadingPartyResults.svc", ElectionsLeadingPartyResultsService.class);
    }

    /**
     * Party results service, used by the party, yearly, per-party area, grouped, major metro and
     * live ticker fetches.
     */
    public static com.miritix.ElectionsPartyResultsService resultsSvc() {
        return Cms.instance().svc("ElectionsPartyResults.svc", ElectionsPartyResultsService.class);
    }

    /**
     * Voter statistics service, used by getVoterStats and getVoterStatsTurnout.
     */
    public static com.miritix.ElectionsVoterStatsService voterSvc() {
        return Cms.instance().svc("ElectionsVoterStats.svc", ElectionsVoterStatsService.class);
    }

    /**
     * Comparison service, used by getComparativeAreaStats and getComparativeVoterStats.
     */
    public static com.miritix.ElectionsComparativeResultsService comparativeSvc() {
        return Cms.instance().svc("ElectionsComparativeResults.svc", ElectionsComparativeResultsService.class);
    }

    /**
     * Vote-shift service, used only by getVotingShifts.
     */
    public static com.miritix.ElectionsPartyVoteShiftingService votingShiftSvc() {

        return Cms.instance().svc("ElectionsPartyVoteShifting.svc", ElectionsPartyVoteShiftingService.class);
    }

    /**
     * Party member service, used only by getWhosWhoParty.
     */
    public static com.miritix.WhosWhoService whoswho() {
        return Cms.instance().svc("WhosWho.svc", WhosWhoService.class);
    }

    private static final String TICKER_RESULTS_CACHE_KEY = "ticker_results";
    private static final String TICKER_RESULTS_LIVE_KEY = "ticker_results_last_update";

    public ElectionsService() {
    }

    /**
     * Returns the stored instance, creating and storing one on the first call. The local variable
     * shadows the static field, which is why the field is read through the class name.
     */
    public static ElectionsService instance() {
        ElectionsService inst;
        if (ElectionsService.inst != null) {
            inst = ElectionsService.inst;
        } else {
            inst = new ElectionsService();
            ElectionsService.inst = inst;
        }

        return inst;
    }


    /**
     * Loads the province list. tryGet answers from cache when it can; otherwise the request is
     * made with the same key, a two-hour lifetime and getCache().
     */
    public void getProvinces(Callback<ArrayList<Province>> callback) {

        String key = cacheKey("vs.province");
        if (!tryGet(key, true, callback, App.listof(Province.class))) {

            svc().GetProvinces(new Request<ArrayList<Province>>(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));
        }
    }

    /**
     * City names for one province. The province id is part of the key, so each province is cached
     * separately.
     */
    public void getCities(String provinceId, Callback<ArrayList<String>> callback) {
        String key = cacheKey("vs.city", provinceId);
        if (!tryGet(key, true, callback, App.listof(String.class))) {
            svc().GetCities(provinceId, new Request<ArrayList<String>>(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));
        }
    }

    /**
     * Suburb names for one city, keyed by the city name.
     */
    public void getSuburbs(String cityName, Callback<ArrayList<String>> callback) {
        String key = cacheKey("vs.suburb", cityName);
        if (!tryGet(key, true, callback, App.listof(String.class))) {
            svc().GetSuburbs(cityName, new Request<ArrayList<String>>(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));
        }
    }

    /**
     * Stations for a city and suburb. The key starts with "vs" like the coordinate lookup below,
     * followed by the two names.
     */
    public void getVotingStations(String city, String suburb, Callback<ArrayList<VotingStation>> callback) {
        String key = cacheKey("vs", city, suburb);
        if (!tryGet(key, true, callback, App.listof(VotingStation.class))) {
            svc().GetVotingStationsByCityAndSuburb(city, suburb, new Request<ArrayList<VotingStation>>(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));
        }
    }

    public void getVotingStations(LatLng coord, Callback<ArrayList<VotingStation>> callback) {
        // The key uses LatLng.toString while the request sends "latitude,longitude" from
        // String.format. A repeat lookup of the identical point hits the cache, but a point
        // differing in any digit does not.
        String key = cacheKey("vs", coord.toString());
        if (!tryGet(key, true, callback, App.listof(VotingStation.class))) {
            svc().GetVotingStationsByGeoPosition(
                    String.format("%s,%s", coord.latitude, coord.longitude),
                    new Request<ArrayList<VotingStation>>(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));
        }
    }

    /**
     * Members of one party, kept for WHOSWHO_CACHE_TIME under the "whoswho.members." prefix plus
     * the party id.
     */
    public void getWhosWhoParty(String party, Callback<ArrayList<ElectionPartyMember>> callback) {
        String key = cacheKey("whoswho.members.", party);
        if (!tryGet(key, true, callback, App.listof(ElectionPartyMember.class))) {
            whoswho().GetMembersByElectionParty(party, new Request<ArrayList<ElectionPartyMember>>(callback, key, WHOSWHO_CACHE_TIME, getCache()));
        }
    }

    /**
     * Overrides RestService's connectivity check with the state Cms reports.
     */
    @Override
    public boolean isOnline() {
        return Cms.instance().isOnline();
    }

    /**
     * Names the entry holding the last-update stamp for a live key. PartyEntityCallbackAdapter
     * writes it and getPartyResults and getAreaStats read it, so all three must derive the name
     * through this method.
     */
    public static String liveUpdateKey(String key) {
        return StringUtils.join(".", new Object[]{key, ".liveupdate"});
    }

    /**
     * Fetches each party's result for one area, choosing the service call and concrete result type
     * by zoom level. Final results are read from cache, and otherwise fetched with the key and a
     * two-hour lifetime. Live results never read the cache: the key is dropped and the stamp from
     * the previous live reply is sent instead.
     */
    public void getPartyResults(ElectionResultCriteria criteria, Callback<ArrayList<PartyResultBase>> callback) {
        String key = cacheKey("partyresults", criteria.toString());
        // liveKey keeps the full key even after key is nulled below. The adapter uses it to store
        // and reuse live entities.
        String liveKey = key + LIVE_LAST_UPDATED_SUFFIX;
        String lastUpdate = null;
        boolean cache = true;

        // Example: for a live Province view, key becomes null and cache false, and lastUpdate is
        // read from liveUpdateKey(liveKey), the entry the adapter wrote after the last non-empty
        // live reply. For final results lastUpdate stays null.
        if (criteria.type == StatsType.LiveResults) {
            key = null;
            cache = false;

            lastUpdate = Cache.get(liveUpdateKey(liveKey), String.class);
        }

        // In each branch one TypeReference serves both the cache read and the adapter's reuse of a
        // stored live entity, so it must name the type the service returns at that zoom.
        switch (criteria.zoom) {
            case Country:

                TypeReference<PartyResultEntity<PartyResult>> refc = new TypeReference<PartyResultEntity<PartyResult>>() {
                };

                // The adapter hands the caller the entity's results list as
                // ArrayList<PartyResultBase> and, for live stats, updates or reuses the entity
                // stored under liveKey.
                PartyEntityCallbackAdapter<PartyResult> cbc = new PartyEntityCallbackAdapter<PartyResult>(criteria.type, liveKey, refc, callback);
                // With cache false, tryGet is told not to answer from the cached copy, which is
                // how live requests reach the service.
                if (tryGet(key, cache, cbc, refc)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                // The Request is raw and wraps the adapter. On a live call its key is null;
                // otherwise it carries the key and two-hour lifetime.
                resultsSvc().GetPartiesResults(
                        criteria.electionYear,
                        criteria.electionType.value(), lastUpdate, new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;
            // District zoom asks for party totals in one district council, identified by areaId.
            case District:

                TypeReference<PartyResultEntity<DcPartyResult>> refd = new TypeReference<PartyResultEntity<DcPartyResult>>() {
                };

                PartyEntityCallbackAdapter<DcPartyResult> cbd = new PartyEntityCallbackAdapter<DcPartyResult>(criteria.type, liveKey, refd, callback);
                if (tryGet(key, cache, cbd, refd)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                resultsSvc().GetPartiesResultsForDc(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, lastUpdate, new Request(cbd, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;

            // Municipality results need both the municipality id and its province id.
            case Municipality:

                TypeReference<PartyResultEntity<MunicipalityPartyResult>> refm = new TypeReference<PartyResultEntity<MunicipalityPartyResult>>() {
                };

                PartyEntityCallbackAdapter<MunicipalityPartyResult> cbm = new PartyEntityCallbackAdapter<MunicipalityPartyResult>(criteria.type, liveKey, refm, callback);
                if (tryGet(key, cache, cbm, refm)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                resultsSvc().GetPartiesResultsForMunicipalityByProvince(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId,
                        criteria.parentAreaId, lastUpdate, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

            // Province zoom sends only the province id.
            case Province:

                TypeReference<PartyResultEntity<ProvincePartyResult>> refp = new TypeReference<PartyResultEntity<ProvincePartyResult>>() {
                };

                PartyEntityCallbackAdapter<ProvincePartyResult> cbp = new PartyEntityCallbackAdapter<ProvincePartyResult>(criteria.type, liveKey, refp, callback);
                if (tryGet(key, cache, cbp, refp)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                resultsSvc().GetPartiesResultsForProvince(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, lastUpdate, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

            // Ward zoom sends the ward id as areaId.
            case Ward:

                TypeReference<PartyResultEntity<WardPartyResult>> refw = new TypeReference<PartyResultEntity<WardPartyResult>>() {
                };

                PartyEntityCallbackAdapter<WardPartyResult> cbw = new PartyEntityCallbackAdapter<WardPartyResult>(criteria.type, liveKey, refw, callback);
                if (tryGet(key, cache, cbw, refw)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                resultsSvc().GetPartiesResultsForWard(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, lastUpdate, new Request(cbw, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

            // Voting district zoom sends the district id as areaId; the result type name is
            // spelled as declared.
            case VotingDistrict:

                TypeReference<PartyResultEntity<VotingDisctrictPartyResult>> refv = new TypeReference<PartyResultEntity<VotingDisctrictPartyResult>>() {
                };

                PartyEntityCallbackAdapter<VotingDisctrictPartyResult> cbv = new PartyEntityCallbackAdapter<VotingDisctrictPartyResult>(criteria.type, liveKey, refv, callback);
                if (tryGet(key, cache, cbv, refv)) {
                    App.log().debug(TAG, "Returning cache for party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching party results for " + key);
                resultsSvc().GetPartiesResultsForVotingDistrict(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, lastUpdate, new Request(cbv, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;


        }

    }

    /**
     * Fetches one party's results across years for an area. Only Country, Municipality, Province
     * and VotingDistrict zooms issue a request, each through the cache with a two-hour lifetime.
     */
    public void getPartyYearlyResults(String partyId, StatsFragment.Criteria criteria, Callback<ArrayList<PartyResultBase>> callback) {
        // The year is part of the key only for the Municipality zoom. Every fetch below returns
        // every year for the party, so one entry serves all years.
        String key = cacheKey("partyyearlyresults", partyId, criteria.electionType.value(), criteria.areaId, criteria.parentAreaId, (criteria.zoom == ZoomLevel.Municipality) ? criteria.electionYear : "");
        boolean cache = true;


        switch (criteria.zoom) {
            case Country:

                TypeReference<ArrayList<PartyResult>> refc = new TypeReference<ArrayList<PartyResult>>() {
                };

                // CallbackListAdapter re-types the list of concrete results as PartyResultBase for
                // the caller.
                CallbackListAdapter<PartyResult, PartyResultBase> cbc = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbc, refc)) {
                    return;
                }

                // No year is sent; the calls pass the election type, party and, below Country, the
                // area.
                resultsSvc().GetPartyResults(
                        criteria.electionType.value(),
                        partyId, new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;


            case Municipality:
                TypeReference<ArrayList<MunicipalityPartyResult>> refm = new TypeReference<ArrayList<MunicipalityPartyResult>>() {
                };

                CallbackListAdapter<MunicipalityPartyResult, PartyResultBase> cbm = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbm, refm)) {
                    return;
                }

                resultsSvc().GetPartyResultsForMunicipality(
                        criteria.electionType.value(),
                        partyId, criteria.areaId, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;


            case Province:

                TypeReference<ArrayList<ProvincePartyResult>> refp = new TypeReference<ArrayList<ProvincePartyResult>>() {
                };

                CallbackListAdapter<ProvincePartyResult, PartyResultBase> cbp = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbp, refp)) {
                    return;
                }

                resultsSvc().GetPartyResultsForProvince(
                        criteria.electionType.value(),
                        partyId,
                        criteria.areaId, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;


            case VotingDistrict:

                TypeReference<ArrayList<VotingDisctrictPartyResult>> refv = new TypeReference<ArrayList<VotingDisctrictPartyResult>>() {
                };

                CallbackListAdapter<VotingDisctrictPartyResult, PartyResultBase> cbv = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbv, refv)) {
                    return;
                }

                resultsSvc().GetPartyResultsForVotingDistrict(
                        criteria.electionType.value(),
                        partyId, criteria.areaId, new Request(cbv, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;
        }
    }

    /**
     * Fetches how party support moved between the selected election and the previous one for each
     * child area. Country zoom lists provinces, Province zoom municipalities and Municipality zoom
     * voting districts.
     */
    public void getVotingShifts(ElectionResultCriteria criteria, final Callback<ArrayList<VoteShiftingResult>> callback) {
        String key = cacheKey("votingshifts", criteria.toString());

        boolean cache = true;

        String electionType = criteria.electionType.value();
        String electionYear = criteria.electionYear;
        // The comparison year comes from StatsUtils.prevYear applied to the selected year.
        String previousElectionYear = StatsUtils.prevYear(criteria.electionYear);

        TypeReference<ArrayList<VoteShiftingResult>> ref = new TypeReference<ArrayList<VoteShiftingResult>>() {
        };

        // If tryGet answers from cache, the method returns before any service call.
        if (tryGet(key, cache, callback, ref)) {
            return;
        }

        final Request<ArrayList<VoteShiftingResult>> cb = new Request<>(callback);

        switch (criteria.zoom) {
            case Country:
                votingShiftSvc().GetPartyVoteShiftingForProvinces(electionType, electionYear, previousElectionYear, cb);
                break;

            case Municipality:
                votingShiftSvc().GetPartyVoteShiftingForVotingDistricts(electionType, electionYear, previousElectionYear, criteria.areaId, criteria.parentAreaId, cb);
                break;

            case Province:
                votingShiftSvc().GetPartyVoteShiftingForMunicipalities(electionType, electionYear, previousElectionYear, criteria.areaId, cb);
                break;


        }
    }

    /**
     * Fetches grouped party results for the area, always from the server. The stamp saved after
     * the last non-empty reply is sent with the request. LiveRequestCallback then stores a new
     * non-empty result, or swaps in the stored entity when the reply is empty.
     */
    public void getGroupedPartyResults(ElectionResultCriteria criteria, final Callback<PartyResultEntity<PartyResultCollection>> callback) {
        String key = cacheKey(GROUPED_PARTY_RESULTS_LIVE_KEY, criteria.toString());
        String liveKey = key + LIVE_LAST_UPDATED_SUFFIX;
        String lastUpdate = Cache.get(liveKey, String.class);
        String electionType = criteria.electionType.value();

        // A missing stamp is sent as an empty string rather than null.
        if (lastUpdate == null) {
            lastUpdate = "";
        }

        TypeReference<PartyResultEntity<PartyResultCollection>> refc = new TypeReference<PartyResultEntity<PartyResultCollection>>() {
        };

        // The callback writes the stamp back under liveKey, the same key read above, which links
        // consecutive calls. It keeps entities for UPDATE_CACHE_TIME.
        final Request<PartyResultEntity<PartyResultCollection>> cb = new LiveRequestCallback<PartyResultCollection>(callback, key, UPDATE_CACHE_TIME, refc, liveKey);
        switch (criteria.zoom) {
            case Country:
                // Each zoom passes its level value from ZoomLevel.getValue() with the area id.
                // Country passes a fixed country code instead of areaId.
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.Country.getValue(), "za", lastUpdate, cb);
                break;

            case District:
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.District.getValue(), criteria.areaId, lastUpdate, cb);
                break;

            case Municipality:
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.Municipality.getValue(), criteria.areaId, lastUpdate, cb);
                break;

            case Province:
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.Province.getValue(), criteria.areaId, lastUpdate, cb);
                break;

            case Ward:
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.Ward.getValue(), criteria.areaId, lastUpdate, cb);
                break;

            case VotingDistrict:
                resultsSvc().GetGroupedPartyResults(electionType, ZoomLevel.VotingDistrict.getValue(), criteria.areaId, lastUpdate, cb);
                break;
        }
    }

    /**
     * Request subclass for the live ticker; its success passes the list straight on to Request.
     */
    private static class LiveTickerCallback extends Request<ArrayList<LiveTickerResult>> {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
        ArrayList<LiveTickerResult> cachedResults;

        public LiveTickerCallback(Callback cb, String cacheKey, long cacheTime, com.miritix.rest.Cache cache) {
            super(cb, cacheKey, cacheTime, cache);
        }

        public LiveTickerCallback(Callback<ArrayList<LiveTickerResult>> cb, ArrayList<LiveTickerResult> cachedResults) {
            super(cb);
            this.cachedResults = cachedResults;
        }

        @Override
        public void success(ArrayList<LiveTickerResult> result, Response resp) {
            super.success(result, resp);
        }
    }

    /**
     * Fetches major metro results, always from the server, sending the stamp stored under
     * "major_metro_results.live". Because that key ignores the criteria, all years and election
     * types share one stored entity and stamp. Unlike getGroupedPartyResults, a missing stamp is
     * passed as null.
     */
    public void getMajorMetros(ElectionResultCriteria criteria, final Callback<PartyResultEntity<MetroPartyResult>> callback) {

        String liveKey = MAJOR_METRO_RESULTS_LIVE_KEY + LIVE_LAST_UPDATED_SUFFIX;
        String electionType = criteria.electionType.value();
        String lastUpdate = Cache.get(liveKey, String.class);
        App.log().debug(TAG, "Last update for Major Metros " + lastUpdate);

        TypeReference<PartyResultEntity<MetroPartyResult>> ref = new TypeReference<PartyResultEntity<MetroPartyResult>>() {
        };

        Request<PartyResultEntity<MetroPartyResult>> requestCallback = new LiveRequestCallback<MetroPartyResult>(callback, MAJOR_METRO_RESULTS_LIVE_KEY, UPDATE_CACHE_TIME, ref, liveKey);
        resultsSvc().GetMajorMetros(electionType, criteria.electionYear, lastUpdate, requestCallback);
    }

    /**
     * Fetches the leading party for each area one level below the current one: provinces in the
     * country, municipalities in a district council, wards or voting districts in a municipality,
     * district councils or municipalities in a province, and voting districts in a ward. Live
     * handling matches getPartyResults, under an "arearesults" key.
     */
    public void getAreaStats(ElectionResultCriteria criteria, Callback<ArrayList<PartyResultBase>> callback) {
        String key = cacheKey("arearesults", criteria.toString());
        String liveKey = key + LIVE_LAST_UPDATED_SUFFIX;
        String lastUpdate = null;
        boolean cache = true;

        if (criteria.type == StatsType.LiveResults) {
            key = null;
            cache = false;

            lastUpdate = Cache.get(liveUpdateKey(liveKey), String.class);
        }


        switch (criteria.zoom) {
            case Country:
                TypeReference<PartyResultEntity<ProvincePartyResult>> refc = new TypeReference<PartyResultEntity<ProvincePartyResult>>() {
                };

                PartyEntityCallbackAdapter<ProvincePartyResult> cbc = new PartyEntityCallbackAdapter<ProvincePartyResult>(criteria.type, liveKey, refc, callback);
                if (tryGet(key, cache, cbc, refc)) {
                    App.log().debug(TAG, "Returning cache for leading party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching data for leading party results" + key);
                leadingSvc().GetLeadingPartiesForProvinces(
                        criteria.electionYear, criteria.electionType.value(), lastUpdate, new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;

            case District: {

                TypeReference<PartyResultEntity<MunicipalityPartyResult>> refm = new TypeReference<PartyResultEntity<MunicipalityPartyResult>>() {
                };

                PartyEntityCallbackAdapter<MunicipalityPartyResult> cbm = new PartyEntityCallbackAdapter<MunicipalityPartyResult>(criteria.type, liveKey, refm, callback);
                if (tryGet(key, cache, cbm, refm)) {
                    App.log().debug(TAG, "Returning cache for leading party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching data for leading party results" + key);
                leadingSvc().GetLeadingPartiesForMunicipalitiesInDc(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, lastUpdate, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;
            }

            case Municipality:

                boolean isMunWithVds = false;
                // Only the StatsFragment subtype carries isMunWithNoWards, so plain criteria are
                // handled as a municipality that has wards.
                if (criteria instanceof StatsFragment.Criteria) {

                    isMunWithVds = ((StatsFragment.Criteria) criteria).isMunWithNoWards;
                    App.log().debug(TAG, "This is a municipality with voting districts = " + isMunWithVds);
                }


                // Wards are listed only for local elections in municipalities that have wards;
                // every other case lists voting districts. Example: a local election with
                // isMunWithNoWards false calls GetLeadingPartiesForWards, and with it true calls
                // the voting district service.
                if (StatsUtils.isLocalElection(criteria.electionType) && !isMunWithVds) {

                    TypeReference<PartyResultEntity<WardPartyResult>> refw = new TypeReference<PartyResultEntity<WardPartyResult>>() {
                    };

                    PartyEntityCallbackAdapter<WardPartyResult> cbw = new PartyEntityCallbackAdapter<WardPartyResult>(criteria.type, liveKey, refw, callback);
                    if (tryGet(key, cache, cbw, refw)) {
                        App.log().debug(TAG, "Returning cache for leading party results" + key);
                        return;
                    }

                    App.log().debug(TAG, "Fetching data for leading party results" + key);
                    leadingSvc().GetLeadingPartiesForWards(
                            criteria.electionYear,
                            criteria.electionType.value(),
                            criteria.areaId,
                            criteria.parentAreaId, lastUpdate, new Request(cbw, key, PARTY_RESULT_CACHE_TIME, getCache()));

                } else {

                    TypeReference<PartyResultEntity<VotingDisctrictPartyResult>> refp = new TypeReference<PartyResultEntity<VotingDisctrictPartyResult>>() {
                    };

                    PartyEntityCallbackAdapter<VotingDisctrictPartyResult> cbp = new PartyEntityCallbackAdapter<VotingDisctrictPartyResult>(criteria.type, liveKey, refp, callback);
                    if (tryGet(key, cache, cbp, refp)) {
                        App.log().debug(TAG, "Returning cache for leading party results" + key);
                        return;
                    }

                    App.log().debug(TAG, "Fetching data for leading party results" + key);
                    leadingSvc().GetLeadingPartiesForVotingDistrictsByProvince(
                            criteria.electionYear,
                            criteria.electionType.value(),
                            criteria.areaId,
                            criteria.parentAreaId, lastUpdate, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));
                }
                break;

            case Province:

                // District-council elections list the district councils in the province; every
                // other election type lists municipalities.
                if (criteria.electionType == ElectionType.District) {
                    TypeReference<PartyResultEntity<DcPartyResult>> refd = new TypeReference<PartyResultEntity<DcPartyResult>>() {
                    };

                    PartyEntityCallbackAdapter<DcPartyResult> cbd = new PartyEntityCallbackAdapter<DcPartyResult>(criteria.type, liveKey, refd, callback);
                    if (tryGet(key, cache, cbd, refd)) {
                        App.log().debug(TAG, "Returning cache for leading party results" + key);
                        return;
                    }

                    App.log().debug(TAG, "Fetching data for leading party results" + key);
                    leadingSvc().GetLeadingPartiesForDcsByProvince(
                            criteria.electionYear,
                            criteria.electionType.value(),
                            criteria.areaId, lastUpdate, new Request(cbd, key, PARTY_RESULT_CACHE_TIME, getCache()));
                } else {

                    TypeReference<PartyResultEntity<MunicipalityPartyResult>> refm = new TypeReference<PartyResultEntity<MunicipalityPartyResult>>() {
                    };

                    PartyEntityCallbackAdapter<MunicipalityPartyResult> cbm = new PartyEntityCallbackAdapter<MunicipalityPartyResult>(criteria.type, liveKey, refm, callback);
                    if (tryGet(key, cache, cbm, refm)) {
                        App.log().debug(TAG, "Returning cache for leading party results" + key);
                        return;
                    }

                    App.log().debug(TAG, "Fetching data for leading party results" + key);
                    leadingSvc().GetLeadingPartiesForMunicipalitiesInProvince(
                            criteria.electionYear,
                            criteria.electionType.value(),
                            criteria.areaId, lastUpdate, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));

                }


                break;

            case Ward:
                // Ward zoom lists the voting districts inside the ward, so areaId alone identifies
                // it.
                TypeReference<PartyResultEntity<VotingDisctrictPartyResult>> refw = new TypeReference<PartyResultEntity<VotingDisctrictPartyResult>>() {
                };

                PartyEntityCallbackAdapter<VotingDisctrictPartyResult> cbw = new PartyEntityCallbackAdapter<VotingDisctrictPartyResult>(criteria.type, liveKey, refw, callback);
                if (tryGet(key, cache, cbw, refw)) {
                    App.log().debug(TAG, "Returning cache for leading party results" + key);
                    return;
                }

                App.log().debug(TAG, "Fetching data for leading party results" + key);
                leadingSvc().GetLeadingPartiesForVotingDistrictsByWard(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId,
                        lastUpdate, new Request(cbw, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;

        }
    }

    /**
     * Fetches one party's result in each child area: provinces at Country zoom, municipalities at
     * Province zoom, voting districts at Municipality zoom. The key is built from the party, area
     * ids, election type and year.
     */
    public void getAreaStatsForParty(String partyId, StatsFragment.Criteria criteria, Callback<ArrayList<PartyResultBase>> callback) {
        String key = cacheKey("partyarearesults", partyId, criteria.areaId, criteria.parentAreaId, criteria.electionType.value(), criteria.electionYear);
        boolean cache = true;

        // cache is false only for live stats, which skip the cache read but still pass the key to
        // the Request.
        if (criteria.type != StatsType.LiveResults) {
            cache = true;
        } else {
            cache = false;
        }


        switch (criteria.zoom) {
            case Country:

                TypeReference<ArrayList<ProvincePartyResult>> refc = new TypeReference<ArrayList<ProvincePartyResult>>() {
                };


                CallbackListAdapter<ProvincePartyResult, PartyResultBase> cbc = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbc, refc)) {
                    App.log().debug(TAG, "Returning cached item for " + key);
                    return;
                }

                resultsSvc().GetPartyResultsForProvinces(
                        criteria.electionType.value(), criteria.electionYear, partyId, new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;

            case Municipality:

                TypeReference<ArrayList<VotingDisctrictPartyResult>> refv = new TypeReference<ArrayList<VotingDisctrictPartyResult>>() {
                };

                CallbackListAdapter<VotingDisctrictPartyResult, PartyResultBase> cbv = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbv, refv)) {
                    App.log().debug(TAG, "Returning cached item for " + key);
                    return;
                }

                resultsSvc().GetPartyResultsForVotingDistrictsByProvince(
                        criteria.electionType.value(),
                        criteria.electionYear,
                        partyId,
                        criteria.areaId,
                        criteria.parentAreaId, new Request(cbv, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

            case Province:

                TypeReference<ArrayList<MunicipalityPartyResult>> refm = new TypeReference<ArrayList<MunicipalityPartyResult>>() {
                };

                CallbackListAdapter<MunicipalityPartyResult, PartyResultBase> cbm = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbm, refm)) {
                    App.log().debug(TAG, "Returning cached item for " + key);
                    return;
                }

                resultsSvc().GetPartyResultsForMunicipalitiesInProvince(
                        criteria.electionType.value(),
                        criteria.electionYear,
                        partyId,
                        criteria.areaId, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

        }
    }

    /**
     * Compares the selected election with the previous one for each child area. Country zoom lists
     * provinces, Province zoom municipalities and Municipality zoom voting districts, each through
     * the cache with a two-hour lifetime.
     */
    public void getComparativeAreaStats(ElectionResultCriteria criteria, Callback<ArrayList<ComparativeResult>> callback) {
        String key = cacheKey("comparative-arearesults", criteria.toString());
        String prev = StatsUtils.prevYear(criteria.electionYear);
        boolean cache = true;


        switch (criteria.zoom) {
            case Country:


                TypeReference<ArrayList<ProvinceComparativeResult>> refc = new TypeReference<ArrayList<ProvinceComparativeResult>>() {
                };

                CallbackListAdapter<ProvinceComparativeResult, ComparativeResult> cbc = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbc, refc)) {
                    return;
                }


                comparativeSvc().GetComparativeResultsForProvinces(
                        criteria.electionType.value(),
                        criteria.electionYear,
                        prev, new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;


            case Municipality:

                TypeReference<ArrayList<VotingDistrictComparativeResult>> refp = new TypeReference<ArrayList<VotingDistrictComparativeResult>>() {
                };

                CallbackListAdapter<VotingDistrictComparativeResult, ComparativeResult> cbp = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbp, refp)) {
                    return;
                }

                comparativeSvc().GetComparativeResultsForVotingDistrictsInMunicipalityByProvince(
                        criteria.electionType.value(),
                        criteria.electionYear, prev,
                        criteria.areaId, criteria.parentAreaId, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

            case Province:

                TypeReference<ArrayList<MunicipalityComparativeResult>> refm = new TypeReference<ArrayList<MunicipalityComparativeResult>>() {
                };

                CallbackListAdapter<MunicipalityComparativeResult, ComparativeResult> cbm = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbm, refm)) {
                    return;
                }

                comparativeSvc().GetComparativeResultsForMunicipalitiesInProvince(
                        criteria.electionType.value(),
                        criteria.electionYear,
                        prev,
                        criteria.areaId, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));


                break;

        }

    }

    /**
     * Fetches turnout figures for a single area, with one service call per zoom; only Municipality
     * also sends the parent area id. lastUpdate is never assigned here, so every call receives
     * null for it.
     */
    public void getVoterStats(ElectionResultCriteria criteria, Callback<VoterStats> callback) {
        String key = cacheKey("voterstats", criteria.toString());
        String lastUpdate = null;
        boolean cache = true;

        // Live stats skip the cache read, but the Request below still gets the key and
        // VOTER_STATS_CACHE_TIME.
        if (criteria.type != StatsType.LiveResults) {
            cache = true;
        } else {
            cache = false;
        }

        // A true result is treated as the callback having been answered from cache, so no request
        // is made.
        if (tryGet(key, cache, callback, VoterStats.class)) {
            App.log().debug(TAG, "Returning cached item for " + key);
        } else {

            Request<VoterStats> req = new Request<VoterStats>(callback, key, VOTER_STATS_CACHE_TIME, getCache());


            App.log().debug(TAG, "Fetching voter stats for " + key);

            switch (criteria.zoom) {

                case Country:
                    voterSvc().GetVoterStats(criteria.electionYear, criteria.electionType.value(), lastUpdate, req);
                    break;
                case Municipality:
                    voterSvc().GetVoterStatsForMunicipalityByProvince(criteria.electionYear,
                            criteria.electionType.value(), criteria.areaId,
                            criteria.parentAreaId, lastUpdate, req);
                    break;
                case Province:
                    voterSvc().GetVoterStatsForProvince(criteria.electionYear,
                            criteria.electionType.value(), criteria.areaId, lastUpdate, req);
                    break;
                case VotingDistrict:
                    voterSvc().GetVoterStatsForVotingDistrict(criteria.electionYear,
                            criteria.electionType.value(), criteria.areaId, lastUpdate, req);
                    break;
                case Ward:
                    voterSvc().GetVoterStatsForWard(criteria.electionYear,
                            criteria.electionType.value(), criteria.areaId, lastUpdate, req);
                    break;
                case District:
                    voterSvc().GetVoterStatsForDc(criteria.electionYear,
                            criteria.electionType.value(), criteria.areaId, lastUpdate, req);
                    break;
            }
        }

    }

    /**
     * Fetches one area's comparison with the previous election. Country passes the caller's
     * callback as-is because it is already typed for ComparativeResult. The other zooms wrap it in
     * a CallbackAdapter typed for their concrete subtype. Ward zoom makes no request.
     */
    public void getComparativeVoterStats(ElectionResultCriteria criteria, Callback<ComparativeResult> callback) {
        String key = cacheKey("voterstats.comparitive", criteria.toString());
        String prev = StatsUtils.prevYear(criteria.electionYear);
        boolean cache = true;

        if (criteria.type != StatsType.LiveResults) {
            cache = true;
        } else {
            cache = false;
        }

        if (tryGet(key, cache, callback, ComparativeResult.class)) {

        } else {

            switch (criteria.zoom) {
                case Country:

                    if (tryGet(key, cache, callback, ComparativeResult.class)) {
                        return;
                    }

                    comparativeSvc().GetComparativeResult(criteria.electionType.value(), criteria.electionYear, prev, new Request(callback, key, PARTY_RESULT_CACHE_TIME, getCache()));

                    break;
                case Municipality:
                    CallbackAdapter<MunicipalityComparativeResult, ComparativeResult> cbm = new CallbackAdapter<>(callback);
                    if (tryGet(key, cache, cbm, MunicipalityComparativeResult.class)) {
                        return;
                    }

                    comparativeSvc().GetComparativeResultForMunicipalityByProvince(criteria.electionType.value(), criteria.electionYear, prev, criteria.areaId, criteria.parentAreaId, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));

                    break;
                case Province:
                    CallbackAdapter<ProvinceComparativeResult, ComparativeResult> cbp = new CallbackAdapter<>(callback);
                    if (tryGet(key, cache, cbp, ProvinceComparativeResult.class)) {
                        return;
                    }


                    comparativeSvc().GetComparativeResultForProvince(criteria.electionType.value(), criteria.electionYear, prev, criteria.areaId, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));
                    break;
                case Ward:

                    break;
                case VotingDistrict:
                    CallbackAdapter<VotingDistrictComparativeResult, ComparativeResult> cbd = new CallbackAdapter<>(callback);
                    if (tryGet(key, cache, cbd, VotingDistrictComparativeResult.class)) {
                        return;
                    }

                    comparativeSvc().GetComparativeResultForVotingDistrict(criteria.electionType.value(), criteria.electionYear, prev, criteria.areaId, new Request(cbd, key, PARTY_RESULT_CACHE_TIME, getCache()));

                    break;
            }
        }
    }

    /**
     * Always asks for the "2014" international party results, using a Request that holds only the
     * callback, without key or lifetime.
     */
    public void getInternationalVotes(Callback<ArrayList<PartyResultBase>> cb) {
        ElectionsService.leadingSvc().GetInternationalPartyResults("2014", new Request<ArrayList<PartyResultBase>>(cb));
    }

    /**
     * Requests update streams from a new FromDate, without a cache key.
     */
    public void getElectionUpdates(final Callback<ArrayList<UpdateStream>> callback) {
        svc().GetUpdateStreams(new FromDate(), new Request<ArrayList<UpdateStream>>(callback));
    }

    /**
     * The map lookup data is delivered to the caller as a single String.
     */
    public void getMapLookupData(final Callback<String> cb) {
        svc2015().GetMapLookupData(new Request<String>(cb));
    }

    /**
     * Delivers a list of strings from the v1 service, without a cache key.
     */
    public void getMunicipalitiesWithNoWards(final Callback<ArrayList<String>> cb) {
        svc2015().GetMunicipalitiesWithNoWards(new Request<ArrayList<String>>(cb));
    }

    /**
     * Fetches one page of user tips. The adapter's cast unwraps the PagedList to its items, so the
     * caller gets only the list. Page and page size are sent as decimal strings, page size first:
     * page 2 of 20 sends "20", "2".
     */
    public void getUserTips(int page, int pageSize, final Callback<ArrayList<UserTip>> callback) {
        CallbackAdapter<PagedList<UserTip>, ArrayList<UserTip>> cb = new CallbackAdapter<PagedList<UserTip>, ArrayList<UserTip>>(callback) {
            @Override
            protected ArrayList<UserTip> cast(PagedList<UserTip> result) {
                return result.getItems();
            }
        };

        svc().GetUserTips("" + pageSize, "" + page, new Request<PagedList<UserTip>>(cb));
    }

    /**
     * Submits a tip; the callback receives the service's Boolean reply.
     */
    public void addUserTip(Tip tip, Callback<Boolean> callback) {
        svc().InsertUserTip(tip, new Request<Boolean>(callback));
    }

    /**
     * Fetches turnout for each child area: provinces at Country zoom, municipalities at Province
     * zoom, voting districts at Municipality and VotingDistrict zoom. The key holds area ids,
     * election type and year, and the cache is read whatever the stats type.
     */
    public void getVoterStatsTurnout(ElectionResultCriteria criteria, Callback<ArrayList<VoterStats>> callback) {
        String key = cacheKey("voter_turnout_stats", criteria.areaId, criteria.parentAreaId, criteria.electionType.value(), criteria.electionYear);
        boolean cache = true;


        switch (criteria.zoom) {

            case Country:
                TypeReference<ArrayList<ProvinceVoterStats>> refc = new TypeReference<ArrayList<ProvinceVoterStats>>() {
                };

                CallbackListAdapter<ProvinceVoterStats, VoterStats> cbc = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbc, refc)) {
                    return;
                }

                voterSvc().GetVoterStatsForProvinces(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        new Request(cbc, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;

            case Municipality:

                TypeReference<ArrayList<VotingDistrictVoterStats>> refm = new TypeReference<ArrayList<VotingDistrictVoterStats>>() {
                };

                CallbackListAdapter<VotingDistrictVoterStats, VoterStats> cbm = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbm, refm)) {
                    return;
                }

                // Municipality and VotingDistrict zooms call the same voting-district service with
                // areaId.
                voterSvc().GetVoterStatsForVotingDistricts(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, new Request(cbm, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;

            case Province:

                TypeReference<ArrayList<MunicipalityVoterStats>> refp = new TypeReference<ArrayList<MunicipalityVoterStats>>() {
                };

                CallbackListAdapter<MunicipalityVoterStats, VoterStats> cbp = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbp, refp)) {
                    return;
                }

                voterSvc().GetVoterStatsForMunicipalitiesInProvince(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, new Request(cbp, key, PARTY_RESULT_CACHE_TIME, getCache()));

                break;

            case VotingDistrict:
                TypeReference<ArrayList<VotingDistrictVoterStats>> refvd = new TypeReference<ArrayList<VotingDistrictVoterStats>>() {
                };

                CallbackListAdapter<VotingDistrictVoterStats, VoterStats> cbvd = new CallbackListAdapter<>(callback);
                if (tryGet(key, cache, cbvd, refvd)) {
                    return;
                }


                voterSvc().GetVoterStatsForVotingDistricts(
                        criteria.electionYear,
                        criteria.electionType.value(),
                        criteria.areaId, new Request(cbvd, key, PARTY_RESULT_CACHE_TIME, getCache()));
                break;
        }

    }

    /**
     * Fetches ticker entries through a LiveTickerCallback built with no cached list and no cache
     * key.
     */
    public void getLiveTickerResults(Callback<ArrayList<LiveTickerResult>> cb) {
        resultsSvc().GetLiveTicker("", new LiveTickerCallback(cb, null));
    }

    /**
     * Request that keeps the latest non-empty entity of a live feed. On success, a non-empty
     * result is stored under key and its last-updated stamp under lastUpdatedKey, both for
     * cacheTime. An empty result is replaced by the stored entity if one exists; a null result is
     * passed on unchanged.
     */
    private static class LiveRequestCallback<T> extends Request<PartyResultEntity<T>> {

        private String key;
        private String lastUpdatedKey;
        private long cacheTime;
        private TypeReference<PartyResultEntity<T>> typeRef;

        public LiveRequestCallback(Callback<PartyResultEntity<T>> cb, String key, long cacheTime, TypeReference<PartyResultEntity<T>> typeRef, String lastUpdatedKey) {
            super(cb);

            this.key = key;
            this.lastUpdatedKey = lastUpdatedKey;
            this.cacheTime = cacheTime;
            this.typeRef = typeRef;
        }

        @Override
        public void success(PartyResultEntity<T> result, Response response) {


            if (result != null) {
                // Example: a reply with 12 results is stored and delivered. A later reply with 0
                // results delivers the stored 12 instead, while that entry is still in Cache.
                if (result.getResults() != null && result.getResults().size() > 0) {
                    Cache.add(key, result, App.serialize(result), cacheTime);
                    // The stamp is stored as both object and serialized form. Callers read it back
                    // as a String and send it with their next request.
                    Cache.add(lastUpdatedKey, result.getLastUpdated(), result.getLastUpdated(), cacheTime);
                } else if (Cache.get(key, typeRef) != null) {
                    result = Cache.get(key, typeRef);
                }
            }


            // Delivery happens in every case, whether the result is new, reused or null.
            super.success(result, response);
        }
    }

    /**
     * Adapts a PartyResultEntity reply to the caller's list of PartyResultBase. For live stats it
     * keeps the last non-empty entity under key and its stamp under liveUpdateKey(key) for
     * LIVE_UPDATE_CACHE_TIME. That stamp entry is where getPartyResults and getAreaStats read the
     * stamp for their next request.
     */
    public static class PartyEntityCallbackAdapter<TPartyResult> extends CallbackAdapter<PartyResultEntity<TPartyResult>, ArrayList<PartyResultBase>> {

        /**
         * type decides whether the live caching in onResult runs. key is the caller's liveKey,
         * which stays set even when the request key is null.
         */
        StatsType type;
        String key;
        TypeReference<PartyResultEntity<TPartyResult>> typeRef;

        public PartyEntityCallbackAdapter(StatsType type, String key, TypeReference<PartyResultEntity<TPartyResult>> typeRef, Callback<ArrayList<PartyResultBase>> cb) {
            super(cb);
            this.type = type;
            this.key = key;
            this.typeRef = typeRef;
        }


        @Override
        public void onResult(PartyResultEntity<TPartyResult> results) {
            // For live results an empty response reuses the cached entity, otherwise the new one is cached
            try {
                // Final results skip this block and are delivered as received.
                if (type == StatsType.LiveResults) {
                    App.log().debug(this, "LiveResult %s %s %s", results.getResults().size(), results.getLastUpdated(), Cache.get(liveUpdateKey(key), String.class));

                    // An empty live reply means no change: the stored entity, if any, is delivered
                    // in its place, and the method returns early so the caller is not answered
                    // twice.
                    if (results.getResults().size() == 0) {
                        PartyResultEntity<TPartyResult> cache = Cache.get(key, typeRef);
                        if (cache != null) {
                            App.log().debug(this, "reuse cache %s %s %s", cache.getResults().size(), cache.getLastUpdated(), key);
                            super.onResult(cache);
                            return;
                        }
                    } else {
                        App.log().debug(this, "adding new results to cache %s %s %s", results.getResults().size(), key, results.getLastUpdated());
                        // The entity is stored with its serialized form, then its stamp under the
                        // derived key, so the next live request sends this stamp.
                        Cache.add(key, results, App.serialize(results), LIVE_UPDATE_CACHE_TIME);
                        Cache.add(liveUpdateKey(key), results.getLastUpdated(), results.getLastUpdated(), LIVE_UPDATE_CACHE_TIME);
                    }
                }
            } catch (Exception e) {
                // Any failure while logging, reading or writing the cache is printed and ignored,
                // and the received reply is still delivered below.
                e.printStackTrace();
            }

            super.onResult(results);
        }

        @Override
        protected ArrayList<PartyResultBase> cast(PartyResultEntity<TPartyResult> r) {
            //we know that this cast works !
            return (ArrayList<PartyResultBase>) r.getResults();
        }
    }
}
