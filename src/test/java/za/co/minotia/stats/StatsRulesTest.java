/*
 * Robolectric tests of the static rules behind the results screens, each run against the stub
 * backend that is started once for the class. The drill and back-stack tests build Criteria
 * through the c helper and pass them to ElectionRulesHelper. They then check which drill target
 * the listener receives, or how the criteria and the stack look afterwards. StatsUtils is checked
 * for previous years, search-result stacks and turnout colours. The colour test replaces the
 * static voterTurnoutStatsColors map, and that map stays set for any later test in the same JVM.
 * The last test checks that a WebViewListItem placed low in its parent still claims a touch on its
 * upper part.
 */
package za.co.minotia.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miritix.MunicipalityVoterStats;
import com.miritix.app.App;
import com.miritix.v1.GeoVotingStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.minotia.ElectionType;
import za.co.minotia.WebViewListItem;
import za.co.minotia.stats.StatsFragment.Criteria;
import za.co.minotia.stub.StubBackend;

/** The rules the results screens rest on: drill stack, previous year, turnout colours, municipalities without wards. */
@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * Builds previous-results municipal criteria for 2011 at zoom z. The area name copies the id,
     * so the expected strings below can be written with ids alone.
     */
    static Criteria c(ZoomLevel z, String id, String parent) {
        Criteria c = new Criteria(StatsType.PreviousResults, ElectionType.Municipality, z, "2011");
        c.areaId = id;
        c.areaName = id;
        c.parentAreaId = parent;
        return c;
    }

    @Test
    public void mapLevelsDrillDownAndTheStackStepsBackOverDistrictsAndMissingWards() {
        final List<String> got = new ArrayList<>();
        // Records each drill target as "Zoom:id", so a single list comparison checks both the
        // targets and the order of the calls.
        StatsFragmentListener l = new StatsFragmentListener() {
            @Override
            public void drillDown(ZoomLevel type, String id, String name) {
                got.add(type + ":" + id);
            }
        };
        Criteria cur = c(ZoomLevel.Country, "", "");
        // only a move deeper pushes the current criteria
        assertTrue(ElectionRulesHelper.updateStackFlag(cur, ZoomLevel.Province));
        // Staying at the same level, as here, or moving up, as on the next line, does not push the
        // current criteria.
        assertFalse(ElectionRulesHelper.updateStackFlag(c(ZoomLevel.Province, "GP", ""), ZoomLevel.Province));
        assertFalse(ElectionRulesHelper.updateStackFlag(c(ZoomLevel.Municipality, "M1", "GP"), ZoomLevel.Province));
        // As the expected list shows, each map level drills to the area that encloses it: "prov"
        // gives Country with no id, "mun" gives Province GP and "ward" gives Municipality M1. "vd"
        // gives Ward W1 while no voting district id is passed.
        ElectionRulesHelper.drillDown(l, cur, "prov", "n", "GP", "DC1", "M1", "", "");
        ElectionRulesHelper.drillDown(l, cur, "mun", "n", "GP", "DC1", "M1", "", "");
        ElectionRulesHelper.drillDown(l, cur, "ward", "n", "GP", "DC1", "M1", "", "");
        ElectionRulesHelper.drillDown(l, cur, "vd", "n", "GP", "DC1", "M1", "W1", "");
        ElectionRulesHelper.drillDown(l, cur, "vd", "n", "GP", "DC1", "M1", "W1", "VD1");
        // With a district election, the same "mun" tap drills to District DC1 instead of Province
        // GP.
        cur.electionType = ElectionType.District;
        ElectionRulesHelper.drillDown(l, cur, "mun", "n", "GP", "DC1", "M1", "", "");
        assertEquals(Arrays.asList("Country:", "Province:GP", "Municipality:M1", "Ward:W1", "VotingDistrict:VD1", "District:DC1"), got);

        // a district is injected after [country, province], then skipped going back for a non-district election
        ArrayList<Criteria> stack = new ArrayList<>(Arrays.asList(c(ZoomLevel.Country, "", ""), c(ZoomLevel.Province, "GP", "")));
        Criteria mun = c(ZoomLevel.Municipality, "M1", "GP");
        mun.districtId = "DC1";
        mun.districtName = "Dc One";
        // Returns true and inserts the District entry at index 2, straight after country and
        // province.
        assertTrue(ElectionRulesHelper.injectDcStackItem(mun, stack));
        assertEquals(ZoomLevel.District, stack.get(2).zoom);
        // For the municipal election this skips the injected District entry and also pops the
        // Province entry into the criteria, so three entries become one.
        ElectionRulesHelper.doBackStackWork(mun, stack);
        assertEquals(ZoomLevel.Province, mun.zoom);
        assertEquals("GP", mun.areaId);
        assertEquals(1, stack.size());

        // from a voting district of a municipality without wards, back skips the ward
        stack = new ArrayList<>(Arrays.asList(c(ZoomLevel.Country, "", ""), c(ZoomLevel.Province, "GP", ""),
                c(ZoomLevel.Municipality, "M1", "GP"), c(ZoomLevel.Ward, "W1", "M1")));
        Criteria vd = c(ZoomLevel.VotingDistrict, "VD1", "W1");
        vd.isMunWithNoWards = true;
        // With the no-wards flag set, one back step pops both the Ward and the Municipality
        // entries. The criteria land on Municipality M1 under GP, and two entries remain.
        ElectionRulesHelper.doBackStackWork(vd, stack);
        assertEquals(ZoomLevel.Municipality, vd.zoom);
        assertEquals("GP", vd.parentAreaId);
        assertEquals(2, stack.size());
        // Province and then Country are popped. The third call runs on an empty stack and leaves
        // the zoom at Country.
        ElectionRulesHelper.doBackStackWork(vd, stack);
        ElectionRulesHelper.doBackStackWork(vd, stack);
        ElectionRulesHelper.doBackStackWork(vd, stack);
        assertEquals(ZoomLevel.Country, vd.zoom);
    }

    @Test
    public void searchResultStackKeepsTheProvinceAsParentAndTheMapUrlNamesEveryLevel() {
        // The station sits in ward 5 and voting district 4321 of municipality KZN212, in district
        // DC21 of province KZN.
        GeoVotingStation s = new GeoVotingStation();
        s.setName("School");
        s.setProvinceId("KZN");
        s.setProvince("KwaZulu-Natal");
        s.setDistrictId("DC21");
        s.setDistrict("Ugu");
        s.setMunicipalityId("KZN212");
        s.setMunicipality("Umdoni");
        s.setWardNumber(5);
        s.setVotingDistrict(4321);
        Criteria cur = c(ZoomLevel.Country, "", "");
        cur.type = StatsType.ComparativeResults;
        ArrayList<Criteria> stack = new ArrayList<>();
        // Fills the empty stack with five levels and points cur at the station's voting district.
        // The fourth entry's parent is the province id, not the district id DC21.
        StatsUtils.createSearchResultBackStackAndUpdateCriteria(null, s, cur, stack);
        assertEquals(5, stack.size());
        assertEquals("KZN", stack.get(3).parentAreaId);
        // Ten placeholders are used. The result shows the comparative type written as "compare",
        // the year, the level "vd" and every area id from province down to voting district.
        String url = ElectionRulesHelper.generateLgeElectionUrl("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", cur, stack, false, true, true);
        assertEquals("compare|false|pr|2011|vd|KZN|DC21|KZN212|5|4321", url);
    }

    @Test
    public void previousYearFollowsNationalAndLocalElections() {
        // National years step back five (2014 to 2009, 1999 to 1994). Local years go 2016 to 2011,
        // 2011 to 2006 and 2006 to 2000.
        assertEquals("2009", StatsUtils.prevYear("2014"));
        assertEquals("1994", StatsUtils.prevYear("1999"));
        assertEquals("2011", StatsUtils.prevYear("2016"));
        assertEquals("2006", StatsUtils.prevYear("2011"));
        assertEquals("2000", StatsUtils.prevYear("2006"));
    }

    @Test
    public void turnoutColourIsTheBandAtOrBelowTheTruncatedPercentage() {
        // Each key is the lowest whole percentage of its band. The -1 key holds the colour used
        // when no turnout can be shown.
        TreeMap<Integer, String> bands = new TreeMap<>();
        bands.put(-1, "#000000");
        bands.put(50, "#111111");
        bands.put(70, "#222222");
        StatsUtils.voterTurnoutStatsColors = bands;
        MunicipalityVoterStats v = new MunicipalityVoterStats();
        v.setRegisteredVoters(1000);
        v.setValidVotes(690);
        v.setSpoiltVotes(9); // 69.9% -> 69 -> band 50
        assertEquals("#111111", StatsUtils.getVoterStatsHtmlColor(v));
        v.setSpoiltVotes(10); // 70% exactly
        assertEquals("#222222", StatsUtils.getVoterStatsHtmlColor(v));
        v.setValidVotes(100); // 11% -> below the first band: the no-data colour
        assertEquals("#000000", StatsUtils.getVoterStatsHtmlColor(v));
        // A null stats object takes the -1 band's colour.
        assertEquals("#000000", StatsUtils.getVoterStatsHtmlColor(null));
        bands.remove(-1);
        // With no -1 band, null falls back to a fixed grey.
        assertEquals("#959595", StatsUtils.getVoterStatsHtmlColor(null));
    }

    @Test
    public void onlyMunicipalitiesListedFor2006HaveNoWards() {
        ArrayList<String> none = new ArrayList<>(Arrays.asList("M1"));
        Criteria m = c(ZoomLevel.Ward, "W1", "M1");
        m.municipalityId = "M1";
        m.electionYear = "2006";
        // Each call overwrites the flag. It is true only in the first case: year 2006, a zoom
        // below province and a listed municipality id. The later calls change one of these at a
        // time and show that the flag is reset.
        ElectionRulesHelper.updateMunNoWardsFlag(m, none);
        assertTrue(m.isMunWithNoWards);
        m.electionYear = "2011";
        ElectionRulesHelper.updateMunNoWardsFlag(m, none);
        assertFalse(m.isMunWithNoWards);
        m.electionYear = "2006";
        m.zoom = ZoomLevel.Province;
        ElectionRulesHelper.updateMunNoWardsFlag(m, none);
        assertFalse(m.isMunWithNoWards);
        m.zoom = ZoomLevel.Municipality;
        m.municipalityId = "M2";
        ElectionRulesHelper.updateMunNoWardsFlag(m, none);
        assertFalse(m.isMunWithNoWards);
    }

    @Test
    public void theMapsWebViewKeepsATouchOnItsUpperPartWhenItSitsLowerInItsParent() {
        // Holds the last value passed to the parent. It stays null if the parent is never asked,
        // and then unboxing in assertTrue fails the test.
        final Boolean[] disallowed = {null};
        FrameLayout parent = new FrameLayout(App.instance()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        WebViewListItem web = new WebViewListItem(App.instance());
        parent.addView(web);
        // placed 300px down its parent, as a row below the first is (the host's WebView takes no layout here)
        web.setLeft(0);
        web.setTop(300);
        web.setRight(400);
        web.setBottom(700);
        web.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // ACTION_DOWN at (10, 10) in the view's own coordinates, near its top edge, must make the
        // parent stop intercepting.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(disallowed[0]);
    }
}
