/*
 * Pager over a gallery article's pictures. afterViewCreated installs an adapter over the items
 * list, sets Loading and requests the article's multimedia items with this fragment as the
 * callback. onResult swaps in the new list, refreshes the adapter and passes the items to
 * onResults. Results and errors that arrive once pager is null are ignored. Each page is an
 * ImageFrag built from one item.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;

import java.util.ArrayList;

/**
 * The pictures of a gallery article, one page each.
 */
@Layout(name = "gallery_view")
public class GalleryView extends AsyncFeedbackFragment implements Callback<EntityList<GalleryItem>> {

    @InjectView(name = "pager")
    ViewPager pager;
    /**
     * Replaced rather than changed on each result; the adapter reads the field on every call, so
     * the swap must be followed by notifyDataSetChanged.
     */
    private ArrayList<GalleryItem> items = new ArrayList<>();

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int i) {
                GalleryItem g = items.get(i);
                // The caption is shown when present, otherwise the item's title.
                return new ImageFrag.Builder().setImageUrl(g.url).setTitle(g.caption != null ? g.caption : g.title).build();
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        setState(AsyncFeedbackView.FeedbackState.Loading);
        // The article arrives in the fragment arguments, written by Builder.setArticle.
        Cms.instance().articleService().getMultiMediaItem(new Builder(getArguments()).getArticle().getArticleId(), 1, this);
    }

    @Override
    public void onResult(EntityList<GalleryItem> result) {
        if (pager == null)
            return;
        // Null entities become an empty list, so getCount and getItem stay valid.
        items = result.getEntities() != null ? result.getEntities() : new ArrayList<GalleryItem>();
        pager.getAdapter().notifyDataSetChanged();
        onResults(items);
    }

    @Override
    public void onError(Throwable error) {
        if (pager != null)
            super.onError(error);
    }

    public static class Builder extends Fragment.Builder<GalleryView> {
        private static final String KEY_ARTICLE = "article";

        public Builder() {
        }

        public Builder(Bundle b) {
            super(b);
        }

        public Builder setArticle(Article article) {
            // Stored as a string through App.serialize; getArticle reads it back with
            // App.deserialize.
            bundle.putString(KEY_ARTICLE, App.serialize(article));
            return this;
        }

        public Article getArticle() {
            return App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
        }
    }
}
