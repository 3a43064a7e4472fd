package app.lifecycle;

/** A screen that tells its listeners about its lifecycle. */
public interface UiLifecycleController {
    void addLifecycleListener(UiLifecycle listener);

    void removeLifecycleListener(UiLifecycle listener);
}
