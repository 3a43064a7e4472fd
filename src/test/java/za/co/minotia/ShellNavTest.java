/*
 * Tests the app shell under Robolectric, with the local backend started once for the class. The
 * cases cover the start-up toolbar, drawer and sidebar items, and the sidebar navigating and
 * keeping its selection in step with back navigation. They also check that
 * FragmentViewActivity.Builder passes fragment, title and arguments through its intent, and that
 * it adds a new-task flag when started from a service. Then come the config classes, Routes
 * merging and Expression evaluation, checked without the UI. Last, a login adds a logout item to
 * the sidebar, and tapping that item logs out and removes it.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import app.Callback;

import com.facebook.Request;
import com.facebook.Session;
import com.miritix.app.App;
import com.miritix.push.PushGcmIntentService;
import com.miritix.Profile;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.Expression;
import com.miritix.ui.config.Routes;
import com.miritix.ui.config.StaticRoute;
import com.miritix.ui.nav.NavigationController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.minotia.stub.StubBackend;
import za.co.minotia.ugc.Ugc;

@RunWith(RobolectricTestRunner.class)
public class ShellNavTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    private static MainActivity start() {
        return StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Linear scan by item id; -1 when no item has that id. Every adapter item is assumed to be a
     * Sidebar.Item.
     */
    private static int position(Sidebar sb, String id) {
        for (int i = 0; i < sb.getAdapter().getCount(); i++)
            if (id.equals(((Sidebar.Item) sb.getAdapter().getItem(i)).getId()))
                return i;
        return -1;
    }

    @Test
    public void opensWithToolbarDrawerItemsAndFirstScreen() {
        MainActivity a = start();
        assertEquals("Home", a.getToolbar().getTitle().toString());
        // The drawer starts open.
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        Sidebar sb = a.getSidebar();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sb.getAdapter().getCount(); i++)
            items.add(((Sidebar.SimpleItem) sb.getAdapter().getItem(i)).getText());
        // One sidebar row per configured item.
        assertEquals(ElectionsApp.config().getSidebarItems().size(), items.size());
        assertTrue(items.contains("Where to Vote") && items.contains("MY PARTIES") && items.contains("Settings"));
        // RESULTS is looked for among all the texts in the sidebar view, not among the item texts
        // gathered above.
        assertTrue(StartApp.texts(sb).contains("RESULTS"));
        assertTrue(a.getNavigationController().currentView() instanceof LiveHomeScreen);
        // The first item is checked for the home screen.
        assertEquals(0, sb.getList().getCheckedItemPosition());
    }

    @Test
    public void sidebarTapNavigatesSelectsAndBackReturns() {
        MainActivity a = start();
        Sidebar sb = a.getSidebar();
        NavigationController nav = a.getNavigationController();
        int pos = position(sb, "where_to_vote");
        // Clicks the row as the list would, with its position passed as the row id.
        sb.getList().performItemClick(null, pos, pos);
        StartApp.settle(a);
        assertEquals("where_to_vote", nav.currentRoute().path);
        assertTrue(nav.currentView() instanceof VotingStationProvince);
        // The checked row and the toolbar title follow the chosen route.
        assertEquals(pos, sb.getList().getCheckedItemPosition());
        assertEquals("Where to Vote", a.getToolbar().getTitle().toString());
        // Back returns to the home route, and the check moves back to row 0.
        a.onBackPressed();
        StartApp.settle(a);
        assertEquals("livehomeScreen", nav.currentRoute().path);
        assertTrue(nav.currentView() instanceof LiveHomeScreen);
        assertEquals(0, sb.getList().getCheckedItemPosition());
    }

    @Test
    public void fragmentViewActivityHostsFragmentFromItsBuilder() {
        MainActivity a = start();
        String url = "http://127.0.0.1:18080/elections/info";
        // The WebBrowser arguments are built by its own builder and must arrive unchanged as the
        // hosted fragment's arguments.
        new FragmentViewActivity.Builder().setFragmentClass(WebBrowser.class).setTitle("Election info")
                .setArgs(new WebBrowser.Builder().url(url).bundle()).start(a);
        Intent i = shadowOf(a).getNextStartedActivity();
        FragmentViewActivity f = Robolectric.buildActivity(FragmentViewActivity.class, i).setup().get();
        // The hosted fragment sits in the library's content_frame.
        Fragment shown = f.getSupportFragmentManager().findFragmentById(com.miritix.ui.R.id.content_frame);
        assertTrue(shown instanceof WebBrowser);
        assertEquals(url, shown.getArguments().getString("url"));
        assertEquals("Election info", f.getSupportActionBar().getTitle().toString());

        // started from a service without flags of its own, it gets the new task such a start needs
        PushGcmIntentService service = Robolectric.buildIntentService(PushGcmIntentService.class).create().get();
        new FragmentViewActivity.Builder().setFragmentClass(WebBrowser.class).start(service);
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, so nothing else is added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(App.instance()).getNextStartedActivity().getFlags());
    }

    /** Config: a child Routes' routes are merged once; expressions take a call as an argument, a chain after it, and null arguments. */
    @Test
    public void configMergesChildRoutesOnceAndExpressionsTakeNestedCallsAndNullArguments() {
        // The outer Routes wraps a child that adds one route. After init the size is 1, so the
        // child's route is counted once and not twice.
        Routes routes = new Routes(new Routes() {
            @Override
            public void registerRoutes() {
                addRoute(new StaticRoute("child/page", WebBrowser.class));
            }
        });
        routes.init(null);
        assertEquals(1, routes.size());

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("word", "election");
        ctx.put("prefix", "ele");
        ctx.put("list", new ArrayList<>(Arrays.asList("ANC")));
        ctx.put("who", null);
        // "election".substring("ele".length(), which is 3) gives "ction", of length 5, so the
        // template becomes "5 left"; the call inside the argument and the chained call are both
        // evaluated.
        assertEquals("5 left", new Expression("#{word.substring(prefix.length()).length()} left").eval(ctx));
        // The context holds who as null. ["ANC"].contains(null) is false, rendered as the text
        // "false".
        assertEquals("false", new Expression("#{list.contains(who)}").eval(ctx));
    }

    @Test
    public void loginShowsLogoutAndLogoutRemovesIt() {
        final MainActivity a = start();
        // Opens a session and, once it is opened, requests the user and passes both to
        // Ugc.onLogin; when asked for a province the callback answers "GT".
        Session.openActiveSession(a, true, (session, state, e) ->
                Request.newMeRequest(session, (user, response) -> Ugc.onLogin(session, user, new Ugc.LoginCallback() {
                    public void onResult(Profile p) {
                    }

                    public void onError(Throwable t) {
                    }

                    public void requestProvince(Callback<String> cb) {
                        cb.onResult("GT");
                    }
                })).executeAsync());
        // Settling lets the asynchronous login finish before the sidebar is checked.
        StartApp.settle(a);
        Sidebar sb = a.getSidebar();
        assertTrue(Ugc.isLoggedIn());
        int pos = position(sb, SidebarActivity.ITEM_LOGOUT);
        assertTrue(pos >= 0);
        // The logout row must exist and be able to render.
        assertNotNull(sb.getAdapter().getView(pos, null, sb.getList()));
        // Tapping logout ends the login and removes the logout item from the sidebar.
        sb.getList().performItemClick(null, pos, pos);
        StartApp.settle(a);
        assertNull(sb.getItem(SidebarActivity.ITEM_LOGOUT));
        assertFalse(Ugc.isLoggedIn());
    }
}
