/*
 * Tests push messaging end to end under Robolectric. The device's topic subscriptions are read
 * back from the backend through a PushService client and polled, because they change
 * asynchronously after start-up and after the settings switch. Pushes are made by building intents
 * with extras and running them through PushGcmIntentService; the test then reads the single
 * notification the shadow NotificationManager holds. A tap is imitated by replaying that
 * notification's saved content intent through the same service and taking the activity it starts.
 * Two recursive view searches, one by text and one by class, find the controls to click.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.push.GcmUtil;
import com.miritix.push.PushGcmIntentService;
import com.miritix.push.PushManager;
import com.miritix.ui.FragmentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import tfr.PushService;

/** Push: the device's sync with the push backend, and pushes through PushGcmIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JSON carried as the bundle_liveticker extra; the live-ticker test checks that it reaches the
     * opened intent unchanged.
     */
    static final String TICKER = "{\"AreaName\":\"South Africa\",\"LastUpdated\":\"2016/08/04 10:00:00 AM\"}";

    @Test
    public void syncRegistersDeviceAndTopicsAtStartAndOnSettingsSwitch() throws Exception {
        MainActivity a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        // Only used to read back what the backend holds for this device; the app does its own
        // registering.
        PushService svc = Cms.instance().svc("", PushService.class);
        String app = App.packageName(), device = GcmUtil.getDeviceId(a);
        // Polls until exactly two topics are held, since the start-up sync is asynchronous; the
        // list is compared in order.
        assertEquals(Arrays.asList("breaking", "results"), topics(svc, app, device, 2));
        assertNotNull(svc.GetUser(app, device));
        assertNotNull(PushManager.getPushToken());

        a.getNavigationController().navigateTo("settings", null);
        StartApp.settle(a);
        // The settings switch is found by its label, and clicking it must add a third topic, so
        // the poll now waits for three.
        find(a.getWindow().getDecorView(), "Live ticker").performClick();
        assertEquals(Arrays.asList("breaking", "results", "liveticker"), topics(svc, app, device, 3));
    }

    @Test
    public void articlePushShowsNotificationWhoseTapOpensTheArticle() {
        StartApp.launch(new Intent(Intent.ACTION_MAIN));
        // push asserts that exactly one notification is showing, so this also checks that no other
        // notification was raised at start.
        Notification n = push("type", "article", "title", "Final push", "text", "Leaders cross the metros", "articleId", "a01");
        assertEquals("Final push", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = tap(n);
        assertEquals(FragmentViewActivity.class.getName(), open.getComponent().getClassName());
        // Builds the article screen from the intent the tap produced, just as the system would
        // start it.
        FragmentViewActivity article = Robolectric.buildActivity(FragmentViewActivity.class, open).setup().get();
        WebView web = find(article.getWindow().getDecorView(), WebView.class);
        // Settles at most 10 times, stopping as soon as the WebView has had data loaded; the
        // assertion below fails if nothing came.
        for (int i = 0; i < 10 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++)
            StartApp.settle(article); // the article is fetched, then rendered off the main thread
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Parties make final push before voting day"));

        // a second push for the same article replaces its notification
        n = push("type", "article", "title", "Final push", "text", "Leaders reach the last rally", "articleId", "a01");
        // push again asserts a single notification, so the new text here shows the first one was
        // replaced rather than joined by a second.
        assertEquals("Leaders reach the last rally", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void liveTickerPushOpensLocalLiveResultsAlsoWhenRunning() {
        ActivityController<MainActivity> running = StartApp.launch(new Intent(Intent.ACTION_MAIN));
        // The type is upper case here; the tap must target MainActivity and pass the ticker JSON
        // on.
        Intent open = tap(push("type", "LIVETICKER", "title", "Live results", "text", "Counting in Tshwane", "bundle_liveticker", TICKER));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TICKER, open.getStringExtra("bundle_liveticker"));

        // Delivered to the already running activity through newIntent; the cold start below must
        // reach the same route.
        running.newIntent(open);
        StartApp.settle(running.get());
        assertEquals("local_live_results", running.get().getNavigationController().currentRoute().path);

        MainActivity fresh = StartApp.launch(open).get();
        assertEquals("local_live_results", fresh.getNavigationController().currentRoute().path);
    }

    /** Delivers a GCM message to the intent service; returns the notification it showed. */
    static Notification push(String... kv) {
        Context app = App.instance();
        Intent i = new Intent(app, PushGcmIntentService.class);
        // Keys sit at even indexes and values at the odd ones, so ("type", "article") becomes
        // extra type=article; an odd count throws at kv[k + 1].
        for (int k = 0; k < kv.length; k += 2)
            i.putExtra(kv[k], kv[k + 1]);
        // handleIntent runs the service's work synchronously on the test thread, so the
        // notification exists once this returns.
        Robolectric.buildIntentService(PushGcmIntentService.class, i).create().handleIntent();
        List<Notification> all = shadowOf(nm()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification (its immutable intent runs the intent service); returns the activity it starts. */
    static Intent tap(Notification n) {
        // The notification's channel must already be registered with the manager.
        assertNotNull(nm().getNotificationChannel(n.getChannelId()));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Runs the saved intent through the service the way the system would on a tap; the service
        // then starts the target activity.
        Robolectric.buildIntentService(PushGcmIntentService.class, shadowOf(n.contentIntent).getSavedIntent()).create().handleIntent();
        // Takes the next started activity off the shadow application's queue; null if the service
        // started none.
        return shadowOf(App.instance()).getNextStartedActivity();
    }

    static NotificationManager nm() {
        return (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The topics the backend holds for the device, once it holds n of them (at most 30 s). */
    static List<String> topics(PushService svc, String app, String device, int n) throws InterruptedException {
        List<String> t = null;
        // Polls every 100 ms for at most 300 rounds, about 30 s, until the list has n entries;
        // after a timeout it returns the last answer whatever its size, so the caller's assertion
        // reports the mismatch.
        for (int i = 0; i < 300 && (t == null || t.size() != n); i++) {
            Thread.sleep(100);
            t = svc.GetSubscriptions(app, device);
        }
        return t;
    }

    static CompoundButton find(View v, String text) {
        // Depth-first in child order; the first CompoundButton whose text equals the given text
        // wins, and null means none matched.
        if (v instanceof CompoundButton && text.contentEquals(((CompoundButton) v).getText()))
            return (CompoundButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CompoundButton b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null)
                return b;
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Same order as the text search; the root itself counts, so a matching root is returned
        // without looking at its children.
        if (cls.isInstance(v))
            return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T b = find(((ViewGroup) v).getChildAt(i), cls);
            if (b != null)
                return b;
        }
        return null;
    }
}
