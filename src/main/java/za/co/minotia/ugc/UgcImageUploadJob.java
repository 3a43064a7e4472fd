/*
 * Uploads one image, given as a local path or an http URL, to the photo handler as a multipart
 * form with the user's id and a caption. execute runs the steps in order: it downloads a remote
 * file to a temp file, scales the image so its limiting side is at most 1024 pixels, then uploads
 * the best file it has. It fires events on start, progress, completion and error, each carrying
 * the job. A volatile cancelled flag is checked between the steps, and cancel also stops the
 * uploader once it exists. loadThumbnail runs separately on a thread pool and, for remote sources,
 * waits for execute's download.
 */
package za.co.minotia.ugc;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.Callback;

import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import za.co.minotia.ElectionsApp;

public class UgcImageUploadJob extends BackgroundJobService.BaseJob
        implements Callback<HttpURLConnection>, HttpMultipartUploader.FileProgressListener {

    /**
     * Event names are prefixed with the class name. Listeners receive the job itself and can read
     * its state and progress.
     */
    public static final String EVENT_UPLOAD_START = UgcImageUploadJob.class.getName() + ".uploadStart";
    public static final String EVENT_UPLOAD_COMPLETE = UgcImageUploadJob.class.getName() + ".uploadComplete";
    public static final String EVENT_UPLOAD_ERROR = UgcImageUploadJob.class.getName() + ".uploadError";
    public static final String EVENT_PROGRESS = UgcImageUploadJob.class.getName() + ".progress";

    public enum State {CREATED, INPROGRESS, COMPLETE, ERROR;}

    private static final float MAX_SIZE = 1024;
    public static final String IMAGE_UPLOAD_GROUP = "ugc_image_uploads";
    private String file;
    private String caption;
    /**
     * The upload endpoint is the service base URL from the app config plus the handler name.
     */
    String url = ElectionsApp.config().svcUrl() + "ElectionsUgcPhoto.ashx";
    private File downloadedFile;
    private File resizedImage;
    State state;
    private float progress;

    public UgcImageUploadJob(String file) {
        this.file = file;
        // The job id is the source path or URL.
        setId(file);
        setGroup(IMAGE_UPLOAD_GROUP);
        state = State.CREATED;
    }

    public String getCaption() {
        return caption;
    }

    public State getState() {
        return state;
    }

    private boolean resize = true;

    /**
     * Volatile so that a cancel() on another thread is seen by the checks in execute and
     * loadThumbnail.
     */
    private volatile boolean cancelled;

    @Override
    public void execute() {

        App.log().debug(this, "executing... %s", file);

        try {

            // Checked before the state changes or any event fires, so a job cancelled before it
            // starts does neither.
            if (cancelled) return;

            state = State.INPROGRESS;

            App.events().trigger(EVENT_UPLOAD_START, this);

            if (!cancelled) {
                if (isRemoteFile()) {
                    downloadedFile = downloadFile(file);
                }
            }

            if (!cancelled) {
                // Resizing is skipped when a resized file already exists.
                if (resizedImage == null && resize) {
                    resize();
                }
            }

            if (!cancelled) {
                if (!cancelled) upload();
                state = State.COMPLETE;
                App.events().trigger(EVENT_UPLOAD_COMPLETE, this);
                Ui.toast("Photo upload complete. It might take a few moments to show up.");
            }

            if (downloadedFile != null) downloadedFile = null;
            if (resizedImage != null) resizedImage = null;

        } catch (Exception e) {
            state = State.ERROR;
            App.log().error(this, e);
            onError(e);
            App.events().trigger(EVENT_UPLOAD_ERROR, this);
        }

        // Runs after both success and failure, because the catch does not rethrow.
        super.execute();
    }

    public boolean isRemoteFile() {
        // Any source starting with "http", https included, counts as remote.
        return file.startsWith("http");
    }

    private File downloadFile(String url) throws Exception {

        File tmp = PhotoUtils.createTempFile();

        App.log().debug(this, "downloading file: %s to  %s", url, tmp);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.connect();

        InputStream inputStream = conn.getInputStream();


        FileOutputStream fileOutput = new FileOutputStream(tmp);

        byte[] buffer = new byte[1024];
        int bufferLength = 0;

        int downloadedSize = 0;
        // May be -1 when the server gives no length; it is only logged.
        int totalSize = conn.getContentLength();

        // read() returns -1 at end of stream, which ends the loop. The streams are closed after a
        // failed read or write too.
        try {
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                App.log().debug(this, "downloadedSize: %s of %s", downloadedSize, totalSize);
            }
        } finally {
            fileOutput.close();
            inputStream.close();
        }

        App.log().debug(this, "download complete %s to  %s", url, tmp);

        return tmp;
    }

    private void resize() throws Exception {

        // Resizes the downloaded copy when there is one, otherwise the original path.
        String file = downloadedFile != null ? downloadedFile.getAbsolutePath() : this.file;

        App.log().debug(this, "reszing file: %s", file);

        int size[] = PhotoUtils.getImageSize(file);
        int w = size[0];
        int h = size[1];

        float scaler = 1;

        // Portrait images are scaled by height, others by width. Example: 3000x2000 gives
        // 1024/3000 ≈ 0.341, about 1024x682. Images within 1024 keep a scale of 1.
        // scale the longer side down to MAX_SIZE
        switch (PhotoUtils.getOrientation(size)) {
            case Portrait:

                if (h > MAX_SIZE) {
                    scaler = MAX_SIZE / h;
                }
                break;

            default:

                if (w > MAX_SIZE) {
                    scaler = MAX_SIZE / w;
                }
        }

        App.log().debug(this, "scale %s %s %s", scaler, w, h);

        {
            resizedImage = PhotoUtils.createTempFile();

            App.log().debug(this, "temp file %s ", resizedImage.getAbsolutePath());

            // The int casts drop the fraction of the scaled width and height.
            Bitmap bmp = PhotoUtils.loadSampledBitmap(file, (int) (size[0] * scaler), (int) (size[1] * scaler));

            App.log().debug(this, "sample succeeded");

            // When compression fails, the temp file is removed and resizedImage is nulled so
            // upload falls back to the downloaded or original file.
            if (!PhotoUtils.compress(bmp, resizedImage, 90)) {
                App.log().debug(this, "compress failed");
                deleteFile(resizedImage);
                resizedImage = null;
            }
        }

    }

    /**
     * Null or missing files are ignored, and delete errors are only printed.
     */
    public static void deleteFile(File file) {

        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HttpMultipartUploader uploader;

    private void upload() {

        // Prefers the resized file, then the downloaded copy, then the original path.
        String file = resizedImage != null ? resizedImage.getAbsolutePath() :
                downloadedFile != null ? downloadedFile.getAbsolutePath() : this.file;

        App.log().debug(this, "uploding file: %s", file);

        // Kept in a field so cancel() can stop an upload that is running.
        uploader = new HttpMultipartUploader(url).callback(this);
        // Needs a signed-in user: a null profile throws here, and execute's catch turns it into
        // the error path.
        uploader.addForm("userId", Ugc.getUser().getUserId())
                .addForm("caption", caption)
                .addFile("photo", new File(file), this)
                .upload();
    }


    @Override
    public void onResult(HttpURLConnection result) {

        try {
            App.log().debug(this, "onResult %s", result.getResponseCode());
            App.log().debug(this, "onResult %s", result.getResponseMessage());
            // Unlike the other events, this one carries the source path, not the job.
            App.events().trigger("ugc.photo.upload", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable error) {
        App.log().debug(this, "onError %s", error);
        App.log().error(this, error);
    }

    /**
     * For remote sources, polls once a second until execute sets downloadedFile and gives up with
     * onError at the 60th check, after 59 sleeps. On cancel it returns without calling cb. The
     * bitmap is delivered on the UI thread, but errors are delivered on the worker thread.
     */
    public void loadThumbnail(final Callback<Bitmap> cb) throws Exception {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    int count = 0;

                    File download = new File(file);

                    // wait for a remote file to be downloaded
                    while (isRemoteFile() && downloadedFile == null) {
                        if (cancelled) {
                            return null;
                        }

                        if (downloadedFile == null) {
                            if (++count < 60) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                            } else {
                                cb.onError(new Exception("Create thumbnail for " + file + " download timedout"));
                                return null;
                            }
                        } else {
                            download = downloadedFile;
                            break;
                        }
                    }

                    File file = downloadedFile != null ? downloadedFile : download;
                    // Sampled toward 100dp on each side, converted to pixels for the device.
                    final Bitmap bmp = PhotoUtils.loadSampledBitmap(file.getAbsolutePath(), Units.dp(100), Units.dp(100));

                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(bmp);
                        }
                    });

                } catch (Exception e) {
                    cb.onError(e);
                }
                return null;
            }
        }.executeOnExecutor(ThreadPoolManager.getThreadPool());

    }

    @Override
    public void onProgress(HttpMultipartUploader uploader, File file, long bytesWritten, long totalBytes) {
        // Stored as a percentage: 512 of 2048 bytes gives 25.0.
        setProgress(((float) bytesWritten / (float) totalBytes) * 100);
        App.events().trigger(EVENT_PROGRESS, this);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void cancel() {
        App.log().debug(this, "cancel");
        this.cancelled = true;
        if (uploader != null) {
            App.log().debug(this, "uploader cancel");
            uploader.cancel();
        } else {
            App.log().debug(this, "no uploader to cancel");
        }
        // A cancelled job is marked COMPLETE.
        state = State.COMPLETE;
    }

}
