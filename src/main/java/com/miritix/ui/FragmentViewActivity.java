/*
 * Hosts one Fragment, chosen at runtime by class name and configured from a Bundle carried in the
 * launching Intent. Builder wraps that Bundle with typed getters and setters. Its start method
 * either fires the Intent directly when called from a Service, or asks NavigationController to
 * navigate to the builder's route. For the default route, Route.route packs the same bundle under
 * KEY_ARGS and starts this activity. onCreate rebuilds the Builder from the Intent, styles the
 * action bar from it, and creates the fragment only on first creation.
 */
package com.miritix.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import app.StringUtils;

import com.miritix.Layout;
import com.miritix.ResourceManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

@Layout(name = "fragment_view_activity")
public class FragmentViewActivity extends Activity {

    /**
     * Launch options read from the Intent; null until onCreate runs, which is why getLayout checks
     * for null.
     */
    private Builder args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any getLayout call made during the superclass's
        // setup already sees the KEY_LAYOUT override; while args is null, getLayout returns the
        // superclass layout.
        args = new Builder(getIntent());
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // -1 is the value actionbarColor() returns when no colour was stored, so an unset colour
        // leaves the action bar and status bar untouched.
        if (args.actionbarColor() != -1) {
            actionBar.setBackgroundDrawable(new ColorDrawable(args.actionbarColor()));

            // setStatusBarColor exists only from API 21, and the status bar takes the colour only
            // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(args.actionbarColor());
            }

        }

        // A custom action bar layout replaces the standard logo and title, so the title is written
        // into its toolbar_title view rather than set with setTitle.
        if (args.actionbarLayout() != -1) {
            actionBar.setCustomView(args.actionbarLayout());
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            new ViewBinder(actionBar.getCustomView()).text(R.id.toolbar_title, args.getTitle());
        }
        else {
            // The icon is applied only when ResourceManager recognises it as an image resource;
            // otherwise the default icon stays. When useLogo is false or no icon is set, the logo
            // and home display are hidden instead.
            if (args.useLogo() && StringUtils.isNotEmpty(args.getIcon())) {
                if (ResourceManager.isImageResource(args.getIcon()))
                actionBar.setIcon(ResourceManager.getImageResource(args.getIcon()));
            } else {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
            if (StringUtils.isNotEmpty(args.getTitle())) {
                setTitle(args.getTitle());
                actionBar.setDisplayShowTitleEnabled(true);
            } else {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // On recreation the fragment manager brings back the existing fragment, so a new one is
        // created only on first launch; creating it again would stack a second copy.
        if (savedInstanceState == null)
            try {
                // Needs a public no-arg constructor. A null or unknown class name, or a class that
                // is not a Fragment, lands in the catch, which logs the error and leaves
                // content_frame empty.
                Fragment f = (Fragment) Class.forName(args.getFragmentClass()).newInstance();
                f.setArguments(args.getArgs());
                setFragment(R.id.content_frame, f, "articleViewPager");
            } catch (Throwable t) {
                if (args != null)
                    App.log().error(this, "failed to load class: " + args.getFragmentClass());
                App.log().error(this, t);
            }
    }


    @Override
    public int getLayout() {
        int layout;
        if (args != null) {
            // KEY_LAYOUT overrides the layout; -1 (unset) falls back to the superclass's layout.
            layout = args.getLayout();
            if (layout != -1) {
                return layout;
            }
        }
        return super.getLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When this activity is alone in its task, for example after a NEW_TASK start from a
            // Service, the app's launch activity is started first, so Up lands inside the app
            // instead of leaving it.
            if (isTaskRoot()) {
                startActivity(getPackageManager().getLaunchIntentForPackage(App.packageName()));
            }
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Navigation route named "fragmentView". Its handler hands the whole bundle to the activity as
     * the KEY_ARGS extra, which Builder(Intent) reads back.
     */
    public static class Route extends BaseRoute implements TransientRoute {

        public static String ROUTE = "fragmentView";

        public Route() {
            super();
            setRoute(ROUTE);
        }

        @Override
        public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
            Intent intent = new Intent(controller.getContext(), FragmentViewActivity.class);
            intent.putExtra(Builder.KEY_ARGS, args);

            Builder builder = new Builder(args);
            // activityFlags() returns -1 when unset; any value of 0 or above replaces the intent's
            // flags.
            if (builder.activityFlags() > -1)
                intent.setFlags(builder.activityFlags());

            controller.getContext().startActivity(intent);

            return true;
        }

        @Override
        public boolean hasUi() {
            return false;
        }
    }

    /**
     * Fluent wrapper over the BaseBuilder bundle. Each setter writes one KEY_* entry and returns
     * this for chaining; each getter reads that entry with a fixed default of -1, true or null.
     */
    public static class Builder extends BaseBuilder {

        public static final String KEY_ACTIONBAR_COLOR = "actionbarColor";
        public static final String KEY_ACTIONBAR_LAYOUT = "actionbarLayout";
        public static final String KEY_TITLE = "activityTitle";
        public static final String KEY_USE_LOGO = "useLogo";
        public static final String KEY_ICON = "icon";
        public static final String KEY_START_AD = "startAd";
        public static final String KEY_CLOSE_AD = "closeAd";
        public static final String KEY_ARGS = "fragArgs";
        public static final String KEY_FRAG_CLASS = "fragClass";
        public static final String KEY_LAYOUT = "layout";
        public static final String KEY_ROUTE = "route";
        public static final String KEY_ACTIVITY_FLAGS = "activityFlags";
        /**
         * When set, defaultBundle returns a shallow clone of it rather than the static bundle
         * itself, so one builder's edits don't leak into the shared defaults.
         */
        public static Bundle Defaults = null;
        public Builder() {
            super(null);
        }

        public Builder(Bundle b) {
            super(b);
        }

        public Builder(Intent i) {
            // The Intent's KEY_ARGS extra holds the entire builder bundle, as put there by
            // Route.route or by start.
            super(i.getBundleExtra(KEY_ARGS));
        }

        @Override
        public Bundle defaultBundle() {
            if (Defaults != null)
                return (Bundle) Defaults.clone();
            return super.defaultBundle();
        }

        public Bundle getArgs() {
            // The fragment's own arguments, nested inside the builder bundle under the same key
            // name that the Intent extra uses.
            return this.bundle.getBundle(KEY_ARGS);
        }

        public Builder setArgs(Bundle b) {
            this.bundle.putBundle(KEY_ARGS, b);
            return this;
        }

        public boolean useLogo() {
            // Defaults to true, so onCreate tries to show the icon unless useLogo(false) was
            // called.
            return this.bundle.getBoolean(KEY_USE_LOGO, true);
        }

        public Builder useLogo(boolean useLogo) {
            this.bundle.putBoolean(KEY_USE_LOGO, useLogo);
            return this;
        }


        public int actionbarColor() {
            return this.bundle.getInt(KEY_ACTIONBAR_COLOR, -1);
        }

        public Builder actionbarColor(int color) {
            this.bundle.putInt(KEY_ACTIONBAR_COLOR, color);
            return this;
        }


        public int actionbarLayout() {
            return this.bundle.getInt(KEY_ACTIONBAR_LAYOUT, -1);
        }

        public Builder actionbarLayout(int layout) {
            this.bundle.putInt(KEY_ACTIONBAR_LAYOUT, layout);
            return this;
        }


        public Builder setRoute(String route) {
            this.bundle.putString(KEY_ROUTE, route);
            return this;
        }

        public String getRoute() {
            String r = this.bundle.getString(KEY_ROUTE);
            // A missing or empty route falls back to "fragmentView", so start reaches this
            // activity's own Route unless another route was set.
            if (StringUtils.isEmpty(r))
                return Route.ROUTE;
            return r;
        }

        public Builder setTitle(String title) {
            this.bundle.putString(KEY_TITLE, title);
            return this;
        }

        public String getTitle() {
            return this.bundle.getString(KEY_TITLE);
        }

        public int getLayout() {
            return this.bundle.getInt(KEY_LAYOUT, -1);
        }

        public Builder setLayout(int layout) {
            this.bundle.putInt(KEY_LAYOUT, layout);
            return this;
        }

        public int activityFlags() {
            return this.bundle.getInt(KEY_ACTIVITY_FLAGS, -1);
        }

        public Builder activityFlags(int flags) {
            this.bundle.putInt(KEY_ACTIVITY_FLAGS, flags);
            return this;
        }

        public String getFragmentClass() {
            return this.bundle.getString(KEY_FRAG_CLASS);
        }

        public Builder setFragmentClass(Class<?> klass) {
            // Only the name is stored; onCreate resolves it again with Class.forName.
            this.bundle.putString(KEY_FRAG_CLASS, klass.getName());
            return this;
        }

        public void start(Context context) {
            // -1 tells the Service branch of start to use FLAG_ACTIVITY_NEW_TASK alone.
            start(context, -1);
        }

        public void start(Context context, int flags) {
            // From a Service the intent is built here directly. Android requires
            // FLAG_ACTIVITY_NEW_TASK for starts outside an activity, so callers pass it in flags;
            // -1 (start(context)) means none were passed and NEW_TASK alone is set.
            if (context instanceof Service) {
                Intent intent = new Intent(context, FragmentViewActivity.class);
                intent.putExtra(Builder.KEY_ARGS, bundle());
                intent.setFlags(flags != -1 ? flags : Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The flags argument is not used on this path; Route.route takes its flags from
                // activityFlags() in the bundle instead.
                NavigationController.from(context).navigateTo(this.getRoute(), this.bundle());
            }
        }

        public Builder setIcon(String icon) {
            this.bundle.putString(KEY_ICON, icon);
            return this;
        }

        public String getIcon() {
            return this.bundle.getString(KEY_ICON);
        }


    }
}
