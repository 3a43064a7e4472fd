/*
 * Hosts one NavigationController for the activity's whole life and ties it to the lifecycle: it
 * becomes the active controller on init and on each resume, so contexts outside a navigation
 * activity reach the one shown last; its history is saved with the instance state and rebuilt by
 * tryResumeLastRoute; back presses go to it first.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Activity;

/**
 * An activity whose screens are routes shown by its NavigationController.
 */
public abstract class NavigationActivity extends Activity {

    private final NavigationController navigationController = new NavigationController(this);

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public boolean navigateTo(String route) {
        return navigationController.navigateTo(route);
    }

    public boolean navigateTo(String route, Bundle args) {
        return navigationController.navigateTo(route, args);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        NavigationController.setActive(navigationController);
    }

    protected boolean tryResumeLastRoute(Bundle savedState) {
        return navigationController.restore(savedState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationController.setActive(navigationController);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigationController.save(outState);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the controller has nothing to go back to.
        if (!navigationController.navigateBack())
            super.onBackPressed();
    }
}
