/*
 * Calls ElectionsService.getWhosWhoParty for a known and an unknown party and checks both answers,
 * and that each arrived on the main looper. Got records the value and the thread of the callback
 * it receives. await runs the main looper until every Got holds a value or 15 seconds have passed
 * in total.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miritix.ElectionPartyMember;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Callback;
import retrofit.RetrofitError;
import za.co.minotia.stub.StubBackend;

/** ElectionsService calls reach the stand-in backend and answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ElectionsServiceTest {
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** Records what a call hands back and whether it came on the main thread. */
    static class Got<T> implements Callback<T> {
        /**
         * Stays null until a result or an error arrives, and await polls it.
         */
        Object value;
        boolean onMain;
        public void onResult(T r) { value = r; onMain = Looper.myLooper() == Looper.getMainLooper(); }
        public void onError(Throwable e) { value = e; onMain = Looper.myLooper() == Looper.getMainLooper(); }
    }

    /**
     * One deadline is shared by all calls, not 15 seconds each; once it passes the loops stop and
     * the asserts see whatever has arrived.
     */
    static void await(Got<?>... calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (Got<?> g : calls)
            while (g.value == null && System.currentTimeMillis() < end) {
                // Draining the main looper runs callbacks queued on the main thread; without it
                // the values would never be set.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
    }

    @Test
    public void partyMembersArriveAndAnUnknownPartyFails() throws Exception {
        Got<ArrayList<ElectionPartyMember>> members = new Got<>(), unknown = new Got<>();
        // Both requests are sent before waiting, so they are in flight at the same time.
        ElectionsService.instance().getWhosWhoParty("ANC", members);
        ElectionsService.instance().getWhosWhoParty("NO-SUCH-PARTY", unknown);
        await(members, unknown);

        ArrayList<?> list = (ArrayList<?>) members.value;
        assertFalse(list.isEmpty());
        assertTrue(((ElectionPartyMember) list.get(0)).getName().length() > 0);
        assertTrue(members.onMain);
        // The unknown party comes back through onError as a RetrofitError whose response status is
        // 404.
        assertEquals(404, ((RetrofitError) unknown.value).getResponse().getStatus());
        assertTrue(unknown.onMain);
    }
}
