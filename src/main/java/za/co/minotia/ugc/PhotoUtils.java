/*
 * Handles photo files for user content: it creates a timestamped JPEG file in a public Pictures
 * subfolder and starts the camera writing into it, resolves the path of a picked or captured
 * image, and decodes images at reduced size. loadSampledBitmap first reads only the image bounds.
 * It then picks a sample size with calculateInSampleSize, decodes, and rotates or mirrors the
 * pixels by the EXIF orientation that getExifTransformMatrix turns into a matrix. The other
 * helpers classify width and height, write a bitmap back as JPEG, build 100-pixel thumbnails and
 * ask the media scanner to index a file.
 */
package za.co.minotia.ugc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.miritix.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

    /**
     * Edge length in pixels of the square thumbnails made by getThumbnail.
     */
    private static final int THUMBSIZE = 100;

    public static enum Orientation {
        Landscape, Portrait, Square
    }

    /**
     * Returns the absolute path of the file the camera app is asked to write. The caller keeps it
     * and passes it to getPathImageChooserIntentResponse when the result for cameraResponseCode
     * arrives. The file is shared as a content URI from the FileProvider whose authority is the
     * package name plus ".fileprovider", and the write grant lets the camera app fill it.
     */
    public static String takePicture(Activity activity, int cameraResponseCode) throws Exception {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = createTempFile();
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, App.packageName() + ".fileprovider", f));
        intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intentCamera, cameraResponseCode);
        return f.getAbsolutePath();
    }

       /**
        * The name is the app name with every character other than a lowercase letter, digit,
        * underscore or hyphen turned into a hyphen, followed by the yyyyMMdd_HHmmss timestamp.
        * File.createTempFile inserts a unique number before ".jpeg", so two calls in the same
        * second still get different files. Any failure, including a directory that could not be
        * created, is logged with the intended location and rethrown.
        */
       public static File createTempFile() throws Exception {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = App.config().appName().replaceAll("[^a-z0-9_-]", "-") + "_" + timeStamp + "_";

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                App.packageName());

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return File.createTempFile(imageFileName,
                    ".jpeg",
                    dir
            );
        } catch (Exception e) {
            App.log().debug("PhotoUtils", "failed to create temp file: %s/%s", dir.toString(), imageFileName);
            throw e;
        }
    }

    /**
     * Prefers the URI returned by a gallery chooser, resolved to a path by FileUtils. When the
     * intent or its data is null, as can happen after a camera capture, the path passed in is
     * returned unchanged.
     */
    public static String getPathImageChooserIntentResponse(Activity activity, Intent data, String file) {

        if (data != null && data.getData() != null) {
            file = FileUtils.getPath(activity, data.getData());
        }
        return file;
    }

    /**
     * size is {width, height}, as from getImageSize. Square means the sides differ by less than 1%
     * of the longer one: 1000x995 differs by 5, which is under 10, so it is Square; 1000x980
     * differs by 20 and is Landscape.
     */
    public static Orientation getOrientation(int[] size) {

        // check if square
        if (Math.abs(size[0] - size[1]) < Math.max(size[0] * 0.01, size[1] * 0.01)) {
            return Orientation.Square;
        }

        // get orientation
        return size[0] > size[1] ? Orientation.Landscape : Orientation.Portrait;
    }

    /**
     * Decodes only the header, so no pixel memory is allocated; per BitmapFactory, both values are
     * -1 if the file cannot be decoded.
     */
    public static int[] getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * With handleOutOfMemory true, an OutOfMemoryError is logged, App.freeMemory is called and the
     * load is retried once with the flag false; a second OutOfMemoryError returns null. It also
     * returns null when the file cannot be decoded.
     */
    public static Bitmap loadSampledBitmap(String imagePath, int reqWidth, int reqHeight,
            boolean handleOutOfMemory) {

        Bitmap bmp = null;
        try {
            App.log().debug(PhotoUtils.class, "loadSampledBitmap: %s %s %s", imagePath, reqWidth, reqHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass with inJustDecodeBounds fills only outWidth and outHeight, which
            // calculateInSampleSize reads.
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.outHeight = reqHeight;
            options.outWidth = reqWidth;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The second pass keeps one pixel in inSampleSize along each side, so the result is
            // about the source size divided by the sample size, not exactly reqWidth by reqHeight.
            bmp = BitmapFactory.decodeFile(imagePath, options);

            // fix exif
            try {
                // A null matrix means normal or unknown orientation, and the decoded bitmap is
                // kept as it is; an EXIF read failure is only logged and also keeps the unrotated
                // bitmap.
                Matrix m = getExifTransformMatrix(imagePath);
                if (m != null) {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                }
            } catch (Exception e) {
                App.log().warn(PhotoUtils.class, "exif transform failed... " + e.getMessage());
            }
        } catch (java.lang.OutOfMemoryError e) {
            if (handleOutOfMemory) {
                App.log().error(PhotoUtils.class, e);
                App.freeMemory();
                return loadSampledBitmap(imagePath, reqWidth, reqHeight, false);
            }
            bmp = null;
        }

        return bmp;
    }

    /**
     * Maps the EXIF orientation tag to a matrix for Bitmap.createBitmap. It returns null for
     * ORIENTATION_NORMAL, a missing tag or any value not listed, and it may throw if ExifInterface
     * cannot read the file.
     */
    public static Matrix getExifTransformMatrix(String imgPath) throws Exception {
        ExifInterface exif = new ExifInterface(imgPath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                // postScale applies the mirror after the rotation, so the order of these two calls
                // changes the result.
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            default:
                m = null;
        }

        return m;
    }

    /**
     * Same as the four-argument form, with one out-of-memory retry allowed.
     */
    public static Bitmap loadSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        return loadSampledBitmap(imagePath, reqWidth, reqHeight, true);
    }

    /**
     * The sample size comes from the shorter side: height / reqHeight for a wider image, otherwise
     * width / reqWidth, rounded. For example, a 4000x3000 image asked for at 800x600 gives
     * round(3000/600) = 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);

            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        // Odd values go up to the next even number, so 5 becomes 6 and 1 becomes 2; an image
        // already within the requested size is therefore still decoded at half size.
        if (inSampleSize % 2 != 0) {
            inSampleSize++;
        }

        App.log().debug(PhotoUtils.class, "img: (%sx%s) reqSize:(%sx%s) sample size: %s",
                width, height, reqWidth, reqHeight, inSampleSize);

        return inSampleSize;
    }

    /**
     * Writes bmp as JPEG at quality (0 to 100) to outfile, replacing its contents. It returns
     * false and prints the stack trace on any exception, and true otherwise.
     */
    public static boolean compress(Bitmap bmp, File outfile, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(outfile);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static Bitmap getThumbnail(String path) {
        // Decodes the full image first; ThumbnailUtils then scales and center-crops it to 100x100.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), THUMBSIZE, THUMBSIZE);
    }

    public static void reloadGallery(String path) {
        try {
            // Has the media scanner scan the new photo so the gallery picks it up. Failures are
            // only printed.
            MediaScannerConnection.scanFile(App.instance(), new String[]{path}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
