/*
 * Robolectric end-to-end tests of the user-content flows: login, photo upload from library and
 * camera, the upload queue, the gallery, the passport, the mood and queue-time pickers, and
 * tip-offs. Before each test, start clears the static state that would otherwise carry over (the
 * Ugc user, the login-showing flag and the job service's task list) and starts MainActivity
 * through UgcTestSupport. Dialogs are found by fragment tag and reached through the view helper.
 * Because the work finishes asynchronously, each step polls with waitFor on Callables, mostly
 * built by shown and gone, before it asserts. Results are read back from the stub backend, which
 * is started once for the class.
 */
package za.co.minotia.ugc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miritix.FullProfile;
import com.miritix.Mood;
import com.miritix.Profile;
import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.nav.NavigationController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import za.co.minotia.MainActivity;
import za.co.minotia.R;
import za.co.minotia.stub.StubBackend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static za.co.minotia.ugc.UgcTestSupport.waitFor;

/** The user-content jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UgcJobsTest {

    /**
     * Set anew for each test by start. fm is the activity's support fragment manager, where the
     * top-level dialogs are shown.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FragmentManager fm;

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void start() throws Exception {
        // These statics belong to the process, so a user, an open-login flag or a queued job left
        // by one test would change the next one.
        Ugc.setUser(null);
        UGCLoginFrag.isShowing = false;
        BackgroundJobService.tasks.clear();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the camera and library flows continue without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so that tests can pause and resume the activity after an activity
        // result.
        controller = UgcTestSupport.startMain();
        activity = controller.get();
        fm = activity.getSupportFragmentManager();
    }

    /**
     * A shown DialogFragment holds its content in its Dialog, so ids are looked up there first. If
     * getDialog is null, the lookup falls back to the fragment's own view.
     */
    private static View view(Fragment f, int id) {
        android.app.Dialog d = f instanceof android.support.v4.app.DialogFragment ? ((android.support.v4.app.DialogFragment) f).getDialog() : null;
        return d != null ? d.findViewById(id) : f.getView().findViewById(id);
    }

    /**
     * True once a fragment with the tag exists and is added. Checking isAdded stops a fragment
     * that is found but not yet attached from passing.
     */
    private Callable<Boolean> shown(final FragmentManager m, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = m.findFragmentByTag(tag);
                return f != null && f.isAdded();
            }
        };
    }

    /**
     * True once no fragment with the tag remains, which is how the tests wait for a dialog to
     * close.
     */
    private Callable<Boolean> gone(final FragmentManager m, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return m.findFragmentByTag(tag) == null;
            }
        };
    }

    @Test
    public void facebookLoginCreatesUserWithProvinceAndLogoutClearsIt() throws Exception {
        // nanoTime gives the id a new value on every run. The empty location leads to the province
        // picker checked below.
        System.setProperty("standin.facebook.id", "fb-" + System.nanoTime());
        System.setProperty("standin.facebook.name", "Sipho Dlamini");
        System.setProperty("standin.facebook.username", "sipho");
        System.setProperty("standin.facebook.location", "");
        // Asking for the mood while signed out opens the login dialog first, under the tag
        // "ugcauth".
        UgcUtil.showMoodDialog(fm);
        waitFor(shown(fm, "ugcauth"));
        final UGCLoginFrag login = (UGCLoginFrag) fm.findFragmentByTag("ugcauth");
        view(login, R.id.fb_login).performClick();

        // no Facebook location: the new account is asked for a province first
        waitFor(shown(login.getChildFragmentManager(), "ugclocation"));
        Fragment picker = login.getChildFragmentManager().findFragmentByTag("ugclocation");
        ListView list = (ListView) view(picker, R.id.list);
        // Selects position 1. The province at that position is read on the next line and compared
        // with the account's province later.
        list.performItemClick(null, 1, 1);
        String province = ((za.co.minotia.config.ElectionsConfig.Province) list.getItemAtPosition(1)).getId();
        view(picker, R.id.dlgSubmit).performClick();

        // Once a province is submitted, the flow goes on to the mood dialog it was first asked
        // for, with the account signed in.
        waitFor(shown(fm, "ugcfeel"));
        assertTrue(Ugc.isLoggedIn());
        assertEquals("Sipho Dlamini", Ugc.getUser().getDisplayName());
        assertEquals(province, Ugc.getUser().getProvinceId());
        assertNotNull(activity.getSidebar().getItem("logout"));

        // Logout clears the user and removes the sidebar's logout item. The latest image then
        // falls back to the blank profile drawable.
        activity.logout();
        assertNull(Ugc.getUser());
        assertNull(activity.getSidebar().getItem("logout"));
        assertEquals("drawable://com_facebook_profile_picture_blank_square", Ugc.getLatestImageUrl());
    }

    @Test
    public void libraryPhotoIsCaptionedUploadedInTheBackgroundAndListed() throws Exception {
        FullProfile me = UgcTestSupport.signIn("Lerato");
        final UgcImageUploadJob[] done = new UgcImageUploadJob[1];
        // The array lets the anonymous listener hand the completed job back to the test thread's
        // waitFor.
        App.events().on(UgcImageUploadJob.EVENT_UPLOAD_COMPLETE, new app.EventBus.Listener<UgcImageUploadJob>() {
            public void onEvent(String e, UgcImageUploadJob job) {
                done[0] = job;
            }
        });
        UgcUtil.showUploadDialog(fm);
        waitFor(shown(fm, "ugctime"));
        view(fm.findFragmentByTag("ugctime"), R.id.btnLibrary).performClick();

        // The library button starts an ACTION_GET_CONTENT request for a result. Answering it with
        // a file uri of a 1600x1200 JPEG plays the part of the picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String path = UgcTestSupport.jpeg(1600, 1200).getPath();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(path))));
        // The caption dialog is only waited for after a pause and resume of the activity that
        // received the result.
        controller.pause().resume();
        waitFor(shown(fm, "ugccaption"));
        Fragment caption = fm.findFragmentByTag("ugccaption");
        ((EditText) view(caption, R.id.caption)).setText("my queue");
        view(caption, R.id.dlgSubmit).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] != null;
            }
        });
        // The job's id is the picked file's path, so this ties the completion event to this
        // upload.
        assertEquals(path, done[0].getId());
        // After the upload completes, the navigation shows the photo tabs.
        assertTrue(NavigationController.from(activity).currentView() instanceof UgcPhotoTabs);
        final java.util.ArrayList<com.miritix.Photo> mine = new java.util.ArrayList<com.miritix.Photo>();
        // The callback fills the list asynchronously, so the count is polled before the caption is
        // checked.
        Ugc.getUserPhotos(me.getUserId(), new app.Callback<java.util.ArrayList<com.miritix.Photo>>() {
            public void onResult(java.util.ArrayList<com.miritix.Photo> r) {
                mine.addAll(r);
            }

            public void onError(Throwable e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.size() == 1;
            }
        });
        assertEquals("my queue", mine.get(0).getCaption());
    }

    @Test
    public void cameraPhotoIsCaptionedAndUploaded() throws Exception {
        FullProfile me = UgcTestSupport.signIn("Sizwe");
        // as on a phone, the public Pictures folder lies within the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Called after the storage directory changes and before the camera is opened, whose output
        // uri is built below.
        za.co.minotia.StartApp.forgetFileProviderRoots();
        UgcUtil.showUploadDialog(fm);
        waitFor(shown(fm, "ugctime"));
        view(fm.findFragmentByTag("ugctime"), R.id.btnCamera).performClick();

        // the camera writes its photo into the file behind the content uri it was given
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is handed a content uri, not a file uri.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), App.packageName());
        // The uri's last segment names the file in the Pictures folder under the package name,
        // where the photo is written in the camera's place.
        Files.copy(UgcTestSupport.jpeg(1200, 900).toPath(), new File(photos, out.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data, because the photo is already in the file behind the output
        // uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // the media scanner is given the new photo, so the gallery lists it
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(photos, out.getLastPathSegment()).getAbsolutePath()));
        controller.pause().resume();
        waitFor(shown(fm, "ugccaption"));
        Fragment caption = fm.findFragmentByTag("ugccaption");
        ((EditText) view(caption, R.id.caption)).setText("from the camera");
        view(caption, R.id.dlgSubmit).performClick();

        // The backend is queried directly with hidden photos included, and polled until the single
        // upload appears.
        final com.miritix.ElectionsUgcParam mine = new com.miritix.ElectionsUgcParam();
        mine.setUserId(me.getUserId());
        mine.setIncludeHidden(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ugc.ugc().GetUserPhotos(mine).getItems().size() == 1;
            }
        });
        assertEquals("from the camera", Ugc.ugc().GetUserPhotos(mine).getItems().get(0).getCaption());
    }

    @Test
    public void photoTabsListUploadsCancelAJobAndOpenTheGallery() throws Exception {
        FullProfile me = UgcTestSupport.signIn("Ayanda");
        // Executed directly, so the grid lists one photo while the banner shows only the job
        // below.
        UgcImageUploadJob seeded = new UgcImageUploadJob(UgcTestSupport.jpeg(400, 300).getPath());
        seeded.setCaption("seeded");
        seeded.execute();
        // a queued job that has not started yet
        BackgroundJobService service = Robolectric.setupService(BackgroundJobService.class);
        UgcImageUploadJob waiting = new UgcImageUploadJob("/nowhere.jpeg");
        waiting.setCaption("waiting");
        BackgroundJobService.tasks.add(service.new JobTask(waiting));

        ((com.miritix.ui.nav.NavigationActivity) activity).navigateTo("ugc_photos", new UgcPhotoTabs.Builder().selected(UgcPhotoTabs.MY_PHOTOS).bundle());
        final UgcPhotoTabs tabs = (UgcPhotoTabs) NavigationController.from(activity).currentView();
        final UgcMyPhotosGrid[] grid = new UgcMyPhotosGrid[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : tabs.getChildFragmentManager().getFragments())
                    if (f instanceof UgcMyPhotosGrid) grid[0] = (UgcMyPhotosGrid) f;
                return grid[0] != null && grid[0].adapter != null && grid[0].adapter.size() == 1
                        && grid[0].uploadCt.getVisibility() == View.VISIBLE;
            }
        });

        // The banner opens the "uploads" dialog, which has a single row: the waiting job, not the
        // finished seeded one.
        grid[0].uploadCt.performClick();
        FragmentManager child = grid[0].getChildFragmentManager();
        waitFor(shown(child, "uploads"));
        ListView rows = (ListView) view(child.findFragmentByTag("uploads"), R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("waiting", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Cancelling the only row closes the dialog and removes the task from the service's list.
        row.findViewById(R.id.cancel).performClick();
        waitFor(gone(child, "uploads"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BackgroundJobService.tasks.isEmpty();
            }
        });

        // Opening the first photo starts FragmentViewActivity, which is built here from that
        // intent to reach the gallery fragment.
        grid[0].list.performItemClick(null, 0, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        FragmentViewActivity fva = Robolectric.buildActivity(FragmentViewActivity.class, gallery).setup().get();
        final UgcGallery g = (UgcGallery) fva.getSupportFragmentManager().getFragments().get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return g.pager.getAdapter() != null;
            }
        });
        assertEquals(1, g.pager.getAdapter().getCount());
        // The gallery's arguments carry this account's user id.
        assertEquals(me.getUserId(), new UgcGallery.Builder(g.getArguments()).getUserId());

        // the next account's passport photo is its own, not this account's latest upload
        assertTrue(Ugc.getLatestImageUrl().contains("/photos/"));
        activity.logout();
        FullProfile next = UgcTestSupport.signIn("Thabo");
        assertEquals(next.getAvatarUrl(), Ugc.getLatestImageUrl());
    }

    @Test
    public void cancelledUploadsStayGoneWhileOthersReport() throws Exception {
        UgcTestSupport.signIn("Lindiwe");
        BackgroundJobService service = Robolectric.setupService(BackgroundJobService.class);
        // Three jobs are queued in the service and none is run, so each stays in the uploading
        // list.
        final UgcImageUploadJob[] jobs = new UgcImageUploadJob[3];
        String[] captions = {"swiped", "cancelled", "sending"};
        for (int i = 0; i < jobs.length; i++) {
            jobs[i] = new UgcImageUploadJob("/nowhere" + i + ".jpeg");
            jobs[i].setCaption(captions[i]);
            BackgroundJobService.tasks.add(service.new JobTask(jobs[i]));
        }
        ((com.miritix.ui.nav.NavigationActivity) activity).navigateTo("ugc_photos", new UgcPhotoTabs.Builder().selected(UgcPhotoTabs.MY_PHOTOS).bundle());
        final UgcPhotoTabs tabs = (UgcPhotoTabs) NavigationController.from(activity).currentView();
        final UgcMyPhotosGrid[] grid = new UgcMyPhotosGrid[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : tabs.getChildFragmentManager().getFragments())
                    if (f instanceof UgcMyPhotosGrid) grid[0] = (UgcMyPhotosGrid) f;
                return grid[0] != null && grid[0].uploadCt != null && grid[0].uploadCt.getVisibility() == View.VISIBLE;
            }
        });
        grid[0].uploadCt.performClick();
        FragmentManager child = grid[0].getChildFragmentManager();
        waitFor(shown(child, "uploads"));
        UgcMyPhotosGrid.UploadingDialog dialog = (UgcMyPhotosGrid.UploadingDialog) child.findFragmentByTag("uploads");
        final ListView rows = (ListView) view(dialog, R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 3;
            }
        });

        // one row swiped away, one cancelled by its button; then the upload still sending reports
        dialog.onDismiss(rows, new int[]{0});
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cancel).performClick();
        // The start event for the remaining job, with the main looper idled to deliver it. The
        // count of 1 shows that the removed rows do not come back when the list updates.
        App.events().trigger(UgcImageUploadJob.EVENT_UPLOAD_START, jobs[2]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("sending", ((TextView) row.findViewById(R.id.text)).getText().toString());

        // cancelling the last closes the list, and the grid's banner goes with it
        row.findViewById(R.id.cancel).performClick();
        waitFor(gone(child, "uploads"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid[0].uploadCt.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void queueTimePickerOpensOnTheStoredTime() throws Exception {
        UgcTestSupport.signIn("Musa");
        // a stored time whose hour and minute both differ from the clock's, which the picker starts on
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Adding one hour mod 24 and thirty minutes mod 60 makes both fields differ from the
        // clock. For example, 23:45 gives 0:15.
        final int h = (now.get(java.util.Calendar.HOUR_OF_DAY) + 1) % 24, m = (now.get(java.util.Calendar.MINUTE) + 30) % 60;
        Ugc.setTimeInQueue(h, m, UgcRulesTest.NOOP);
        UgcUtil.showTimePickerDialog(fm);
        waitFor(shown(fm, "ugctime"));
        Fragment time = fm.findFragmentByTag("ugctime");
        TimePicker picker = (TimePicker) view(time, R.id.timePicker);
        assertEquals(h, (int) picker.getCurrentHour());
        assertEquals(m, (int) picker.getCurrentMinute());
        view(time, R.id.dlgSubmit).performClick();
        waitFor(gone(fm, "ugctime"));
        // The queue time is stored in minutes: 0:15 is 15, and 1:30 in a later test is 90.
        assertEquals(h * 60 + m, (int) Ugc.getUser().getQueueTime());
    }

    @Test
    public void passportShowsTheProfileAndSharesItsLink() throws Exception {
        FullProfile me = UgcTestSupport.signIn("Naledi");
        ((com.miritix.ui.nav.NavigationActivity) activity).navigateTo("ugc_passport");
        final PassportFrag passport = (PassportFrag) NavigationController.from(activity).currentView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Naledi".equals(passport.name.getText().toString());
            }
        });
        // The expected location is the configured name of province "gp", the same province the
        // tip-off test reads back.
        assertEquals(za.co.minotia.ElectionsApp.config().getProvinceName("gp"), passport.location.getText().toString());
        // A new account has no queue time, so the passport shows zero hours and minutes.
        assertEquals("0 hrs 0 mins", passport.time.getText().toString());

        RoboMenu menu = new RoboMenu(activity);
        passport.onCreateOptionsMenu(menu, null);
        ((org.robolectric.fakes.RoboMenuItem) menu.findMenuItem("Share")).click();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share intent may be wrapped in a chooser that holds the real intent in EXTRA_INTENT.
        // The extras are also the assertion's message, so a failure shows what was sent.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT) != null ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getExtras()).contains("/User/" + me.getUserId()));
    }

    /** The home screen's call-to-action row, bound as the list shows it now. */
    private TextView homeCallToAction() {
        ListView list = (ListView) NavigationController.from(activity).currentView().getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof za.co.minotia.LiveHomeScreen.UgcSection)
                return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cta);
        // Null when the home list has no user-content row. The polling check below allows for this
        // while the list reloads.
        return null;
    }

    @Test
    public void moodAndQueueTimePickersSendTheirUpdates() throws Exception {
        FullProfile me = UgcTestSupport.signIn("Pieter");
        // the home screen asks for the queue time first, then, once it is given, for the mood
        homeCallToAction().performClick();
        waitFor(shown(fm, "ugctime"));
        Fragment time = fm.findFragmentByTag("ugctime");
        TimePicker picker = (TimePicker) view(time, R.id.timePicker);
        // 1:30 is the 90 minutes that the server's record must show at the end.
        picker.setCurrentHour(1);
        picker.setCurrentMinute(30);
        view(time, R.id.dlgSubmit).performClick();
        waitFor(gone(fm, "ugctime"));

        RoboMenu menu = new RoboMenu(activity);
        NavigationController.from(activity).currentView().onCreateOptionsMenu(menu, null);
        ((org.robolectric.fakes.RoboMenuItem) menu.findMenuItem("Refresh")).click();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView cta = homeCallToAction();
                return cta != null && "How do you feel?".contentEquals(cta.getText());
            }
        });
        homeCallToAction().performClick();
        waitFor(shown(fm, "ugcfeel"));
        Fragment feel = fm.findFragmentByTag("ugcfeel");
        // The unhappy button must be stored as Mood.Sad, together with the message typed below.
        view(feel, R.id.btnUnhappy).performClick();
        ((EditText) view(feel, R.id.feelText)).setText("the line did not move");
        view(feel, R.id.dlgSubmit).performClick();
        waitFor(gone(fm, "ugcfeel"));

        // The local user is cleared, and the profile is fetched from the server by its ids, so the
        // asserts read what was sent rather than local state.
        Ugc.setUser(null);
        Profile args = new Profile();
        args.setUserId(me.getUserId());
        args.setFbUserId(me.getFbUserId());
        args.setFbProfileName(me.getFbProfileName());
        args.setQueueTime(0);
        FullProfile server = Ugc.ugc().GetUser(args);
        assertEquals(90, (int) server.getQueueTime());
        assertEquals(Mood.Sad, server.getMood());
        assertEquals("the line did not move", server.getMoodMessage());
    }

    @Test
    public void tipOffNeedsItsTextThenIsSent() throws Exception {
        UgcTestSupport.signIn("Zanele");
        new TipOffFragment().show(fm, "ugcfeel");
        waitFor(shown(fm, "ugcfeel"));
        Fragment tipOff = fm.findFragmentByTag("ugcfeel");
        TextView tip = (TextView) view(tipOff, R.id.tip);
        // Submitting with no text sets an error on the tip field and keeps the dialog open. The
        // name field is already filled from the signed-in user.
        view(tipOff, R.id.dlgSubmit).performClick();
        assertEquals("Enter your tip", String.valueOf(tip.getError()));
        assertEquals("Zanele", ((TextView) view(tipOff, R.id.name)).getText().toString());

        tip.setText("Queue at the school hall is two hours long");
        view(tipOff, R.id.dlgSubmit).performClick();
        waitFor(gone(fm, "ugcfeel"));
        assertEquals("Thanks for your tip off.", ShadowToast.getTextOfLatestToast());

        // the home screen's "news from the queues" reads it back
        final java.util.ArrayList<com.miritix.UserTip> tips = new java.util.ArrayList<com.miritix.UserTip>();
        // The tips are fetched through the service's callback and polled until at least one
        // arrives. The first one must be this tip, carrying the user's province "gp".
        za.co.minotia.ElectionsService.instance().getUserTips(1, 5, new app.Callback<java.util.ArrayList<com.miritix.UserTip>>() {
            public void onResult(java.util.ArrayList<com.miritix.UserTip> r) {
                tips.addAll(r);
            }

            public void onError(Throwable e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !tips.isEmpty();
            }
        });
        assertEquals("Queue at the school hall is two hours long", tips.get(0).getMessage());
        assertEquals("gp", tips.get(0).getProvince());
    }
}
