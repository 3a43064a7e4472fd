/*
 * Shows the signed-in user's own photos in the paged grid inherited from the latest-photos grid,
 * along with a banner and a bottom dialog for uploads running as background jobs. PhotoUploadUtil
 * is the shared piece. Attached to a fragment's lifecycle, it rebuilds its list of uploading jobs
 * from the job service on resume and whenever it becomes visible. Between resume and stop it keeps
 * that list current from upload events and calls its onChange, onComplete and onProgress hooks.
 * The grid uses those hooks to show or hide the banner, set an averaged progress bar and reload
 * its photos after an upload. The dialog uses them to list, cancel and swipe away single jobs.
 */
package za.co.minotia.ugc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.Callback;
import app.EventBus;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Photo;
import com.miritix.Profile;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.FeedbackStateMapper;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import za.co.minotia.R;

@Layout(R.layout.ugc_myphoto_grid)
public class UgcMyPhotosGrid extends UgcLatestPhotoGridFragment implements FeedbackStateMapper {

    @InjectView(R.id.uploadProgress)
    ProgressBar uploadProgress;

    @InjectView(R.id.uploadText)
    TextView uploadText;
    private PhotoUploadUtil util;

    @InjectView(R.id.uploadCt)
    View uploadCt;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
    }

    public void afterViewCreated(View v) {
        // The mapper is set before super.afterViewCreated, which starts the first load and its
        // Loading state. This puts the custom empty view in place before the first result arrives.
        getAsyncFeedback().setStateMapper(this);
        super.afterViewCreated(v);


        // For the grid, any change in the tracked uploads refreshes the banner, and a finished
        // upload also reloads the photos so the new one appears.
        util = new PhotoUploadUtil(getActivity(), this) {

            public void onChange() {
                updateUploading();
            }

            @Override
            public void onComplete() {
                updateUploading();
                reload();
            }

            @Override
            protected void onProgress(UgcImageUploadJob job) {
                // Averages over every tracked job, but only jobs that are INPROGRESS or CREATED
                // add to the sum, while the divisor counts all of them. With jobs at 60 and 90
                // plus one in ERROR, the total is 60/3 + 90/3 = 50.
                float progress = 0F;
                int size = util.uploading.size();
                if (size > 0) {
                    for (UgcImageUploadJob up : util.uploading) {
                        if (up.getState() == UgcImageUploadJob.State.INPROGRESS || up.getState() == UgcImageUploadJob.State.CREATED) {
                            App.log().debug(UgcMyPhotosGrid.this, "pcalc tot prog:%s, up prog:%s size %s add %s", progress, up.getProgress(), size, up.getProgress() / size);
                            progress += up.getProgress() / size;
                        }
                    }
                    uploadProgress.setProgress((int) progress);
                }
            }
        };
        // After logout, the reload reaches callServer with no user, and that empties the grid.
        App.managedEvent(this, Ugc.EVENT_LOGOUT, new EventBus.Listener<Void>() {
            @Override
            public void onEvent(String event, Void data) {
                reload();
            }
        });
        // Tapping the upload banner opens the per-job upload dialog.
        uploadCt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UploadingDialog().show(getChildFragmentManager(), "uploads");
            }
        });
        new ViewBinder(v).onClick(R.id.takePhoto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UgcUtil.showUploadDialog(getChildFragmentManager());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Passing the user id makes the gallery page through this user's photos, with the tapped
        // position selected.
        new FragmentViewActivity.Builder()
                .setTitle("My Photos")
                .setFragmentClass(UgcGallery.class)
                .setArgs(new UgcGallery.Builder().userId(Ugc.getUser().getUserId()).selected(pos).bundle())
                .start(getActivity());
    }

    @Override
    protected void callServer() {
        // With no signed-in user there is nothing to fetch, so an empty result is delivered
        // straight away instead of a request.
        Profile user = Ugc.getUser();
        if (user != null) {
            App.log().debug(this, "loading images...");
            Ugc.getUserPhotos(user.getUserId(), page, this);
        } else {
            App.log().debug(this, "no results - user logged out");
            // Setting page back to 1 makes onResult drop the rows it holds rather than keep them,
            // so the grid ends up empty.
            page = 1;
            onResult(new ArrayList<Photo>());
        }
    }

    /**
     * The banner is shown exactly while util holds at least one tracked upload.
     */
    protected void updateUploading() {
        App.log().debug(this, "updateUploading %s", util.uploading.size());
        if (util.uploading.size() > 0) {
            uploadCt.setVisibility(View.VISIBLE);
            uploadText.setText("Uploading Photos...");
        } else {
            uploadCt.setVisibility(View.GONE);
        }
    }

    public static class Builder extends Fragment.Builder<UgcMyPhotosGrid> {
        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }

    /**
     * Only the Empty state gets a custom view, which offers the same upload action as the
     * takePhoto button. Every other state returns null.
     */
    public View getViewForState(AsyncFeedbackView.FeedbackState state) {
        View v = null;
        if (state == AsyncFeedbackView.FeedbackState.Empty) {
            v = LayoutInflater.from(getActivity()).inflate(R.layout.ugc_myphotos_empty, null);

            new ViewBinder(v).onClick(R.id.takePhoto, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UgcUtil.showUploadDialog(getChildFragmentManager());
                }
            });
        }
        return v;
    }

    @Override
    public FeedbackStateMapper setViewForState(AsyncFeedbackView.FeedbackState feedbackState, int layoutRes) {
        return null;
    }

    /**
     * Bottom dialog that lists each tracked upload with its progress. A row can be cancelled by
     * tapping or by swiping, and the dialog closes once no rows remain.
     */
    @Layout(R.layout.ugc_image_upload_dialog)
    public static class UploadingDialog extends AsyncFeedbackFragment implements OnDismissCallback {

        @InjectView(R.id.list)
        ListView list;
        PhotoUploadUtil util;
        SectionAdapter adapter;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A full-screen dialog proxy narrowed to a bottom sheet: anchored to the bottom edge
            // and only as tall as its content.
            setDialogProxy(new FullScreenDialog() {
                @Override
                protected void applyWindowStyles(Window window) {
                    super.applyWindowStyles(window);
                    window.getAttributes().gravity = Gravity.BOTTOM;
                    window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
                    .title("Uploading Photos"));
            setCancelable(true);
        }

        public void afterViewCreated(View v) {
            super.afterViewCreated(v);
            // The dialog has no submit or cancel action, so those buttons are hidden and tapping
            // the title bar closes it.
            new ViewBinder(v)
                    .visibility(R.id.dlgCancel, false)
                    .visibility(R.id.dlgSubmit, false)
                    .onClick(R.id.titlebar, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAllowingStateLoss();
                        }
                    });

            adapter = new SectionAdapter(getActivity());
            adapter.registerAllLayouts(R.layout.class);
            // Wrapping the adapter lets a swiped row call onDismiss(AbsListView, int[]) with the
            // positions to remove.
            SwipeDismissAdapter dismiss = new SwipeDismissAdapter(adapter, this);
            dismiss.setAbsListView(list);
            list.setAdapter(dismiss);

            // The dialog's own tracker rebuilds its rows on every change and closes the dialog
            // when a completion leaves no tracked upload.
            util = new PhotoUploadUtil(getActivity(), this) {

                public void onChange() {
                    refresh();
                }

                @Override
                public void onComplete() {
                    refresh();
                    if (util.uploading.size() == 0) {
                        dismissAllowingStateLoss();
                    }
                }

                @Override
                protected void onProgress(final UgcImageUploadJob job) {
                    // Progress only changes values inside rows that already exist, so the rows are
                    // rebound on the UI thread instead of being rebuilt.
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.fireChanged();
                        }
                    });
                }
            };
        }

        /**
         * Builds one row for each job in util.uploading, so the rows mirror the tracked list. The
         * feedback view is hidden because the list itself is the content.
         */
        protected void refresh() {
            ArrayList<Section> items = new ArrayList<Section>();
            for (UgcImageUploadJob job : util.uploading) {
                items.add(new UploadItem(job));
            }
            adapter.getDataSource().update(items);
            setState(AsyncFeedbackView.FeedbackState.Hidden);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            try {
                // Cancelling or swiping rows changes the tracked jobs, so the host grid reads them
                // again from the service and its upload banner is recomputed on close.
                UgcMyPhotosGrid parent = getParent(UgcMyPhotosGrid.class);
                parent.util.updateJobs();
                parent.updateUploading();
            } catch (Exception e) {
                // the dialog may not be hosted by a photo grid
            }
        }

        public boolean showFeedbackAsOverlay() {
            return adapter != null && adapter.size() > 0;
        }

        @Override
        public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
            // Positions come in descending order, so removing a higher index never shifts a lower
            // one. For [3, 1], row 3 goes first and row 1 is still at index 1.
            for (int position : reverseSortedPositions) {
                UploadItem item = (UploadItem) adapter.get(position);
                item.job.cancel();
                // The job is cancelled and taken out of the service's task collection and of the
                // tracked uploads before its row is removed, so no later refresh brings it back.
                BackgroundJobService.removeJob(getActivity(), item.job);
                util.uploading.remove(item.job);
                adapter.remove(position);
            }
            if (adapter.size() == 0) {
                dismissAllowingStateLoss();
            }
        }

        public class UploadItem extends SimpleSection implements View.OnClickListener {
            WeakReference<View> viewRef = new WeakReference<View>(null);
            UgcImageUploadJob job;

            public UploadItem(UgcImageUploadJob job) {
                super(R.layout.ugc_upload_item, -1);
                this.job = job;
            }

            @Override
            public void bindView(int position, View view) {
                viewRef = new WeakReference<View>(view);
                // A failed job keeps its row, but its caption gets a FAILED prefix and is shown in
                // red.
                boolean failed = (job.getState() == UgcImageUploadJob.State.ERROR);
                new ViewBinder(view)
                        .text(R.id.text, (failed ? "FAILED: " : "") + job.getCaption())
                        .textColorRes(R.id.text, failed ? R.color.red : R.color.white)
                        .progress(R.id.progress, (int) job.getProgress())
                        .onClick(R.id.cancel, this);
            }

            @Override
            public void onClick(View v) {
                // Finds this item's row by identity, counting every section in order. On a match
                // it cancels the job and removes it from the service and from the tracked list,
                // then removes the row at that index.
                int i = -1;
                for (Section item : adapter) {
                    i++;
                    if (!(item instanceof UploadItem)) continue;
                    UgcImageUploadJob j = ((UploadItem) item).job;
                    if (j == job) {
                        job.cancel();

                        BackgroundJobService.removeJob(getActivity(), job);
                        util.uploading.remove(job);
                        break;
                    }
                }
                if (i > -1 && i < adapter.size()) {
                    adapter.remove(i);
                }
                // With nothing left to show, the dialog closes itself, just as it does after a
                // swipe.
                if (adapter.size() == 0) {
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Tracks this app's image-upload jobs for one fragment. Subclasses react through onChange,
     * onComplete and onProgress, which do nothing here.
     */
    public static class PhotoUploadUtil extends SimpleLifecycle {
        private Activity activity;

        public PhotoUploadUtil(Activity activity, UiLifecycleController owner) {
            // Registering with the owner is what delivers the visibility, resume and stop
            // callbacks below.
            owner.addLifecycleListener(this);
            this.activity = activity;
        }

        @Override
        public void onVisibilityChanged(UiLifecycleController container, boolean visible) {
            super.onVisibilityChanged(container, visible);
            if (visible) {
                // Becoming visible again re-reads the jobs, since the list may be stale while
                // hidden.
                updateJobs();
            }
        }

        @Override
        public void onResume(UiLifecycleController container) {
            super.onResume(container);

            // Each resume re-reads the jobs and subscribes to upload events. onStop removes the
            // same four listeners, so events are only handled between resume and stop.
            updateJobs();
            App.events().on(UgcImageUploadJob.EVENT_UPLOAD_COMPLETE, onUploadEvent);
            App.events().on(UgcImageUploadJob.EVENT_UPLOAD_ERROR, onUploadEvent);
            App.events().on(UgcImageUploadJob.EVENT_UPLOAD_START, onUploadEvent);
            App.events().on(UgcImageUploadJob.EVENT_PROGRESS, onProgressEvent);
        }

        /**
         * Replaces the tracked list with the image-upload group's jobs from the service, then
         * calls onChange once.
         */
        private void updateJobs() {
            BackgroundJobService.getJobsByGroup(activity, UgcImageUploadJob.IMAGE_UPLOAD_GROUP, new Callback<ArrayList<BackgroundJobService.Job>>() {
                @Override
                public void onResult(ArrayList<BackgroundJobService.Job> result) {
                    App.log().debug(PhotoUploadUtil.class, "getJobsByGroup result: %s", result.size());
                    uploading.clear();
                    for (BackgroundJobService.Job j : result) {
                        if (j instanceof UgcImageUploadJob) {
                            // Completed jobs are removed from the service here instead of being
                            // tracked, so they drop out of later reads.
                            if (((UgcImageUploadJob) j).getState() == UgcImageUploadJob.State.COMPLETE) {
                                BackgroundJobService.removeJob(activity, j);
                            } else {
                                uploading.add((UgcImageUploadJob) j);
                            }
                        }
                    }
                    onChange();
                }

                @Override
                public void onError(Throwable error) {
                    App.log().error(UgcMyPhotosGrid.class, error);
                }
            });
        }

        public void onStop(UiLifecycleController container) {
            super.onStop(container);
            App.events().un(UgcImageUploadJob.EVENT_UPLOAD_COMPLETE, onUploadEvent);
            App.events().un(UgcImageUploadJob.EVENT_UPLOAD_ERROR, onUploadEvent);
            App.events().un(UgcImageUploadJob.EVENT_UPLOAD_START, onUploadEvent);
            App.events().un(UgcImageUploadJob.EVENT_PROGRESS, onProgressEvent);
        }

        /**
         * The list that the hooks, the banner and the dialog rows all read. It is changed by
         * updateJobs, by the upload events and by cancels in the dialog.
         */
        protected ArrayList<UgcImageUploadJob> uploading = new ArrayList<UgcImageUploadJob>();

        public void onChange() {
        }

        public void onComplete() {

        }

        protected void onProgress(UgcImageUploadJob job) {

        }

        EventBus.Listener<UgcImageUploadJob> onProgressEvent = new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String event, UgcImageUploadJob job) {
                onProgress(job);
            }
        };

        /**
         * START adds a job only if it is not already tracked, COMPLETE removes it, and ERROR
         * leaves the list as it is.
         */
        EventBus.Listener<UgcImageUploadJob> onUploadEvent = new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String event, final UgcImageUploadJob job) {
                App.log().debug(UgcMyPhotosGrid.class, "onEvent %s", event);
                if (event.equals(UgcImageUploadJob.EVENT_UPLOAD_START)) {
                    if (!uploading.contains(job)) {
                        uploading.add(job);
                    }
                }
                if (event.equals(UgcImageUploadJob.EVENT_UPLOAD_COMPLETE)) {
                    uploading.remove(job);
                    // onComplete runs 500 ms after the completion event.
                    Ui.runLater(new Runnable() {
                        @Override
                        public void run() {
                            onComplete();
                        }
                    }, 500);
                }
                // Every upload event, ERROR included, is followed by onChange on the UI thread, so
                // views can show the new list or a job's failed state.
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onChange();
                    }
                });
            }
        };
    }
}
