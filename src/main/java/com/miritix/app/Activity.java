/*
 * Base activity that forwards each lifecycle step to its registered listeners, in an order that
 * mirrors going in and coming out: listeners hear start and resume after the framework, and pause,
 * stop and destroy before it.
 */
package com.miritix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miritix.InjectionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

/**
 * An activity that shows its @Layout, fills its @InjectView fields, makes a Toolbar with the id
 * action_bar its action bar, then calls init. It tells its lifecycle listeners about its lifecycle.
 */
public class Activity extends AppCompatActivity implements UiLifecycleController {
    /**
     * Copy-on-write, so a listener may remove itself while being notified, as the one added by
     * App.managedEvent does on destroy.
     */
    private final List<UiLifecycle> listeners = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayout();
        // With no layout the view setup is skipped but init still runs, so a subclass can build
        // its views in code there.
        if (layout > 0) {
            setContentView(layout);
            View root = findViewById(android.R.id.content);
            // Stopping at Activity.class injects fields of this class and its subclasses, and
            // never scans the support library superclasses.
            InjectionUtils.injectClass(this, root, Activity.class);
            View tb = findViewById(getResources().getIdentifier("action_bar", "id", getPackageName()));
            // A toolbar is adopted only when the theme has not already supplied an action bar; a
            // missing view is skipped.
            if (tb instanceof Toolbar && getSupportActionBar() == null) setSupportActionBar((Toolbar) tb);
        }
        init(savedInstanceState);
        // Listeners hear onCreate after init, so they see a fully set up activity.
        for (UiLifecycle l : listeners) l.onCreate(this);
    }

    /** The layout of the class's @Layout, or -1 for none. */
    public int getLayout() {
        return InjectionUtils.getLayout(getClass(), this);
    }

    /** Hook: runs once the content view is set and the fields are injected. */
    protected void init(Bundle savedInstanceState) {
    }

    public void setFragment(int containerId, android.support.v4.app.Fragment f, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // commit is refused by the support library once the activity's state has been saved, so
        // call this before that point.
        fm.beginTransaction().replace(containerId, f, tag).commit();
    }

    public void addLifecycleListener(UiLifecycle l) {
        listeners.add(l);
    }

    public void removeLifecycleListener(UiLifecycle l) {
        listeners.remove(l);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (UiLifecycle l : listeners) l.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (UiLifecycle l : listeners) l.onResume(this);
        for (UiLifecycle l : listeners) l.onVisibilityChanged(this, true);
    }

    @Override
    protected void onPause() {
        // Visibility drops before onPause, the reverse of onResume, where it is raised after.
        for (UiLifecycle l : listeners) l.onVisibilityChanged(this, false);
        for (UiLifecycle l : listeners) l.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (UiLifecycle l : listeners) l.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (UiLifecycle l : listeners) l.onDestroy(this);
        // Clearing after the last dispatch drops references to listeners that did not remove
        // themselves.
        listeners.clear();
        super.onDestroy();
    }
}
