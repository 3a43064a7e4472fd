/*
 * Shows photos full-screen on a black background, one per page of a ViewPager. After the view is
 * created it reads its arguments, then fetches either one user's photos or the latest photos, and
 * receives the list itself as the callback. The result becomes a pager adapter whose pages are
 * UgcImageFrag instances, each given its Photo serialized into its arguments, and the pager jumps
 * to the chosen index. The page fragments add the uploader's name and avatar to the base image
 * view, and turning the device to landscape hides the action bar.
 */
package za.co.minotia.ugc;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Photo;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.ImageFrag;
import com.miritix.ui.articles.ViewBinder;

import java.util.ArrayList;

import za.co.minotia.R;

@Layout(R.layout.gallery_viewpager)
public class UgcGallery extends Fragment implements Callback<ArrayList<Photo>> {

    /**
     * Kept in a field because the selected index is needed only later, when the photo request
     * returns in onResult.
     */
    private Builder args;

    @InjectView
    ViewPager pager;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        v.setBackgroundColor(Color.BLACK);

        args = new Builder(getArguments());

        // A missing or empty user id falls back to the latest photos.
        if (StringUtils.isNotEmpty(args.getUserId())) {
            Ugc.getUserPhotos(args.getUserId(), this);
        } else {
            Ugc.getLatestPhotos(this);
        }

    }

    @Override
    public void onResult(ArrayList<Photo> result) {
        // A new adapter is built for each result. The child fragment manager makes this fragment
        // the owner of the page fragments.
        pager.setAdapter(new GalleryAdapter(getChildFragmentManager(), result));
        pager.setCurrentItem(args.selectedIndex());
    }

    @Override
    public void onError(Throwable error) {

    }

    public class GalleryAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Photo> items;

        public GalleryAdapter(FragmentManager fm, ArrayList<Photo> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int pos) {

            Photo photo = items.get(pos);

            // Each page gets the whole photo plus its original URL as the image and its caption as
            // the title.
            return new UgcImageFrag.Builder()
                    .setPhoto(photo)
                    .setImageUrl(photo.getOriginalUrl())
                    .setTitle(photo.getCaption())
                    .build();
        }

        @Override
        public int getCount()
        {
            // The count comes from the list passed to the constructor.
            return items.size();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only acts while visible, so a hidden gallery does not change the activity's action bar.
        if (isVisible()) {
            if (newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) getActivity()).getSupportActionBar().hide();
            }
            else {
                ((Activity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    /**
     * Wraps the arguments Bundle: the setters write to it and the getters read the same keys back,
     * as afterViewCreated does.
     */
    public static class Builder extends Fragment.Builder<UgcGallery> {

        private static final String KEY_USERID = "userId";
        private static final String KEY_INDEX = "selected";

        public Builder() {
            super();
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }

        public String getUserId() {
            return bundle.getString(KEY_USERID);
        }

        public Builder userId(String userId) {
            bundle.putString(KEY_USERID, userId);
            return this;
        }

        public Builder selected(int index) {
            bundle.putInt(KEY_INDEX, index);
            return this;
        }

        public int selectedIndex() {
            // Defaults to 0 when no index was given.
            return bundle.getInt(KEY_INDEX, 0);
        }
    }


    @Layout(R.layout.ugc_gallery_image)
    public static class UgcImageFrag extends ImageFrag {

        @Override
        public void afterViewCreated(View v) {

            // The photo comes back from the JSON that setPhoto stored in the arguments.
            UgcImageFrag.Builder args = new UgcImageFrag.Builder(getArguments());

            Photo photo = args.getPhoto();

            super.afterViewCreated(v);

            // The base view is set up by super first; then the uploader's display name and avatar
            // are bound onto it.
            new ViewBinder(v)
                .text(R.id.username, photo.getUserdisplayName())
                .image(R.id.avatar, photo.getUserAvatarUrl());

        }

        public static class Builder extends ImageFrag.Builder {

            private static final String KEY_PHOTO = "photo";

            public Builder() {
                super();
            }

            public Builder(Bundle arguments) {
                super(arguments);
            }

            public UgcImageFrag.Builder setPhoto(Photo photo) {
                // The Photo is stored as a serialized string so it fits in the Bundle, and
                // getPhoto reverses this.
                bundle.putString(KEY_PHOTO, App.serialize(photo));
                return this;
            }

            public Photo getPhoto() {
                return App.deserialize(bundle.getString(KEY_PHOTO), Photo.class);
            }

        }

    }


}
