/*
 * Main sidebar activity: it takes sidebar items and routes from the elections config and reacts to
 * events for user photo content and login. It starts on the first routable sidebar item, or on the
 * local live results screen when launched with a "bundle_liveticker" extra. In the photo flow,
 * pickFromLibrary or uploadPhoto requests any missing permission. onRequestPermissionsResult
 * re-enters the same method once the permission is granted, using isCameraPermission to tell which
 * flow asked. onActivityResult keeps the image path in imageFile and registers a one-shot
 * lifecycle listener that opens the caption dialog on the next resume.
 */
package za.co.minotia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.FullProfile;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.security.MarshMallowPermission;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;

import java.util.ArrayList;
import java.util.List;

import za.co.minotia.ugc.FeelPickerFragment;
import za.co.minotia.ugc.ImageCaptionDialog;
import za.co.minotia.ugc.PhotoUtils;
import za.co.minotia.ugc.TimePickerFragment;
import za.co.minotia.ugc.Ugc;
import za.co.minotia.ugc.UploadPhotoMenuFragment;

public class MainActivity extends SidebarActivity implements UploadPhotoMenuFragment.UploadMenuListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int GALLERY_RESPONSE = 11100;
    public static final int CAMERA_RESPONSE = 11101;
    /**
     * One-shot action run on the next onResume and then cleared; being static, it is shared by
     * every instance of this activity.
     */
    protected static app.Callback<MainActivity> resumeAction;

    public static final String EVENT_SHOW_UGC_UPLOAD_MENU = "ugc.show_upload_menu";
    public static final String EVENT_SHOW_UGC_MOOD_DIALOG = "ugc.show_mood_dialog";
    public static final String EVENT_SHOW_UGC_PICKER_DIALOG = "ugc.show_picker_dialog";

    /**
     * Path of the image to caption. It is written before the camera starts and saved and restored
     * with instance state, so onActivityResult still has it if the activity was recreated
     * meanwhile.
     */
    String imageFile;
    /**
     * Filled from the launch or new intent; a non-empty value makes navigation go to local live
     * results.
     */
    private String liveTickerExtraData;

    /**
     * Login and logout events both land here and re-run the login state check.
     */
    EventBus.Listener<FullProfile> loginStatusChanged = new EventBus.Listener<FullProfile>() {
        @Override
        public void onEvent(String event, FullProfile data) {
            checkLoginState();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // tint the toolbar
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.elections_text));
            toolbar.setTitleTextColor(Color.WHITE);
        }

        // clear any custom action bar view
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setCustomView(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log().debug("DEEPLINK TAG","MainActivity OnCreate");
        // subscribe to events
        App.managedEvent(this, "ugc.login", loginStatusChanged);
        App.managedEvent(this, "ugc.logout", loginStatusChanged);
        App.managedEvent(this, EVENT_SHOW_UGC_UPLOAD_MENU, new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                new UploadPhotoMenuFragment().show(getSupportFragmentManager(), "ugctime");
            }
        });
        App.managedEvent(this, EVENT_SHOW_UGC_MOOD_DIALOG, new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                new FeelPickerFragment().show(getSupportFragmentManager(), "ugcfeel");
            }
        });
        App.managedEvent(this, EVENT_SHOW_UGC_PICKER_DIALOG, new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                new TimePickerFragment().show(getSupportFragmentManager(), "ugctime");
            }
        });
        // tint the status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws system bar backgrounds,
            // and both calls need Lollipop or later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.elections_text));
        }

        Intent intent = getIntent();
        if (intent!=null){
            Bundle intentBundle=intent.getExtras();
            // The extra is read only when the intent has extras at all; otherwise
            // liveTickerExtraData keeps its earlier value.
            if(intentBundle!=null){
                liveTickerExtraData = intent.getStringExtra("bundle_liveticker");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // A failing action is only logged so the rest of onResume still runs, and it is cleared
       // either way so it runs at most once.
       if(resumeAction!=null){
           try {
               resumeAction.onResult(this);
           }catch (Exception e){
               e.printStackTrace();

           }
           resumeAction = null;
       }
        if (getIntent()!=null){
            App.log().debug("MainActivity","Intent is not null");
        }
    }

    @Override
    public ArrayList<Sidebar.Item> getSidebarItems() {
        return ElectionsApp.config().getSidebarItems();
    }

    @Override
    public List<Route> getRoutes() {
        return ElectionsApp.config().getRoutes().getRoutes();
    }

    @Override
    public String getInitialRoute() {
        // With no live ticker data, returns the route of the first routable sidebar item with a
        // non-empty route. With ticker data, it navigates straight to "local_live_results" with
        // that data and returns an empty route. It also returns an empty route when no item has a
        // route.
        if(!StringUtils.isNotEmpty(liveTickerExtraData)){
            for (Sidebar.Item i : ElectionsApp.config().getSidebarItems()) {
                if ((i instanceof Sidebar.RoutableItem) && !StringUtils.isEmpty(((Sidebar.RoutableItem) i).getRoute()))
                    return ((Sidebar.RoutableItem) i).getRoute();
            }
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("bundle_liveticker",liveTickerExtraData);
            NavigationController.from(this).navigateTo("local_live_results",bundle);
        }

        return "";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        App.log().debug("DEEPLINK TAG","MainActivity NEW INTENT!!!");
        if (intent!=null){
            
            // Replacing the stored intent lets later getIntent calls see this one. An intent
            // without extras returns early, so older ticker data does not trigger navigation.
            setIntent(intent);
            Bundle intentBundle = intent.getExtras();
            if (intentBundle==null)return;
            liveTickerExtraData = intent.getStringExtra("bundle_liveticker");
        }
        // A new intent with extras but no ticker entry sets the value to null, so no navigation
        // happens.
        if(StringUtils.isNotEmpty(liveTickerExtraData)){
            Bundle bundle = new Bundle();
            bundle.putString("bundle_liveticker",liveTickerExtraData);
            NavigationController.from(this).navigateTo("local_live_results",bundle);
        }

    }

    @Override
    public boolean isLoggedIn() {
        // Either the base session or a Ugc session counts as logged in.
        return super.isLoggedIn() || Ugc.isLoggedIn();
    }

    @Override
    public void logout() {
        super.logout();
        // The Ugc session is ended only when one is active, after the base logout.
        if (Ugc.isLoggedIn())
            Ugc.logout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFile", imageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageFile = savedInstanceState.getString("imageFile");
    }

    /**
     * Registered by onActivityResult and removed on its first resume, so the caption dialog for
     * imageFile is shown once and only once the activity is resumed again.
     */
    UiLifecycle redirectToMyPhotos = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController container) {
            removeLifecycleListener(this);
            ImageCaptionDialog dlg = new ImageCaptionDialog();
            dlg.setArguments(new ImageCaptionDialog.Builder().imageFile(imageFile).bundle());
            dlg.show(getSupportFragmentManager(), "ugccaption");
        }
    };
    /**
     * Remembers which flow asked for storage permission, so the storage grant resumes the camera
     * or the gallery flow accordingly.
     */
    private boolean isCameraPermission = false;

    @Override
    public void pickFromLibrary() {
        isCameraPermission = false;
        MarshMallowPermission pm = new MarshMallowPermission(this);
        if (!pm.checkPermissionForExternalStorage()) {
            pm.requestPermissionForExternalStorage();
        } else {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(galleryIntent, GALLERY_RESPONSE);

        }

    }

    @Override
    public void uploadPhoto() {
        // The camera flow needs both camera and storage permission. Camera is asked first, then
        // storage, and each grant re-enters here through onRequestPermissionsResult. Once both are
        // held, takePicture starts the capture and returns the path that onActivityResult will
        // use.
        isCameraPermission = true;
        try {
            MarshMallowPermission pm = new MarshMallowPermission(this);
            if (!pm.checkPermissionForCamera()) {
                pm.requestPermissionForCamera();
            } else {
                if (!pm.checkPermissionForExternalStorage()) {
                    pm.requestPermissionForExternalStorage();
                } else {
                    imageFile = PhotoUtils.takePicture(this, CAMERA_RESPONSE);
                }
            }
        } catch (Exception e) {
            // Any failure while checking permissions or starting the camera ends the flow with a
            // log entry and a toast.
            App.log().error(this, e);
            Ui.toast("Failed to launch camera");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_RESPONSE && resultCode == RESULT_OK) {
            try {
                // Turns the returned intent into a file path, also given the current imageFile. On
                // an exception the method returns before any dialog is scheduled.
                imageFile = PhotoUtils.getPathImageChooserIntentResponse(this, data, imageFile);

            } catch (Exception e) {
                App.log().error(this, e);
                Ui.toast("no image returned from the app, please try using a different one");
                return;
            }
            // Only a non-empty path schedules the caption dialog; otherwise the user is told no
            // image came back.
            if (StringUtils.isNotEmpty(imageFile))
                addLifecycleListener(redirectToMyPhotos);
            else
                Ui.toast("no image returned");

        } else if (requestCode == CAMERA_RESPONSE && resultCode == RESULT_OK) {
            // The path was set before the camera was started, so the result intent is not read
            // here.
            App.log().debug(this, "activity result uploading image: %s", imageFile);
            if (StringUtils.isNotEmpty(imageFile)) {
                PhotoUtils.reloadGallery(imageFile);
                addLifecycleListener(redirectToMyPhotos);
            } else
                Ui.toast("no image returned");
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MarshMallowPermission pm = new MarshMallowPermission(this);
        // 3: camera permission request, 2: storage permission request
        if (requestCode == MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty or denied result ends the flow silently. After a camera grant, storage is
            // requested if still missing; otherwise uploadPhoto restarts with both permissions
            // held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!pm.checkPermissionForExternalStorage()) {
                    pm.requestPermissionForExternalStorage();
                } else {
                    uploadPhoto();
                }
            }
        } else if (requestCode == MarshMallowPermission.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The storage grant resumes whichever flow asked for it; uploadPhoto still checks
                // camera permission again.
                if (isCameraPermission)
                    uploadPhoto();
                else
                    pickFromLibrary();

            }
        }
    }

    public boolean uploadImage(String imageFile) {
        return true;
    }
}
