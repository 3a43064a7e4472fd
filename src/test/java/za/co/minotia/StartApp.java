package za.co.minotia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import za.co.minotia.stub.StubBackend;

/**
 * The program's start with Robolectric as the Android host: the stand-in backend runs, Robolectric
 * creates ElectionsApp from the manifest and launches MainActivity as the launcher does, the main
 * looper runs until the first screen has loaded, and what the screen shows is printed.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        System.out.println("== " + a.getToolbar().getTitle());
        for (String s : texts(a.findViewById(R.id.content_frame)))
            System.out.println(s);
        System.out.println("== menu");
        for (String s : texts(a.getSidebar()))
            System.out.println(s);
    }

    /** Starts the backend, launches MainActivity and runs the looper until its screen settles. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        StubBackend.start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(c.get());
        return c;
    }

    /**
     * Robolectric gives each test new data folders, where a phone's stay; FileProvider keeps the roots
     * it found first, so a test that shares a file through it drops them.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until what the activity shows has not changed for a second (at most 20 s). */
    public static void settle(android.app.Activity a) {
        List<String> last = null;
        int same = 0;
        for (int i = 0; i < 200 && same < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            // digits masked: a ticking countdown does not count as still loading
            List<String> now = a == null ? last : texts(a.getWindow().getDecorView());
            if (now != null)
                now.replaceAll(t -> t.replaceAll("[0-9]", "#"));
            same = java.util.Objects.equals(now, last) ? same + 1 : 0;
            last = now;
        }
    }

    /** The texts of the shown text views under v, in drawing order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v == null || !v.isShown())
            return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
