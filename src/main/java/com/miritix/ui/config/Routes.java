/*
 * Collects navigation routes in a list and merges in the routes of the child Routes given to the
 * constructor. init runs the registerRoutes hook, then initialises each child and copies its
 * routes in, then calls init on every route it now holds.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public  class Routes extends ArrayList<BaseRoute> implements ConfigInit {

    private static final long serialVersionUID = -6102673936191014976L;
    private ArrayList<Routes> routeManagers = new ArrayList<Routes>();
    public Routes() {

    }

    public Routes(Routes... routes) {

        for (Routes r : routes) routeManagers.add(r);
    }


    public void init(AppConfig config){
        registerRoutes();
        for(Routes r: routeManagers) {
            // The child's init registers its own routes.
            r.init(config);
            // Copied routes already ran init in the child and run it again in the loop below.
            addRoute(r.getRoutes().toArray(new Route[0]));
        }
        for(BaseRoute r: this) {
            r.init();
        }
    }

    public static void registerTypes(ObjectMapper mapper) {
    }

    public void registerRoutes() {
    }


    public List<Route> getRoutes() {
        return new ArrayList<Route>(this);
    }

    public void addRoute(Route... route) {
        // Each Route must be a BaseRoute, or the cast throws.
        for(Route r: route)add((BaseRoute)r);
    }

    public void register(Class<? extends Fragment> clazz) {
        addRoute(new StaticRoute(clazz.getName(), clazz));
    }
}
