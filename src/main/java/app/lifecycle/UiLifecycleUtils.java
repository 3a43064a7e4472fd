package app.lifecycle;

import android.content.Context;
import android.content.ContextWrapper;

public class UiLifecycleUtils {
    /** Registers the listener on the screen behind the context, if it is a UiLifecycleController. */
    public static void addListener(Context ctx, UiLifecycle listener) {
        while (ctx != null) {
            if (ctx instanceof UiLifecycleController) {
                ((UiLifecycleController) ctx).addLifecycleListener(listener);
                return;
            }
            ctx = ctx instanceof ContextWrapper ? ((ContextWrapper) ctx).getBaseContext() : null;
        }
    }
}
