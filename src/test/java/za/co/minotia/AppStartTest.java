/*
 * Starts the whole app through StartApp with StubBackend running, then checks what start-up leaves
 * behind. That covers config routes and the sidebar items bound to them, the Cms service URL,
 * registered services, background map data and the first route shown. It then re-reads the bundled
 * config.json with a mapper each plugin configures, to show a sidebar without its follow_end
 * marker still loads. The second test follows the 2016 map switch. loadLge2016Enabled must fire
 * EVENT_Y2016_CHANGED only when the value changes, and a stored preference must override the
 * loaded value.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android24.ui.collectionview.TemplateService;
import app.EventBus;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.CxensePlugin;
import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cms.Cms;
import com.miritix.push.PushPluginManager;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.Route;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import za.co.minotia.config.ElectionsConfig;
import za.co.minotia.stats.StatsFragment;
import za.co.minotia.stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * StubBackend is started once for the class, before either test launches the app.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void startLoadsConfigPluginsServicesAndBackgroundData() throws Exception {
        // launch returns the activity controller, and get() gives the MainActivity it started.
        MainActivity a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        ElectionsConfig c = ElectionsApp.config();
        // Routes are indexed by path so the checks below can look one up by name.
        Map<String, Route> routes = new HashMap<>();
        for (Route r : c.getRoutes().getRoutes())
            routes.put(r.getRoute(), r);
        // JSON route types of ElectionsModule, CmsModule's fragment view first, static and party routes
        assertTrue(routes.get("livehomeScreen") instanceof LiveHomeScreen.Route);
        assertTrue(c.getRoutes().get(0) instanceof FragmentViewActivity.Route);
        assertNotNull(routes.get("vote/form"));
        assertNotNull(routes.get(PartyView.ROUTE("ANC")));
        // every routed sidebar section is bound to its route
        for (Object i : c.getSidebarItems())
            if (i instanceof SectionItem)
                assertSame(routes.get(((SectionItem) i).getRoute()), ((SectionItem) i).getBaseRoute());
        assertEquals("http://127.0.0.1:18080/", Cms.instance().getSvcUrl());
        assertNotNull(App.instance().service(TemplateService.class));
        assertNotNull(App.instance().service(PushPluginManager.class));
        assertNotNull(CxensePlugin.instance());
        // The cast shows the running app is ElectionsApp, and both lookups below must already be
        // non-null when launch returns.
        ElectionsApp app = (ElectionsApp) App.instance();
        assertNotNull(app.getMapLookupData());
        assertNotNull(app.getMunicipalitiesWithNoWards());
        assertTrue(c.getMapConfig().isYear2016Enabled());
        assertEquals("livehomeScreen", a.getNavigationController().currentRoute().path);

        // a sidebar without the follow_end marker still loads; the followed parties have no place in it
        App.prefs().set("party_follow_ANC", true);
        // Unknown JSON fields are ignored, and every plugin gets to register its own handling on
        // this mapper before the config is read.
        ObjectMapper m = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        for (SimplePlugin p : app.getPlugins())
            p.onCreateConfigJsonMapper(m);
        // The \A delimiter makes next() return the whole asset as one string.
        String json = new Scanner(a.getAssets().open("config.json"), "UTF-8").useDelimiter("\\A").next();
        // Renaming every quoted follow_end to follow_x removes the marker but leaves the rest of
        // the file unchanged.
        ElectionsConfig noMarker = m.readValue(json.replace("\"follow_end\"", "\"follow_x\""), ElectionsConfig.class);
        // The count is taken before init so the assert compares the sidebar before and after init.
        int items = noMarker.getSidebarItems().size();
        noMarker.init();
        assertEquals(items, noMarker.getSidebarItems().size());
    }

    @Test
    public void year2016SwitchFiresOnlyOnChangeAndPreferenceWins() {
        StartApp.launch(new Intent(Intent.ACTION_MAIN));
        ElectionsApp app = (ElectionsApp) App.instance();
        ElectionsConfig.MapSection map = ElectionsApp.config().getMapConfig();
        // A one-element array lets the anonymous listener change the count.
        final int[] fired = {0};
        App.events().on(StatsFragment.EVENT_Y2016_CHANGED, new EventBus.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data) {
                fired[0]++;
            }
        });
        // Starting from false makes the first load a change, which must fire the event exactly
        // once.
        map.setYear2016Enabled(false);
        app.loadLge2016Enabled();
        // settle runs before the checks, so the load's result and its event have been delivered.
        StartApp.settle(null);
        assertTrue(map.isYear2016Enabled());
        assertEquals(1, fired[0]);
        // The second load brings the same value as the first, so no new event may fire and the
        // count stays 1.
        app.loadLge2016Enabled();
        StartApp.settle(null);
        assertEquals(1, fired[0]);
        // the loaded value is now true; a stored preference says otherwise and wins
        App.prefs().set("elections.config.map.y2016Enabled", false);
        assertFalse(map.isYear2016Enabled());
    }
}
