/*
 * Gives a support fragment its views, typed arguments and lifecycle reporting. Builder.build
 * creates the enclosing fragment class by reflection and hands it the builder's bundle and
 * in-memory data map, while getArgs wraps the arguments back in getBuilderClass(). Each lifecycle
 * callback forwards to the listeners, and onResume, onPause, onHiddenChanged and
 * setUserVisibleHint recompute one visible flag that is reported only when it flips. With a
 * DialogProxy in dialog mode, onCreateDialog inflates and injects the content instead of
 * onCreateView.
 */
package com.miritix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.InjectionUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

/**
 * A support fragment that inflates its @Layout, fills its @InjectView fields and then calls
 * afterViewCreated. It tells its lifecycle listeners about its lifecycle and its visibility
 * (resumed, not hidden and visible to the user). Shown as a dialog with a DialogProxy, the proxy
 * builds the dialog around the inflated layout.
 */
public class Fragment extends DialogFragment implements UiLifecycleController {
    /**
     * Bundle key written by Builder.fragName and read back by getName.
     */
    private static final String KEY_NAME = "fragName";

    /**
     * Receives content that is already inflated and injected; afterViewCreated runs only after
     * createDialog returns.
     */
    public interface DialogProxy {
        Dialog createDialog(Fragment frag, View contentView, Bundle state);
    }

    /**
     * A listener may add or remove listeners while being notified, because each loop walks a
     * snapshot of this list.
     */
    private final List<UiLifecycle> listeners = new CopyOnWriteArrayList<>();
    private DialogProxy dialogProxy;
    /**
     * resumed is true between onResume and onPause; visible holds the last value sent to listeners
     * and starts false.
     */
    private boolean resumed, visible;
    /**
     * Parent fragment recorded in onAttach, for when getParentFragment() later gives null.
     */
    private android.support.v4.app.Fragment parent;
    /**
     * Shared by every getArgs call made while there are no arguments, so values put through such
     * builders stay in this one bundle.
     */
    private Bundle emptyArgs;
    /**
     * Set only by Builder.build and kept outside the arguments bundle, so nothing saves it with
     * the arguments.
     */
    Map<String, Object> data;

    // ---- views ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the proxy, injection and afterViewCreated happen in onCreateDialog instead of
        // onViewCreated.
        if (dialogProxy != null && getShowsDialog()) return null; // the dialog holds the view
        int layout = InjectionUtils.getLayout(getClass(), getContext());
        // A non-positive layout id gives the fragment no view.
        return layout > 0 ? inflater.inflate(layout, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InjectionUtils.injectClass(this, view, Fragment.class);
        afterViewCreated(view);
    }

    /** Hook: the view exists and the @InjectView fields are filled. */
    public void afterViewCreated(View view) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a proxy the standard dialog is used, and the view still comes from onCreateView.
        if (dialogProxy == null) return super.onCreateDialog(savedInstanceState);
        int layout = InjectionUtils.getLayout(getClass(), getContext());
        // Inflated with no parent, because the dialog becomes its container.
        View content = LayoutInflater.from(getContext()).inflate(layout, null, false);
        InjectionUtils.injectClass(this, content, Fragment.class);
        Dialog d = dialogProxy.createDialog(this, content, savedInstanceState);
        // The proxy has built the dialog before this hook runs.
        afterViewCreated(content);
        return d;
    }

    public void setDialogProxy(DialogProxy proxy) {
        this.dialogProxy = proxy;
    }

    // ---- arguments ----

    public Class<?> getBuilderClass() {
        // Subclasses return their own Builder subclass, which needs a constructor taking a Bundle,
        // or getArgs throws.
        return Builder.class;
    }

    /** The arguments wrapped in an instance of getBuilderClass(); works without arguments. */
    public Builder getArgs() {
        Bundle b = getArguments();
        if (b == null) b = emptyArgs != null ? emptyArgs : (emptyArgs = new Bundle());
        try {
            // setAccessible allows a non-public constructor; the builder wraps this bundle, so its
            // puts change the fragment's arguments.
            Constructor<?> c = getBuilderClass().getDeclaredConstructor(Bundle.class);
            c.setAccessible(true);
            return (Builder) c.newInstance(b);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + getBuilderClass(), e);
        }
    }

    public Builder args() {
        return getArgs();
    }

    /** The name given by Builder.fragName, or null. */
    public String getName() {
        return getArguments() == null ? null : getArguments().getString(KEY_NAME);
    }

    /** A value handed in with Builder.data, kept in memory only. */
    public Object data(String key) {
        return data == null ? null : data.get(key);
    }

    /** The nearest parent fragment, else the activity, that is a type; null if none. */
    public <T> T getParent(Class<T> type) {
        // Walks up through parent fragments and returns the first match, then tries the activity.
        for (android.support.v4.app.Fragment f = parent(); f != null; f = f.getParentFragment())
            if (type.isInstance(f)) return type.cast(f);
        Object a = getActivity();
        return type.isInstance(a) ? type.cast(a) : null;
    }

    private android.support.v4.app.Fragment parent() {
        android.support.v4.app.Fragment p = getParentFragment();
        return p != null ? p : parent;
    }

    // ---- lifecycle and visibility ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recorded here so parent() still has a value when getParentFragment() gives null.
        parent = getParentFragment();
    }

    public void addLifecycleListener(UiLifecycle l) {
        listeners.add(l);
    }

    public void removeLifecycleListener(UiLifecycle l) {
        listeners.remove(l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (UiLifecycle l : listeners) l.onCreate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        for (UiLifecycle l : listeners) l.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the listeners hear onResume, so the visibility check that follows can turn
        // true.
        resumed = true;
        for (UiLifecycle l : listeners) l.onResume(this);
        updateVisibility();
    }

    @Override
    public void onPause() {
        // Visibility goes false before listeners hear onPause, the reverse of the order in
        // onResume.
        resumed = false;
        updateVisibility();
        for (UiLifecycle l : listeners) l.onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        for (UiLifecycle l : listeners) l.onStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        for (UiLifecycle l : listeners) l.onDestroy(this);
        // Listeners are dropped here, so a destroyed fragment no longer holds them.
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        // For example, resumed with hidden false and hint true gives true; a later onPause gives
        // false and listeners hear it once.
        boolean v = resumed && !isHidden() && getUserVisibleHint();
        // Unchanged values notify nobody, so a hide while paused sends nothing.
        if (v == visible) return;
        visible = v;
        for (UiLifecycle l : listeners) l.onVisibilityChanged(this, v);
        // onShow runs only on the change to visible, never on the change to hidden.
        if (v) onShow();
    }

    /** Hook: the fragment has become visible. */
    public void onShow() {
    }

    /**
     * Calls the hook directly, with no change to visible and no listener calls.
     */
    public void fireOnShowEvent() {
        onShow();
    }

    /**
     * Typed arguments of a fragment; build() creates the builder's enclosing fragment class with
     * the builder's bundle as its arguments.
     */
    public static class Builder<T> extends BaseBuilder {
        private Map<String, Object> data;

        public Builder() {
            super(null);
        }

        public Builder(Bundle b) {
            super(b);
        }

        @SuppressWarnings("unchecked")
        public T build() {
            Class<?> c = getClass();
            while (c.isAnonymousClass()) c = c.getSuperclass();
            try {
                // The enclosing class needs a no-argument constructor; Fragment.Builder itself
                // builds a plain Fragment.
                Constructor<?> k = c.getEnclosingClass().getDeclaredConstructor();
                k.setAccessible(true);
                android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) k.newInstance();
                // The builder's own bundle becomes the arguments.
                f.setArguments(bundle);
                // The data map is handed only to subclasses of this Fragment.
                if (f instanceof Fragment) ((Fragment) f).data = data;
                return (T) f;
            } catch (Exception e) {
                throw new RuntimeException("cannot build the fragment of " + getClass(), e);
            }
        }

        public Builder<T> data(String key, Object value) {
            // The map is created on the first call, so a builder without data leaves the
            // fragment's map null.
            if (data == null) data = new HashMap<>();
            data.put(key, value);
            return this;
        }

        public Builder<T> fragName(String name) {
            bundle.putString(KEY_NAME, name);
            return this;
        }
    }
}
