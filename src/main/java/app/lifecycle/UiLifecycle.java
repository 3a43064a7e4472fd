package app.lifecycle;

/** Hears the lifecycle of a screen (activity or fragment), which passes itself as the controller. */
public interface UiLifecycle {
    void onCreate(UiLifecycleController controller);

    void onStart(UiLifecycleController controller);

    void onResume(UiLifecycleController controller);

    void onPause(UiLifecycleController controller);

    void onStop(UiLifecycleController controller);

    void onDestroy(UiLifecycleController controller);

    void onVisibilityChanged(UiLifecycleController controller, boolean visible);
}
