/*
 * Shows the signed-in user's profile screen: name, chosen location, queue time, photo count and
 * latest uploaded image. It also offers entry points to pick a location, upload photos and open
 * the gallery. Each time it is shown or unhidden, it either refreshes the profile from Ugc or
 * opens the login screen. Event bus listeners registered after injection keep it current: an
 * upload start swaps in that job's thumbnail, and login or logout rebinds the views on the UI
 * thread. bind reads the cached user from Ugc and fills every view, and the action bar title is
 * toggled around resume, pause and leaving the route.
 */
package za.co.minotia.ugc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Callback;
import app.EventBus;

import com.miritix.FullProfile;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;

import za.co.minotia.BottomBannerAd;
import za.co.minotia.ElectionsApp;
import za.co.minotia.R;

@Layout(R.layout.ugc_passport)
public class PassportFrag extends com.miritix.app.Fragment implements LocationPickerFragment.OnLocationSet {


    @InjectView(R.id.bottomAd)
    BottomBannerAd bottomAd;

	@InjectView(R.id.name)
	TextView name;
	@InjectView(R.id.photo)
	ImageView photo;
	@InjectView(R.id.time)
	TextView time;
	@InjectView(R.id.location)
	TextView location;
	private FullProfile user;


    /**
     * Shared by the gallery container and the View gallery link; opens the photo tabs with My
     * Photos selected.
     */
    View.OnClickListener viewGalleryOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           ((NavigationActivity) getActivity()).navigateTo(UgcPhotoTabs.Route.ROUTE, new UgcPhotoTabs.Builder().selected(UgcPhotoTabs.MY_PHOTOS).bundle());
        }
    };


    /**
     * Receives the job whose upload has just started and shows its local thumbnail before the
     * server has the image; failures are only logged or printed.
     */
    EventBus.Listener<UgcImageUploadJob>  onUploadStart = new EventBus.Listener<UgcImageUploadJob>() {

		@Override
		public void onEvent(String event, UgcImageUploadJob data) {
            try {
			data.loadThumbnail(new Callback<Bitmap>() {

					@Override
					public void onResult(Bitmap result) {
						photo.setImageBitmap(result);

					}


                    @Override
                    public void onError(Throwable error) {
                        App.log().warn(PassportFrag.class, error);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

		}
	};

	/**
	 * Fires for both login and logout; bind is posted to the UI thread because it writes to views.
	 */
	EventBus.Listener onLoginStatusChange = new EventBus.Listener() {

		@Override
		public void onEvent(String event, Object data) {
			Ui.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bind();
				}
			});

		}
	};
	@InjectView(R.id.uploadPhotos)
	Button uploadPhotos;
    @InjectView(R.id.photo_ct_parent)
    View latestPhotoCt;
    @InjectView(R.id.photo_gallery_ct)
    View photoCt;
    @InjectView(R.id.viewGallery)
    TextView viewGallery;

    /**
     * Hide and show calls run the same title toggle and the same login-or-refresh check as onShow,
     * but only while the fragment is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        toggleActionbar(!hidden);
        if (!hidden) {
            if (Ugc.isLoggedIn()) {
                updateUser();
            } else {
                UGCLoginFrag.show(getChildFragmentManager());
            }
        }
    }

    /**
     * Fetches a fresh profile asynchronously and rebinds on success; when logged out it does
     * nothing, and errors are only logged.
     */
    public void updateUser() {
        //if logged in, refresh
        if (Ugc.isLoggedIn()) {
            Ugc.updateUser(new app.Callback<FullProfile>() {
                @Override
                public void onResult(FullProfile result) {
                    PassportFrag.this.user = result;
                    // bind re-reads the user from Ugc.getUser(), so this field ends up holding
                    // whatever Ugc has at that moment.
                    bind();
                }

                @Override
                public void onError(Throwable error) {
                    App.log().error(PassportFrag.this, error);
                }
            });
        }
    }

	/**
	 * Both values of show do the same thing: title display is switched off and back on. This
	 * requires a com.miritix.app.Activity host.
	 */
	public void toggleActionbar(boolean show) {
		App.log().debug(PassportFrag.this, "toggleActionbarTitle %s", show);
		ActionBar ab = ((com.miritix.app.Activity)getActivity()).getSupportActionBar();
		if (ab != null){
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowTitleEnabled(true);
		}
	}

	@Override
	public void onResume() {
		// The title toggle runs before super.onResume here, and before super.onPause in onPause.
		toggleActionbar(true);
		super.onResume();
	}

	/**
	 * When logged out, the login fragment is opened in this fragment's child manager instead of
	 * refreshing the profile.
	 */
	@Override
	public void onShow() {
		super.onShow();
		if (Ugc.isLoggedIn()) {
            updateUser();
        }
		else {
			UGCLoginFrag.show(getChildFragmentManager());
		}
	}

	@Override
	public void onPause() {
		toggleActionbar(false);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the camera and share items never
        // appear.
        setHasOptionsMenu(true);

	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater){
		UgcUtil.addCameraMenu(menu, this);
        UgcUtil.addShareMenu(menu, this);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		// All three listeners write into injected views, so they are registered only after
		// injection has run.
		App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_START,
				onUploadStart);
		App.managedEvent(this, Ugc.EVENT_LOGOUT, onLoginStatusChange);
		App.managedEvent(this, Ugc.EVENT_LOGIN, onLoginStatusChange);

		location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened as a child fragment so that, after saving, it can reach this fragment as
				// its OnLocationSet parent.
				new LocationPickerFragment().show(getChildFragmentManager(), "ugclocation");				
			}
		});

		uploadPhotos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new UploadPhotoMenuFragment().show(getChildFragmentManager(), "ugctime");
			}
		});


        photoCt.setOnClickListener(viewGalleryOnClick);
        viewGallery.setOnClickListener(viewGalleryOnClick);

		// First fill comes from the cached user; updateUser later refreshes it from the server.
		bind();
        LoadBottomBannerAd();
	}

    /**
     * Skips loading when bottomAd is null; otherwise it uses the details ad zone from config.
     */
    private void LoadBottomBannerAd() {
        if (bottomAd != null){
            String adZone  =  ElectionsApp.config().getAdConfig().getdetailsAdZone();
            bottomAd.loadAd(adZone);
        }
    }

    public static class Route extends com.miritix.ui.config.BaseRoute {

        public static final String ROUTE = "ugc_passport";

        @Override
        public Class<?> getFragmentClass() {
            return PassportFrag.class;
        }

        @Override
        public boolean beforeLeave(NavigationController controller, com.miritix.app.Fragment frag,
                                   com.miritix.ui.nav.Route next, boolean back) {
            // Leaving the route runs the same title toggle as onPause, before the next route takes
            // over.
            if (frag != null && frag instanceof PassportFrag){
                ((PassportFrag) frag).toggleActionbar(false);
            }
            return super.beforeLeave(controller, frag, next, back);
        }
    }


	@SuppressWarnings("unchecked")
	public void bind() {

		// Always reloads the user from Ugc, so login and logout events reflect the current
		// session.
		user = Ugc.getUser();
        
		if (user != null) {
			name.setText(user.getDisplayName());
			location.setText(Ugc.getLocationName());
			new ViewBinder(time).html(Ugc.getTimeInQueue());
			App.log().debug(this, "%s", user.getAvatarUrl());


            // Picks the plural form that matches the photo count and formats the count into it; in
            // English, 1 uses the singular form and 5 the plural.
            String photosText = getResources().getQuantityString(R.plurals.numberOfPhotos, user.getTotalPhotos(), user.getTotalPhotos());

            // The count label and the View gallery link are shown only when the user has at least
            // one photo; with 0 both are hidden.
            new ViewBinder(photoCt)
                .visibility(R.id.photoCount, user.getTotalPhotos() > 0)
                .text(R.id.photoCount, photosText);
            new ViewBinder(latestPhotoCt)
                    .image(R.id.photo, Ugc.getLatestImageUrl());

            new ViewBinder(viewGallery)
                .visibility(user.getTotalPhotos() > 0);

		} else { 
			App.log().debug(this, "bind failed, user was null");
			// Without a user, the login dialog opens only while the fragment is visible, so a bind
			// in the background does not pop it up.
			if (isVisible()) {
				UGCLoginFrag.showDialog(getChildFragmentManager(),
						"ugcauth");
			}
		}

	}

    @Override
    public Builder getArgs() {
        return (Builder)super.getArgs();
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

	public static class Builder extends com.miritix.app.Fragment.Builder<PassportFrag>
	{
        private static final String KEY_USER = "UGC.USER";

		public Builder() {
		}
		
		public Builder(Bundle bundle) {
			super(bundle);
		}

	}
	
	View.OnClickListener showFeelPickerOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new FeelPickerFragment().show(getChildFragmentManager(), "ugcfeel");
		}
	};

	/**
	 * Called after a successful save in the picker; bind reads the new location name from Ugc and
	 * ignores the passed id.
	 */
	@Override
	public void onLocationSet(String location) {
		bind();
	}


		/**
		 * Layout that draws its own textured background from three drawables: a nine-patch mask, a
		 * nine-patch outline and a bitmap tile, all painted beneath the child views.
		 */
		public static class MaskView extends LinearLayout {

	        @SuppressWarnings("deprecation")
			NinePatchDrawable mask;
	        @SuppressWarnings("deprecation")
			NinePatchDrawable pageOutline;
	        BitmapDrawable tile;

	        @SuppressWarnings("deprecation")
			public MaskView(Context context) {
	            super(context);
	            // ViewGroups skip their own drawing by default; clearing that flag lets the
	            // overridden draw paint the texture.
	            setWillNotDraw(false);
	            init();
	        }

	        public MaskView(Context context, AttributeSet attrs) {
	            super(context, attrs);
	            setWillNotDraw(false);
	            init();
	        }

	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	        public MaskView(Context context, AttributeSet attrs, int defStyle) {
	            super(context, attrs, defStyle);
	            setWillNotDraw(false);
	            init();
	        }

	        @SuppressWarnings("deprecation")
			private void init() {
	            // In the layout editor the drawables stay unloaded, which is why draw falls back
	            // to plain layout drawing there.
	            if (this.isInEditMode())
	                return;
	            mask = (NinePatchDrawable) App.drawable(R.drawable.id_book_mask);
	            pageOutline = (NinePatchDrawable) App.drawable(R.drawable.id_book_shape);
	            tile  = (BitmapDrawable) App.drawable(R.drawable.idbooktexture);

	        }

	        @SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
	        public void draw(Canvas canvas) {
	            if (this.isInEditMode()) {
	                super.draw(canvas);
	                return;
	            }
	            // Bounds are reset on every draw to the measured size, so the three drawables
	            // always cover the whole view.
	            tile.setBounds(new Rect(0,0, getMeasuredWidth(), getMeasuredHeight()));
	            mask.setBounds(new Rect(0,0, getMeasuredWidth(), getMeasuredHeight()));
	            pageOutline.setBounds(new Rect(0,0, getMeasuredWidth(), getMeasuredHeight()));

	            // clear the mask area, then draw the texture behind what remains
	            mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	            tile.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

	            // The order matters: the mask clears its pixels first, then the tile fills only
	            // the transparent pixels behind what is left, then the outline goes on top, and
	            // super.draw adds the background and children last.
	            mask.draw(canvas);
	            tile.draw(canvas);
	            pageOutline.draw(canvas);
	            super.draw(canvas);

	        }
	    }
}
