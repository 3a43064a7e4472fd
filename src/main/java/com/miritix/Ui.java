/*
 * Runs code on the main thread through one static Handler, shows toasts from any thread, toggles
 * view visibility, and delivers asynchronous results to an activity on the main thread.
 */
package com.miritix;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.miritix.app.App;

/** Main-thread helpers. */
public class Ui {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs at once, before this returns; from other threads it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    public static void runLater(Runnable r, long delayMs) {
        // Always queued, even when already on the main thread; delayMs counts from now.
        main.postDelayed(r, delayMs);
    }

    public static void toast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(App.instance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(View v) {
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    public static void hide(View v) {
        // GONE also frees the view's layout space; a null view is ignored, as in show.
        if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Hands a result to success or failure on the main thread, and drops it once the activity is
     * finishing.
     */
    public abstract static class Callback<T> implements app.Callback<T> {
        private final android.app.Activity activity;

        public Callback(android.app.Activity activity) {
            this.activity = activity;
        }

        public abstract void success(T result);

        public abstract void failure(Throwable error);

        public void onResult(final T result) {
            deliver(new Runnable() {
                public void run() {
                    success(result);
                }
            });
        }

        public void onError(final Throwable error) {
            deliver(new Runnable() {
                public void run() {
                    failure(error);
                }
            });
        }

        private void deliver(final Runnable r) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The finishing check runs on the main thread when the result is delivered,
                    // not when it arrives; a null activity always gets the result.
                    if (activity == null || !activity.isFinishing()) r.run();
                }
            });
        }
    }
}
