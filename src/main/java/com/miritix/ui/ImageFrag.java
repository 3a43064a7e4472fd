/*
 * Shows one image and its title, both read from the fragment arguments that its Builder wrote.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;

/**
 * One picture with its title.
 */
@Layout(name = "image_frag")
public class ImageFrag extends Fragment {

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        Builder b = new Builder(getArguments());
        // The arguments are wrapped in a Builder again so the same keys are read back and bound to
        // the image and title views.
        new ViewBinder(view).image(R.id.image, b.getImageUrl()).text(R.id.title, b.getTitle());
    }

    public static class Builder extends Fragment.Builder<ImageFrag> {
        /**
         * Keys shared by the setters and getters; a key that was never set reads as null.
         */
        private static final String KEY_URL = "imageUrl", KEY_TITLE = "title";

        public Builder() {
        }

        public Builder(Bundle b) {
            super(b);
        }

        public Builder setImageUrl(String url) {
            bundle.putString(KEY_URL, url);
            return this;
        }

        public String getImageUrl() {
            return bundle.getString(KEY_URL);
        }

        public Builder setTitle(String title) {
            bundle.putString(KEY_TITLE, title);
            return this;
        }

        public String getTitle() {
            return bundle.getString(KEY_TITLE);
        }
    }
}
