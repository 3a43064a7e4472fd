package app.lifecycle;

/** Base for objects that follow the lifecycle of the screen that hosts them. */
public abstract class LifecycleWrapper extends SimpleLifecycle {
}
