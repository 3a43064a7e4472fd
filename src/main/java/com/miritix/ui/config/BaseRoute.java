package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A route that shows one fragment class. Config JSON picks the subclass by its "type" name and may
 * set "route", "text", "title" and "icon".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class BaseRoute implements Route {

    private String route;
    private String text;
    private String title;
    private String icon;
    private Class<?> fragmentClass;
    private boolean addToBackStack = true;
    @JsonIgnore
    private transient Bundle currentArgs;

    public BaseRoute() {
    }

    @Override
    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The screen title: the title if one is set, else the text. */
    public String getTitle() {
        return title != null ? title : text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    /** False keeps this screen out of the back history once it is left. */
    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    /** A route without a name of its own is named after its fragment class. */
    public void init() {
        if (route == null && getFragmentClass() != null)
            route = getFragmentClass().getName();
    }

    @Override
    public boolean hasUi() {
        return true;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        return controller.show(this, route, args);
    }

    public Fragment createFragment(Bundle args) {
        try {
            Fragment f = (Fragment) getFragmentClass().newInstance();
            f.setArguments(args == null ? new Bundle() : new Bundle(args));
            return f;
        } catch (Exception e) {
            throw new RuntimeException("cannot create the fragment of route " + route, e);
        }
    }

    /** Called once the route's new fragment is shown. */
    public void activate(Fragment routeFrag, Bundle data, NavigationController navigationController) {
    }

    /** Called before another route replaces this one; false keeps this screen. */
    public boolean beforeLeave(NavigationController controller, Fragment current, Route next, boolean back) {
        return true;
    }

    /** The same path was opened again while shown: its new arguments go into the fragment. */
    public void onReuseView(Fragment frag, Bundle args) {
        if (args == null || frag == null)
            return;
        if (frag.getArguments() != null)
            frag.getArguments().putAll(args);
        else
            App.log().debug(this, "reused %s without arguments", route);
    }

    @JsonIgnore
    public Bundle getCurrentArgs() {
        return currentArgs;
    }

    @JsonIgnore
    public void setCurrentArgs(Bundle currentArgs) {
        this.currentArgs = currentArgs;
    }

    @Override
    public String toString() {
        return route;
    }
}
