/*
 * Runs a full-screen dialog that offers the camera or the photo library. A tap on either button
 * goes to the nearest parent that implements UploadMenuListener, and then the dialog closes.
 */
package za.co.minotia.ugc;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;

import za.co.minotia.R;

/**
 * A dialog with options to take a new picture, or 
 * pick one from the picture library
 */
@Layout (R.layout.ugc_photo_upload_menu)
public class UploadPhotoMenuFragment extends Fragment
implements View.OnClickListener {
    public static final int CAMERA_RESPONSE = 101, GALLERY_RESPONSE = 1011;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Shown through a FullScreenDialog proxy when used as a dialog.
        setDialogProxy(new FullScreenDialog());
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        new ViewBinder(v)
        .onClick(R.id.btnCamera, this)
        .onClick(R.id.btnLibrary, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCamera) {
            getParent(UploadMenuListener.class).uploadPhoto();
        } else if (v.getId() == R.id.btnLibrary) {
            getParent(UploadMenuListener.class).pickFromLibrary();
        }
        // Dismisses after any click, including clicks on views other than the two buttons.
        this.dismiss();
    }

    // A parent must implement this, since onClick looks it up through getParent.
    public interface UploadMenuListener {
        public void uploadPhoto();
        public void pickFromLibrary();
    }
}
