package com.miritix.ui.nav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.config.BaseRoute;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens routes by name inside one activity's content frame and keeps the back history. A context
 * that is not a NavigationActivity gets a controller over the config routes, which opens screens
 * in their own FragmentViewActivity.
 */
public class NavigationController {

    public static final String EVENT_NAVIGATE = NavigationController.class.getName() + ".navigate";
    private static final String KEY_PATHS = "nav.paths", KEY_ARGS = "nav.args";

    /** The controller of the navigation activity shown last; used for non-activity contexts. */
    private static WeakReference<NavigationController> active;

    private final Context context;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<RouteInterceptor> interceptors = new ArrayList<>();
    private final ArrayList<NavLocation> history = new ArrayList<>();
    private NavLocation current;
    private Fragment currentView;

    public NavigationController(Context context) {
        this.context = context;
    }

    /** Called while the config mapper is built: forgets the controller of an earlier start. */
    public static void init() {
        active = null;
    }

    static void setActive(NavigationController c) {
        active = c == null ? null : new WeakReference<>(c);
    }

    public static NavigationController from(Context ctx) {
        Activity activity = findActivity(ctx);
        if (activity instanceof NavigationActivity)
            return ((NavigationActivity) activity).getNavigationController();
        if (activity == null && active != null && active.get() != null)
            return active.get();
        NavigationController c = new NavigationController(activity != null ? activity : ctx);
        c.addRoutes(CmsApp.config().getRoutes().getRoutes());
        return c;
    }

    private static Activity findActivity(Context c) {
        while (c != null) {
            if (c instanceof Activity)
                return (Activity) c;
            if (!(c instanceof ContextWrapper) || ((ContextWrapper) c).getBaseContext() == c)
                return null;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    /** Later routes replace earlier ones of the same name. */
    public void addRoutes(List<Route> list) {
        for (Route r : list)
            routes.put(r.getRoute(), r);
    }

    public Route getRoute(String name) {
        return routes.get(name);
    }

    public List<RouteInterceptor> getInterceptors() {
        return interceptors;
    }

    public boolean navigateTo(String route) {
        return navigateTo(route, null);
    }

    public boolean navigateTo(String path, Bundle args) {
        for (RouteInterceptor i : new ArrayList<>(interceptors)) {
            if (i.intercept(this, path, args))
                return false;
        }
        Route r = routes.get(path);
        if (r == null) {
            App.log().warn(this, "no route named '%s'", path);
            return false;
        }
        try {
            if (r.hasUi() && current != null && current.route instanceof BaseRoute
                    && !((BaseRoute) current.route).beforeLeave(this, currentView(), r, false))
                return false;
            return r.route(this, path, args);
        } catch (Exception e) {
            App.log().error(this, e);
            return false;
        }
    }

    /**
     * Shows the route's fragment in the content frame (reusing it when the same path is shown),
     * hides the screen left behind when back may return to it (removes it otherwise), and
     * announces the navigation on the app bus.
     */
    public boolean show(BaseRoute r, String path, Bundle args) {
        return show(r, path, args, null);
    }

    /** back: the hidden fragment that back returns to, shown again instead of a new one. */
    private boolean show(BaseRoute r, String path, Bundle args, Fragment back) {
        if (!(context instanceof NavigationActivity)) {
            new FragmentViewActivity.Builder().setFragmentClass(r.getFragmentClass()).setArgs(args)
                    .setTitle(r.getTitle()).start(context);
            return true;
        }
        if (current != null && path.equals(current.path) && currentView != null && currentView.isAdded()) {
            r.onReuseView(currentView, args);
        } else {
            Fragment f = back != null && back.isAdded() ? back : r.createFragment(args);
            boolean keep = current != null && current.route instanceof BaseRoute
                    && ((BaseRoute) current.route).isAddToBackStack();
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            try {
                swap(fm, keep, f, path).commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // already inside a fragment transaction: commit asynchronously instead
                swap(fm, keep, f, path).commitAllowingStateLoss();
            }
            if (keep) {
                current.fragment = currentView;
                history.add(current);
            }
            currentView = f;
            r.activate(f, args, this);
        }
        current = new NavLocation(r, path, args);
        r.setCurrentArgs(args);
        ((Activity) context).setTitle(r.getTitle() == null ? "" : r.getTitle());
        App.events().trigger(EVENT_NAVIGATE, r);
        return true;
    }

    /** Hides (keep) or removes the fragment shown now, and adds or shows f. */
    private FragmentTransaction swap(FragmentManager fm, boolean keep, Fragment f, String path) {
        FragmentTransaction t = fm.beginTransaction();
        if (currentView != null && currentView.isAdded()) {
            if (keep)
                t.hide(currentView);
            else
                t.remove(currentView);
        }
        return f.isAdded() ? t.show(f) : t.add(R.id.content_frame, f, path);
    }

    /**
     * Returns false when there is nothing to go back to.
     */
    public boolean navigateBack() {
        if (current != null && current.route instanceof NavigateBackInterceptor
                && ((NavigateBackInterceptor) current.route).interceptBack(this))
            return true;
        if (history.isEmpty())
            return false;
        NavLocation prev = history.remove(history.size() - 1);
        if (current != null && current.route instanceof BaseRoute)
            ((BaseRoute) current.route).beforeLeave(this, currentView(), prev.route, true);
        current = null;
        return show((BaseRoute) prev.route, prev.path, prev.args, prev.fragment);
    }

    public NavLocation currentRoute() {
        return current;
    }

    /** The location that back returns to, or null. */
    public NavLocation fromLocation() {
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public Fragment currentView() {
        if (currentView == null && context instanceof FragmentActivity)
            currentView = (Fragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return currentView;
    }

    void save(Bundle out) {
        if (current == null)
            return;
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Bundle> args = new ArrayList<>();
        for (NavLocation l : history) {
            paths.add(l.path);
            args.add(l.args);
        }
        paths.add(current.path);
        args.add(current.args);
        out.putStringArrayList(KEY_PATHS, paths);
        out.putParcelableArrayList(KEY_ARGS, args);
    }

    /** Rebuilds the location and history after recreation; false when nothing can be resumed. */
    boolean restore(Bundle saved) {
        ArrayList<String> paths = saved == null ? null : saved.getStringArrayList(KEY_PATHS);
        ArrayList<Bundle> args = paths == null ? null : saved.<Bundle>getParcelableArrayList(KEY_ARGS);
        currentView = null;
        if (args == null || currentView() == null)
            return false;
        history.clear();
        // the screens kept for back come back hidden, in the order they were shown
        List<Fragment> kept = new ArrayList<>();
        for (android.support.v4.app.Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.content_frame)
                kept.add((Fragment) f);
        for (int i = 0; i < paths.size(); i++) {
            Route r = routes.get(paths.get(i));
            if (r != null) {
                NavLocation l = new NavLocation(r, paths.get(i), args.get(i));
                if (i < kept.size())
                    l.fragment = kept.get(i);
                history.add(l);
            }
        }
        if (history.isEmpty())
            return false;
        current = history.remove(history.size() - 1);
        if (current.route instanceof BaseRoute)
            ((BaseRoute) current.route).setCurrentArgs(current.args);
        App.events().trigger(EVENT_NAVIGATE, current.route);
        return true;
    }
}
