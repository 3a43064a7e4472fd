/*
 * Abstract drawer activity whose subclasses supply the routes, the sidebar items and the initial
 * route. init registers these with the navigation controller and wires the toolbar and drawer
 * toggle. It also adds a route interceptor that refreshes the logout entry through
 * checkLoginState. Picking a sidebar item either logs out or navigates to the item's route, and
 * the drawer then closes after a delay. onStart opens the initial route on a fresh start when the
 * last route can't be resumed, but skips this after onRestart.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.nav.RouteInterceptor;

import java.util.ArrayList;
import java.util.List;

@Layout(name = "activity_sidebar")
public abstract class SidebarActivity extends NavigationActivity implements Sidebar.OnItemSelectListener {

    /**
     * Injected here and assigned again by setupActionbar through findViewById; onItemSelect,
     * closeDrawers and onResume all use it.
     */
    @InjectView(name = "drawer_layout")
    protected DrawerLayout layout;

    @InjectView(name = "sidebar")
    private Sidebar sidebar;

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the bundle given to init until onStart passes it to tryResumeLastRoute.
     */
    private Bundle savedState;
    private int actionbarIcon;

    /**
     * Id of the sidebar entry that checkLoginState adds or removes and that onItemSelect treats as
     * a logout.
     */
    public static final String ITEM_LOGOUT = "logout";

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getActionbarIcon() {
        return actionbarIcon;
    }

    /**
     * setupActionbar overwrites this field with the launcher icon, so a value set before init
     * doesn't stick.
     */
    public void setActionbarIcon(int actionbarIcon) {
        this.actionbarIcon = actionbarIcon;
        if (toolbar != null) {
            toolbar.setLogo(actionbarIcon);
        }
    }

    public Sidebar getSidebar() {
        return sidebar;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public abstract List<Route> getRoutes();

    public abstract ArrayList<Sidebar.Item> getSidebarItems();

    /**
     * Opened by onStart when no restart is pending and tryResumeLastRoute returns false.
     */
    public abstract String getInitialRoute();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void init(Bundle savedInstanceState) {
        // Kept before anything else runs so onStart can try to resume the last route from it.
        savedState = savedInstanceState;
        // The toolbar is still null here, so only the activity title is cleared; setupActionbar
        // clears the toolbar title itself.
        setTitle("");
        super.init(savedInstanceState);
        setupActionbar();
        getNavigationController().addRoutes(getRoutes());
        sidebar.update(getSidebarItems());
        sidebar.setOnSelectListener(this);
        // Only refreshes the logout entry, and always returns false.
        getNavigationController().getInterceptors().add(new RouteInterceptor() {
            @Override
            public boolean intercept(NavigationController c, String route, Bundle data) {
                checkLoginState();
                return false;
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // init calls setTitle before setupActionbar has created the toolbar, hence the null check.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        super.setTitle(title);
    }

    protected void setupActionbar() {
        toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle("");
        actionbarIcon = R.drawable.ic_launcher;
        toolbar.setLogo(actionbarIcon);
        layout = findViewById(R.id.drawer_layout);
        layout.setStatusBarBackgroundColor(Color.WHITE);
        // createToggle reads layout and toolbar, so both must be assigned before this call.
        drawerToggle = createToggle();
        layout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Adds the logout entry when logged in and absent, and removes it when logged out. Because it
     * first looks the entry up by id, repeated calls never add a duplicate.
     */
    public void checkLoginState() {
        App.log().debug(this, "checklogingstate %s", isLoggedIn());
        Sidebar.SimpleItem item = (Sidebar.SimpleItem) getSidebar().getItem(ITEM_LOGOUT);
        if (isLoggedIn()) {
            if (getSidebar().getItem(ITEM_LOGOUT) == null) {
                item = new Sidebar.SimpleItem();
                item.setText("Logout");
                item.setId(ITEM_LOGOUT);
                item.setIcon("drawable://" + "ic_menu_facebook");
                item.setSidebar(getSidebar());
                getSidebar().getAdapter().getDataSource().add(item);
            }
        } else {
            if (item != null) {
                getSidebar().getAdapter().getDataSource().remove(item);
            }
        }
    }

    public boolean isLoggedIn() {
        return Rap.isLoggedIn();
    }

    public void logout() {
        Rap.logout();
        // Runs after Rap.logout so the logout entry disappears before the drawer closes.
        checkLoginState();
        closeDrawers();
        Ui.toast("You have been logged out");
    }

    @Override
    public void onItemSelect(Sidebar.Item item) {
        // Only non-header items act here. Headers pass through untouched.
        if (!item.isHeader()) {
            // The logout id is checked before the RoutableItem case, so an item with that id logs
            // out even if it has a route.
            if (item.getId() != null && item.getId().equals(ITEM_LOGOUT)) {
                logout();
            } else if (item instanceof Sidebar.RoutableItem) {
                Sidebar.RoutableItem ri = (Sidebar.RoutableItem) item;
                App.log().debug(this, "sidebar click: %s", ri.getRoute());
                // An item without a non-empty route navigates nowhere, but the drawer still
                // closes.
                if (StringUtils.isNotEmpty(ri.getRoute())) {
                    getNavigationController().navigateTo(ri.getRoute(), ri.getData());
                }
            }
            // Every non-header pick, logout included, closes the drawer after a delay of 100
            // passed to Ui.runLater.
            Ui.runLater(new Runnable() {
                @Override
                public void run() {
                    layout.closeDrawers();
                }
            }, 100);
        }
    }

    public void closeDrawers() {
        layout.closeDrawers();
    }

    protected ActionBarDrawerToggle createToggle() {
        return new ActionBarDrawerToggle(this, layout, toolbar, R.string.actionbar_drawer_toggle_open, R.string.actionbar_drawer_toggle_close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginState();
        // The drawer opens by itself only while this pref is false; the flag is then set so later
        // resumes leave it closed.
        if (!App.prefs().get("sidebar.first_show", false)) {
            layout.openDrawer(Gravity.START);
            App.prefs().set("sidebar.first_show", true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle's result is ignored, so every item also reaches super.onOptionsItemSelected.
        drawerToggle.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only onRestart sets restart, so coming back from the stopped state keeps the current
        // route.
        if (!restart) {
            if (!tryResumeLastRoute(savedState)) {
                savedState = null;
                getNavigationController().navigateTo(getInitialRoute());
            }
        }
        // Reset so that the flag affects only the onStart that follows onRestart.
        restart = false;
    }

    boolean restart = false;

    @Override
    protected void onRestart() {
        // Set before super.onRestart because onStart runs after onRestart and reads this flag.
        restart = true;
        super.onRestart();
    }

}
