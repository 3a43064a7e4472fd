/*
 * Shows a full-screen dialog where the user previews a chosen image and types a caption for it.
 * The image path comes from the Builder's bundle, and afterViewCreated wraps it in an
 * UgcImageUploadJob. Remote files are previewed through the shared image loader; local files use
 * the job's own thumbnail loader. On submit the same job receives the caption and is handed to
 * BackgroundJobService, then the app navigates to the My Photos tab. The job field is set only in
 * afterViewCreated, so submit relies on that step having run first.
 */
package za.co.minotia.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.miritix.ui.nav.NavigationActivity;

import za.co.minotia.R;

@Layout(R.layout.ugc_caption_dialog)
public class ImageCaptionDialog extends com.miritix.app.Fragment {

	@InjectView(R.id.caption)
	TextView caption;
	/**
	 * Created from the image path and reused on submit, so the caption lands on the same job that
	 * produced the preview.
	 */
	private UgcImageUploadJob job;

	
	@Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder getArgs() {
        return (Builder)super.getArgs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogProxy(new FullScreenDialog().title("Image Details").onSubmit(onSubmit).isModal(getArgs().isModal()));
        // A modal dialog cannot be dismissed by back or outside taps; the flag reads false when
        // the Builder never set it.
        setCancelable(!getArgs().isModal());
    }

	@Override
    public void onResume() {
		super.onResume();
		// Any exception while opening the keyboard is caught and ignored, so resume completes even
		// if the field cannot be focused.
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(caption, InputMethodManager.SHOW_FORCED);
			caption.requestFocus();

			// simulate a tap on the caption field so the keyboard opens on it
			MotionEvent event = MotionEvent.obtain(
					SystemClock.uptimeMillis(), 
					SystemClock.uptimeMillis(), 
					MotionEvent.ACTION_DOWN, 
					0, 
					0, 
					0
					); 
			// A DOWN followed by an UP at (0,0) with no meta state reads as a tap; each event is
			// recycled right after dispatch, returning it to the pool.
			caption.dispatchTouchEvent(event);
			event.recycle();

			event = MotionEvent.obtain(
					SystemClock.uptimeMillis(), 
					SystemClock.uptimeMillis(), 
					MotionEvent.ACTION_UP, 
					0, 
					0, 
					0
					); 
			caption.dispatchTouchEvent(event);
			event.recycle();
		} catch (Exception ex){

		}
	}

	@InjectView(R.id.photo)
	ImageView photo;
	@InjectView(R.id.photoProgress)
	View photoProgress;
    private String file;

    @Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		file = getArgs().imageFile();
		job = new UgcImageUploadJob(file);

		// Remote files go straight into the ImageView through the loader; local thumbnails are
		// produced by the job, which may throw before any callback runs, hence the outer catch.
		if (job.isRemoteFile()) {
	        CmsApp.imageLoader(getActivity()).load(file).into(photo, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					photoProgress.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					// This error callback carries no throwable, so fail only shows the toast and
					// logs nothing.
					fail(null);
				}
			});
		} else {
			try {
				job.loadThumbnail(new app.Callback<Bitmap>() {

					@Override
					public void onResult(Bitmap result) {
						photo.setImageBitmap(result);
						photoProgress.setVisibility(View.GONE);
					}

					@Override
					public void onError(Throwable error) {
						fail(error);
					}
				});
			} catch (Exception e) {
				fail(e);
			}
		}
	}

	/**
	 * Progress stays visible on failure; a toast is always shown, and a log entry only when a
	 * cause exists.
	 */
	private void fail(Throwable e) {
		Ui.toast("failed to load thumbnail");
		if (e != null)
			App.log().error(this, e);
	}

    View.OnClickListener onSubmit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                job.setCaption(caption.getText().toString());
                BackgroundJobService.addJob(getActivity(), job);
                ((NavigationActivity) getActivity())
                        .navigateTo(UgcPhotoTabs.Route.ROUTE, new UgcPhotoTabs.Builder().selected(UgcPhotoTabs.MY_PHOTOS).bundle());
                // Dismissal comes last and is allowed to commit even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            } catch (Exception e){
                // Any failure, from setting the caption to navigating, leaves the dialog open with
                // an error toast.
                App.log().error(ImageCaptionDialog.this, e);
                Ui.toast("failed to upload image");
            }
        }
    };



	/**
	 * Stores the modal flag and the image path in the argument Bundle; an unset flag reads as
	 * false and an unset path as null.
	 */
	public static class Builder extends com.miritix.app.Fragment.Builder<ImageCaptionDialog>
	{
		private static final String KEY_MODAL = "modal";
        private static final String KEY_FILE = "file";

		public Builder() {
		}
		
		public Builder(Bundle bundle) {
			super(bundle);
		}
		
	    public boolean isModal(){
	        return bundle.getBoolean(KEY_MODAL);
	    }
	    
	    public Builder isModal(boolean isModal){
	        bundle.putBoolean(KEY_MODAL, isModal);
	        return this;
	    }

        public Builder imageFile(String file){
            bundle.putString(KEY_FILE, file);
            return this;
        }
        public String imageFile(){
            return bundle.getString(KEY_FILE);
        }

	}


}
