/*
 * Empty implementations of every lifecycle callback, so subclasses override only the ones they
 * need.
 */
package app.lifecycle;

/** A UiLifecycle that does nothing; subclasses override what they need. */
public class SimpleLifecycle implements UiLifecycle {
    public void onCreate(UiLifecycleController controller) {}

    public void onStart(UiLifecycleController controller) {}

    public void onResume(UiLifecycleController controller) {}

    public void onPause(UiLifecycleController controller) {}

    public void onStop(UiLifecycleController controller) {}

    public void onDestroy(UiLifecycleController controller) {
        // Forwards to the no-argument onDestroy, so subclasses that need no controller can
        // override that one.
        onDestroy();
    }

    public void onDestroy() {}

    public void onVisibilityChanged(UiLifecycleController controller, boolean visible) {}
}
