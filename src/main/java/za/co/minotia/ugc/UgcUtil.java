/*
 * Adds always-visible action-bar items and puts the upload, mood and time-picker screens behind a
 * UGC login. Each show method fires a MainActivity event at once when a user is logged in.
 * Otherwise it opens the login dialog and hands it that same event name.
 */
package za.co.minotia.ugc;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.miritix.SocialUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import za.co.minotia.ElectionsApp;
import za.co.minotia.MainActivity;
import za.co.minotia.R;

public class UgcUtil {
    public static void addShareMenu(Menu menu, final Fragment owner) {
        MenuItem m = menu.add("Share");
        m.setIcon(R.drawable.ic_action_social_share);
        MenuItemCompat.setShowAsAction(m, 
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener () {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Logged-in users share the hashtag text with a link to their own passport page;
                // everyone else gets the login dialog with an empty event name.
                if (Ugc.isLoggedIn()) {
                    String msg = "#My2014";
                    String link = ElectionsApp.config().getUgcConfig()
                            .passportUrlForUser(Ugc.getUserId());
                    SocialUtils.shareItem(owner.getActivity(), 
                            msg, link, "");
                } else {
                    UGCLoginFrag.showDialog
                        (owner.getFragmentManager(), "");
                }
                return true;
            }
        });
    }
    
    public static void addCameraMenu(Menu menu, final Fragment owner) {
        MenuItem m = menu.add("Photo");
        m.setIcon(R.drawable.icon_camera_white);
        MenuItemCompat.setShowAsAction(m, 
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Uses the owner's child fragment manager, so a login dialog opened from here is
                // nested in the owner.
                showUploadDialog(owner.getChildFragmentManager());

                return true;
            }
        });
    }    
    
    public static void showUploadDialog(FragmentManager fm) {
        // The event name goes to the login dialog; when a user is already logged in, the event
        // fires with no payload.
        if (!Ugc.isLoggedIn()) {
            UGCLoginFrag.showDialog(fm, 
                    MainActivity.EVENT_SHOW_UGC_UPLOAD_MENU);
        }
        else {
            App.events().trigger(MainActivity.EVENT_SHOW_UGC_UPLOAD_MENU, null);
        }
    }
    /**
     * Follows the same pattern as showUploadDialog, for the mood dialog event.
     */
    public static void showMoodDialog(FragmentManager fm) {
        if (!Ugc.isLoggedIn()) {
            UGCLoginFrag.showDialog(fm,
                    MainActivity.EVENT_SHOW_UGC_MOOD_DIALOG);
        } else {
            App.events().trigger(MainActivity.EVENT_SHOW_UGC_MOOD_DIALOG, null);
        }
    }
    public static void showTimePickerDialog(FragmentManager fm) {
        if (!Ugc.isLoggedIn()) {
            UGCLoginFrag.showDialog(fm,
                    MainActivity.EVENT_SHOW_UGC_PICKER_DIALOG);
        } else {
            App.events().trigger(MainActivity.EVENT_SHOW_UGC_PICKER_DIALOG, null);
        }
    }
}
