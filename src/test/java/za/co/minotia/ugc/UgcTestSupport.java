package za.co.minotia.ugc;

import android.graphics.Bitmap;
import android.os.Looper;

import com.miritix.FullProfile;
import com.miritix.Profile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import za.co.minotia.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the ugc tests: a profile, a JPEG of a given size, and waiting on real threads. */
class UgcTestSupport {

    static FullProfile user(String id, String name) {
        FullProfile p = new FullProfile();
        p.setUserId(id);
        p.setDisplayName(name);
        p.setFbUserId("fb-" + id);
        p.setFbProfileName(name);
        p.setQueueTime(0);
        p.setTotalPhotos(0);
        return p;
    }

    /** A user the stand-in backend knows, signed in. */
    static FullProfile signIn(String name) {
        Profile p = new Profile();
        p.setFbUserId("fb-" + System.nanoTime());
        p.setFbProfileName(name);
        p.setDisplayName(name);
        p.setProvinceId("gp");
        p.setQueueTime(0);
        FullProfile u = Ugc.ugc().CreateUser(p);
        Ugc.setUser(u);
        return u;
    }

    /**
     * The app's main screen, once the start screen's own requests have landed. Robolectric runs no
     * service on bindService: the job service's binder is handed to it here.
     */
    static ActivityController<MainActivity> startMain() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, BackgroundJobService.class),
                Robolectric.setupService(BackgroundJobService.class).onBind(null));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final long settled = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        return c;
    }

    static File jpeg(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        File f = File.createTempFile("ugc", ".jpeg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /**
     * Runs the main looper (its clock too) until the condition holds: network answers and jobs
     * come from other threads.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
