/*
 * Exercises the app's user-generated-content rules under Robolectric: the upload job's resizing
 * and multipart form, where the multipart uploader's closing delimiter falls, login gating of the
 * upload and time-picker dialogs, the queue-time and mood state kept in Ugc, and paging of the
 * latest-photos grid. The upload checks send their requests to a short-lived local HttpServer that
 * records the request body and Content-Type and answers with a chosen status, and photoPart parses
 * that body back into the photo. The grid check posts through the stub backend started once for
 * the class instead. Ugc holds the current user statically, so each check that depends on it sets
 * it first.
 */
package za.co.minotia.ugc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miritix.ui.sections.Section;

import za.co.minotia.MainActivity;
import za.co.minotia.stub.StubBackend;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UgcRulesTest {

    /**
     * Ignores both the result and any error, for the checks that read Ugc's local state rather
     * than the server's answer.
     */
    static final app.Callback<Boolean> NOOP = new app.Callback<Boolean>() {
        public void onResult(Boolean r) {}
        public void onError(Throwable e) {}
    };

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class, for the grid check, which posts through the
        // backend rather than a local server.
        StubBackend.start();
    }

    /** Runs one upload job against a server that answers with the given status; returns the body. */
    private static byte[] upload(final UgcImageUploadJob job, final int status, final String[] contentType) throws Exception {
        // The url can only be set here, once the server has bound its port. The body is read after
        // send returns, so execute has to finish the post before it returns.
        return post(status, contentType, url -> {
            job.url = url;
            job.execute();
        });
    }

    /** Has send post to a server that answers with the given status, at the url given to it; returns the body. */
    private static byte[] post(final int status, final String[] contentType, java.util.function.Consumer<String> send) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                // A one-element array carries the header out of the handler, which runs on the
                // server's thread. Callers read element 0 to find the boundary.
                contentType[0] = x.getRequestHeaders().getFirst("Content-Type");
                InputStream in = x.getRequestBody();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                // A length of -1 sends no response body. The status lets a test play a refused
                // upload, such as 500.
                x.sendResponseHeaders(status, -1);
                x.close();
            }
        });
        s.start();
        try {
            send.accept("http://127.0.0.1:" + s.getAddress().getPort() + "/ElectionsUgcPhoto.ashx");
        } finally {
            // Stopping in finally frees the port even when the upload throws.
            s.stop(0);
        }
        return body.toByteArray();
    }

    /** The uploaded photo part, decoded; asserts the fields and the part headers on the way. */
    private static Bitmap photoPart(byte[] body, String contentType) {
        String b = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        // Takes everything after "boundary=" (9 chars). For example, "multipart/form-data;
        // boundary=XYZ" gives "XYZ".
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        assertTrue(b.contains("name=\"userId\"\r\n\r\nu1\r\n"));
        assertTrue(b.contains("name=\"caption\"\r\n\r\nlong queue\r\n"));
        // m.end() is the first byte of the image data, just after the blank line that ends the
        // photo part's headers.
        Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"photo\"; filename=\"[^\"]+\\.jpeg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").matcher(b);
        assertTrue(b, m.find());
        // The image runs up to the CRLF before the closing delimiter, so the photo has to be the
        // last part or the slice takes in the parts after it.
        int end = b.indexOf("\r\n--" + boundary + "--\r\n", m.end());
        byte[] img = Arrays.copyOfRange(body, m.end(), end);
        // A slice that is not an image decodes to null, and the size checks then fail on it.
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    @Test
    public void uploadJobResizesLongSideTo1024AndPostsMultipart() throws Exception {
        Ugc.setUser(UgcTestSupport.user("u1", "Thandi"));
        String[] type = new String[1];

        // 2048x1536 halved once is 1024x768, which keeps the 4:3 ratio.
        UgcImageUploadJob big = new UgcImageUploadJob(UgcTestSupport.jpeg(2048, 1536).getPath());
        big.setCaption("long queue");
        Bitmap sent = photoPart(upload(big, 200, type), type[0]);
        assertEquals(1024, sent.getWidth());
        assertEquals(768, sent.getHeight());
        assertEquals(UgcImageUploadJob.State.COMPLETE, big.getState());

        // within bounds the photo is still halved (the sample size is never 1); a refused upload is
        // only logged, and the job is COMPLETE once upload() returns
        UgcImageUploadJob small = new UgcImageUploadJob(UgcTestSupport.jpeg(800, 600).getPath());
        small.setCaption("long queue");
        // 800x600 is still halved, to 400 wide, and the 500 answer leaves the job COMPLETE.
        sent = photoPart(upload(small, 500, type), type[0]);
        assertEquals(400, sent.getWidth());
        assertEquals(UgcImageUploadJob.State.COMPLETE, small.getState());
    }

    @Test
    public void multipartBodyClosesOnceAfterItsLastPart() throws Exception {
        final File front = UgcTestSupport.jpeg(40, 30), back = UgcTestSupport.jpeg(30, 40);
        String[] type = new String[1];
        String body = new String(post(200, type, url -> new HttpMultipartUploader(url).addForm("userId", "u1")
                .addFile("front", front).addFile("back", back).upload()), java.nio.charset.StandardCharsets.ISO_8859_1);
        String close = "\r\n--" + type[0].substring(type[0].indexOf("boundary=") + 9) + "--\r\n";
        assertTrue(body.endsWith(close));
        // The first match of the closing delimiter sits at the very end, so it appears exactly
        // once, after the second file part.
        assertEquals(body.length() - close.length(), body.indexOf(close));

        // fields alone still end with the closing delimiter
        body = new String(post(200, type, url -> new HttpMultipartUploader(url).addForm("userId", "u1")
                .addForm("caption", "long queue").upload()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(body, body.endsWith("\r\n--" + type[0].substring(type[0].indexOf("boundary=") + 9) + "--\r\n"));
    }

    @Test
    public void entryPointsAskForLoginFirst() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        // Clears the user and the login fragment's static flag, which otherwise carries over from
        // an earlier test.
        Ugc.setUser(null);
        UGCLoginFrag.isShowing = false;
        UgcUtil.showUploadDialog(fm);
        UgcUtil.showTimePickerDialog(fm);
        // Commits the queued transactions so findFragmentByTag can see the dialogs.
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("ugcauth") instanceof UGCLoginFrag);
        // With two entry points called, a count of 1 shows the second call added no second login.
        assertEquals(1, countLogins(fm));
        assertNull(fm.findFragmentByTag("ugctime"));

        ((UGCLoginFrag) fm.findFragmentByTag("ugcauth")).dismissAllowingStateLoss();
        fm.executePendingTransactions();
        Ugc.setUser(UgcTestSupport.user("u1", "Thandi"));
        UgcUtil.showUploadDialog(fm);
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("ugctime") instanceof UploadPhotoMenuFragment);
        assertNull(fm.findFragmentByTag("ugcauth"));
    }

    /**
     * Counts login fragments whatever their tag.
     */
    private static int countLogins(FragmentManager fm) {
        int n = 0;
        for (android.support.v4.app.Fragment f : fm.getFragments())
            if (f instanceof UGCLoginFrag) n++;
        return n;
    }

    @Test
    public void queueTimeAndMoodCountAsActionedOnceSet() {
        Ugc.setUser(null);
        // With no user, the queue time reads as 0 and the mood defaults to happy.
        assertEquals(0, Ugc.getTimeInQueueH() + Ugc.getTimeInQueueM());
        assertTrue(Ugc.isHappy());
        // with no profile the update still goes out, with no user id, as the mood's does
        Ugc.setTimeInQueue(0, 45, NOOP);
        assertNull(Ugc.getUser());

        Ugc.setUser(UgcTestSupport.user("u1", "Thandi"));
        assertTrue(Ugc.getTimeInQueue().startsWith("<font color=\"#9E9E9E\">0 hrs 0 mins"));
        Ugc.setTimeInQueue(0, 45, NOOP);
        assertEquals(0, Ugc.getTimeInQueueH());
        assertEquals(45, Ugc.getTimeInQueueM());
        Ugc.setTimeInQueue(1, 25, NOOP);
        // 1 h 25 min is stored as 85 minutes and replaces the earlier 45 rather than adding to it.
        assertEquals(85, (int) Ugc.getUser().getQueueTime());
        assertTrue(Ugc.getTimeInQueue().startsWith("<font color=\"#333333\">1 hrs 25 mins"));

        Ugc.setMood(true, "", NOOP);
        // An empty text with a happy mood reads back empty.
        assertTrue(Ugc.getFeelText().isEmpty());
        Ugc.setMood(false, "two hours", NOOP);
        assertFalse(Ugc.isHappy());
        assertEquals("two hours", Ugc.getFeelText());
    }

    @Test
    public void latestPhotosGridFetchesTheNextPageAtItsEnd() throws Exception {
        MainActivity a = UgcTestSupport.startMain().get();
        String me = UgcTestSupport.signIn("Bongani").getUserId();
        File small = UgcTestSupport.jpeg(40, 30);
        // 51 photos, one more than the 50 the first wait takes as a full page, so only a second
        // fetch can pass the second wait.
        for (int i = 0; i < 51; i++)
            new HttpMultipartUploader(za.co.minotia.ElectionsApp.config().svcUrl() + "ElectionsUgcPhoto.ashx")
                    .addForm("userId", me).addForm("caption", "p" + i).addFile("photo", small).upload();

        ((com.miritix.ui.nav.NavigationActivity) a).navigateTo("ugc_photos");
        final UgcPhotoTabs tabs = (UgcPhotoTabs) com.miritix.ui.nav.NavigationController.from(a).currentView();
        final UgcLatestPhotoGridFragment[] grid = new UgcLatestPhotoGridFragment[1];
        UgcTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments())
                    if (f.getClass() == UgcLatestPhotoGridFragment.class) grid[0] = (UgcLatestPhotoGridFragment) f;
                return grid[0] != null && grid[0].adapter != null && grid[0].adapter.size() >= 50;
            }
        });
        // Selecting the last item stands for scrolling to the end of the grid, which should fetch
        // the next page.
        grid[0].list.setSelection(grid[0].adapter.size() - 1);
        UgcTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid[0].adapter.size() > 50;
            }
        });
        Set<Object> ids = new HashSet<Object>();
        for (Section p : grid[0].adapter) ids.add(((UgcLatestPhotoGridFragment.PhotoItem) p).getPhoto().getPictureId());
        // Equal sizes mean no picture id appears twice across the two pages.
        assertEquals(grid[0].adapter.size(), ids.size());
    }
}
