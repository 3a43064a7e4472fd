/*
 * Shows a paged grid of the latest photos from the server, adding a page each time the grid is
 * scrolled near its end. The first load starts in afterViewCreated. A refresh event resets it to
 * page 1. The loading flag makes sure only one request is in flight, and this fragment is itself
 * the callback that receives the result or the error. Each result rebuilds the whole section list:
 * page 1 replaces what is shown, and later pages keep the old rows and add the new ones. Tapping a
 * cell opens the gallery at that position.
 */
package za.co.minotia.ugc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.Callback;
import app.EventBus;

import com.miritix.DebugUtils;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Photo;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;

import java.util.ArrayList;

import za.co.minotia.R;

@Layout(R.layout.ugc_photo_grid)
public class UgcLatestPhotoGridFragment extends AsyncFeedbackFragment implements Callback<ArrayList<Photo>>, AdapterView.OnItemClickListener {

    @InjectView(R.id.list)
    GridView list;

    /**
     * Column count reported by autoCols. It starts at 1 and is overwritten when the view is
     * created and on each configuration change.
     */
    protected Integer cols = 1;

    protected SectionAdapter adapter;
    /**
     * Page of the current or next request, counted from 1. Page 1 replaces the grid and any higher
     * page appends to it.
     */
    protected int page = 1;
    /**
     * Set when a request starts and cleared in onResult or onError. While it is true, load() does
     * nothing and the scroll listener does not advance the page.
     */
    protected boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refresh events from the photo tabs restart paging from the first page.
        App.managedEvent(this, UgcPhotoTabs.EVENT_REFRESH, new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                reload();
            }
        });
    }

    /**
     * Resets paging before loading so that onResult discards the rows already shown.
     */
    protected void reload() {
        page = 1;
        load();
    }

    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        list.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Derives the column count from the view's width and the cell-width dimension.
        UgcPhotoTabs.GridUtils.autoCols(list, Units.dimen(R.dimen.ugc_photo_cell_width), new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                cols = result;
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        adapter = new SectionAdapter(getActivity());
        // Registers every layout resource with the adapter, so any section layout can be shown.
        for (Integer layoutId : DebugUtils.getResources(R.layout.class).keySet()) {
            adapter.registerLayout(layoutId);
        }
        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page only advances when no request is running, so extra scroll callbacks
                // during a fetch do not skip pages.
                if (!loading) UgcLatestPhotoGridFragment.this.page++;
                load();
            }
        });
        list.setAdapter(adapter);
        load();
        list.setOnItemClickListener(this);
    }

    /**
     * Requests are started only through this guard; subclasses change the source by overriding
     * callServer, not load.
     */
    protected void load() {
        if (!loading) {
            loading = true;
            setState(AsyncFeedbackView.FeedbackState.Loading);
            callServer();
        }
    }

    protected void callServer() {
        Ugc.getLatestPhotos(page, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        App.log().debug(this, "onConfigurationChanged");
        // Recomputes the column count after rotation or a resize, because the width available to
        // the grid changes.
        UgcPhotoTabs.GridUtils.autoCols(list, Units.dimen(R.dimen.ugc_photo_cell_width), new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                cols = result;
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public static class Builder extends Fragment.Builder<UgcLatestPhotoGridFragment> {
        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }

    /**
     * One grid cell, which shows the small-size image of a single photo.
     */
    public static class PhotoItem extends SimpleSection {
        private Photo photo;

        public PhotoItem(Photo p) {
            super(R.layout.ugc_photo_frame, -1);
            setPhoto(p);
        }

        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .image(R.id.photo, getPhoto().getSmallUrl());
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }
    }

    @Override
    public void onError(Throwable error) {
        loading = false;
        super.onError(error);
    }

    @Override
    public void onResult(ArrayList<Photo> result) {
        loading = false;
        // The full list is built before the data source is updated. For example, page 3 with 40
        // rows shown and 20 returned gives 60 sections, while page 1 gives only the 20 new ones.
        ArrayList<Section> items = new ArrayList<Section>();
        // A later page adds to the photos already shown.
        if (page > 1) for (Section s : adapter) items.add(s);
        for (Photo photo : result) {
            items.add(new PhotoItem(photo));
        }
        // The data source is replaced first so that onResults sees the final list when it picks
        // the feedback state.
        adapter.getDataSource().update(items);
        onResults(adapter.getDataSource());
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Once photos are shown, loading and error feedback is drawn over the grid instead of
        // replacing it.
        return adapter != null && adapter.size() > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The tapped position is passed as the gallery's selected index.
        new FragmentViewActivity.Builder()
                .setTitle("Latest Photos")
                .setFragmentClass(UgcGallery.class)
                .setArgs(new UgcGallery.Builder().selected(pos).bundle())
                .start(getActivity());
    }
}
