/*
 * Shows two photo grids, titled LATEST PHOTOS and MY PHOTOS, as swipeable tabs, and brands the
 * action bar while the tabs are on screen. The pager adapter builds each page from this fragment's
 * own arguments. The Builder stores which tab to open, which is read in afterViewCreated and again
 * by Route when a kept instance is reused. toggleActionbar switches the bar between a logo look
 * and a title look, and runs on resume, pause, hide changes and when Route leaves the screen. The
 * refresh item only fires EVENT_REFRESH.
 */
package za.co.minotia.ugc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import app.Callback;

import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.TabbedViewPager2;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.viewpagerindicator.IconPagerAdapter;

import za.co.minotia.R;

@Layout(R.layout.ugc_photo_tabs)
public class UgcPhotoTabs extends TabbedViewPager2 {

    /**
     * Helper for grids that size their column count to the width they get once laid out.
     */
    public static class GridUtils {

        /**
         * Once the grid is laid out, sets as many columns as fit cells of the given width.
         */
        @SuppressLint("NewApi")
        public static void autoCols(final GridView grid, final int cellWidth,
                                    final Callback<Integer> cb) {

            // Columns stretch to share the width left over after the whole cells, so the grid
            // fills its width.
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The width is only known after layout, so the count is worked out in a listener that
            // runs on the next global layout.
            grid.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the count is set only once; below API
                            // 16 the older removal method is used, since the newer one does not
                            // exist there.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // Counts the whole cells that fit, rounded down: a 1080-pixel grid
                            // with 300-pixel cells gives 3.6, so 3 columns, and a grid narrower
                            // than one cell gives 0.
                            int cols = (int) ((float) grid.getMeasuredWidth() / (float) cellWidth);
                            grid.setNumColumns(cols);
                            // Setting the same adapter again makes the grid rebuild its cells
                            // under the new column count.
                            grid.setAdapter(grid.getAdapter());
                            App.log().debug(GridUtils.class, "autoCols %s", cols);
                            if (cb != null)
                                cb.onResult(cols);
                        }
                    });

        }
    }

    /**
     * Event name for the refresh item, prefixed with the class name to keep it apart from other
     * events.
     */
    protected static final String EVENT_REFRESH = UgcPhotoTabs.class.getName() + ".refresh";
    /**
     * These page indices are shared by the adapter, the page titles and the Builder's selected
     * tab.
     */
    public static final int LATEST = 0, MY_PHOTOS = 1;
    private final class Adapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment f;
            switch (pos) {
                case LATEST:
                    // Each page gets the tabs' own arguments, so values passed to this screen
                    // reach both grids.
                    f = new UgcLatestPhotoGridFragment.Builder(getArguments()).build();
                    break;
                case MY_PHOTOS:
                    f = new UgcMyPhotosGrid.Builder(getArguments()).build();
                    break;
                default:
                    f = new Fragment();
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            String title;
            switch (pos) {
                case LATEST:
                    title = "LATEST PHOTOS";
                    break;
                case MY_PHOTOS:
                    title = "MY PHOTOS";
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // A visible screen gets the branded bar; once it is hidden behind another screen, the bar
        // goes back to showing titles.
        toggleActionbar(!hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These tab indicator colours are inherited from TabbedViewPager2 and filled from
        // resources here, before the view is built.
        indicatorColor = getResources().getColor(R.color.white);
        indicatorBackgroundColor = getResources().getColor(R.color.elections_text);
        indicatorColorInactive = getResources().getColor(R.color.med_grey);
        indicatorDividerColor = getResources().getColor(R.color.lightGrey);
        // Without this call, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        UgcUtil.addCameraMenu(menu,UgcPhotoTabs.this);



        MenuItem m = menu.add("Refresh");
        m.setIcon(R.drawable.ic_action_navigation_refresh);
        MenuItemCompat.setShowAsAction(m,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passes this fragment as the event payload; returning true marks the click as
                // handled.
                App.events().trigger(EVENT_REFRESH, UgcPhotoTabs.this);

                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The on state shows the logo over the elections_text colour with no title. The off state
     * turns the title back on and drops the logo flag, but it leaves the background colour as set.
     * The call needs an attached com.miritix.app.Activity, or the cast fails.
     */
    public void toggleActionbar(boolean on) {
        App.log().debug(this, "toggleActionbarTitle %s", on);
        ActionBar ab = ((Activity)getActivity()).getSupportActionBar();
        if (on) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setLogo(getResources().getDrawable(R.drawable.app_bar_logo));
            ab.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.elections_text)));
            // setDisplayOptions replaces every display flag, so each set of flags decides the
            // whole look rather than adding to it.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                                 | ActionBar.DISPLAY_USE_LOGO
                                 | ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                                 | ActionBar.DISPLAY_HOME_AS_UP
                                 | ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden instance leaves the bar to the screen shown over it.
        if (!isHidden()) this.toggleActionbar(true);
    }

    @Override
    public void onPause() {
        // The bar is reset on every pause, so it does not keep the branded look while this screen
        // is not in front.
        this.toggleActionbar(false);
        super.onPause();
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // The child fragment manager nests the page fragments inside this one.
        setAdapter(new Adapter(getChildFragmentManager()));
        if (getPager() != null) {
            // Opens the tab named in the arguments, or LATEST when none was given; this is skipped
            // when there is no pager.
            getPager().setCurrentItem(getArgs().selected());
        }
    }

    @Override
    public Builder getArgs() {
        // The cast holds only when the arguments were built as the class that getBuilderClass
        // reports.
        return (Builder)super.getArgs();
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    public static class Builder extends Fragment.Builder<UgcPhotoTabs> {
        private static final String KEY_SEL = "selected";

        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }

        public int selected() {
            return bundle.getInt(KEY_SEL, LATEST);
        }

        /**
         * Stores the tab index and returns this builder for chaining; the value is not checked
         * against the page count.
         */
        public Builder selected(int sel) {
            bundle.putInt(KEY_SEL, sel);
            return this;
        }
    }

    public static class Route extends BaseRoute {
        public static final String ROUTE = "ugc_photos";

        @Override
        public Class<?> getFragmentClass() {
            return UgcPhotoTabs.class;
        }

        @Override
        public boolean beforeLeave(NavigationController controller,
                                   Fragment current,
                                   com.miritix.ui.nav.Route next,
                                   boolean toBack) {
            // Restores the title look when leaving this screen, whether going back or forward.
            if (current != null && current instanceof UgcPhotoTabs) {
                ((UgcPhotoTabs)current).toggleActionbar(false);
            }

            return super.beforeLeave(controller, current, next, toBack);
        }

        @Override
        public void onReuseView(Fragment f, Bundle args) {

            // select the page
            if (getCurrentArgs() != null) {
                UgcPhotoTabs tabs = (UgcPhotoTabs)f;
                UgcPhotoTabs.Builder b = new UgcPhotoTabs.Builder(
                        getCurrentArgs());
                // A reused instance keeps its pager, so the pager moves only when the wanted tab
                // differs from the one shown; with no current arguments the tab stays as it is.
                if (tabs.getPager() != null
                    && tabs.getPager().getCurrentItem() != b.selected()) {

                    tabs.getPager().setCurrentItem(b.selected());
                }
            }

            super.onReuseView(f, null);
        }
    }

}
