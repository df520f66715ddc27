/*
 * Obtains an image from the camera or the gallery for a subclass. The clicked methods start a
 * system activity from an Activity or a Fragment. The caller's result callback must then pass the
 * result to handleCapturedPhoto or handlePickImage on the same instance, matching the request
 * code. Both handlers decode the image at about half the screen size, rotate it to its stored
 * orientation, and save it to a new cache file. They then hand that file's path to
 * onPictureReceived. loadedImageFile carries the camera's target file from the launch to the
 * result, so it must survive between those calls.
 */
package com.app.aknekutan.models.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.utils.BitmapUtil;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.ScalingUtilities;

import java.io.File;

import timber.log.Timber;

public abstract class BaseObtainImagePresenter implements Presenter {

    /**
     * These request codes go to startActivityForResult. The caller compares the returned code with
     * them to choose which handler to call.
     */
    public static final int REQUEST_CAPTURE_IMAGE_FROM_CAMERA = 102;
    public static final int REQUEST_PICK_IMAGE_FROM_GALLERY = 103;

    /**
     * Holds the camera's output file between launch and result. After either handler succeeds, it
     * holds the processed copy passed to onPictureReceived.
     */
    protected File loadedImageFile;
    protected Context context;

    public BaseObtainImagePresenter(Context context) {
        this.context = context;
    }

    /**
     * Receives the absolute path of the saved, scaled and rotated image in the cache.
     */
    public abstract void onPictureReceived(String path);

    public void captureImageFromCameraClicked(Activity activity) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // A new cache file becomes the camera's output target. It must be kept in loadedImageFile
        // so that handleCapturedPhoto can find it when the result arrives.
        loadedImageFile = Cache.createImageFile(context);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(loadedImageFile));
        // These flags let the camera app write to, and read from, the URI given by getUri.
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE_FROM_CAMERA);
    }

    /**
     * Same as the Activity overload, except the result is delivered to the fragment's
     * onActivityResult.
     */
    public void captureImageFromCameraClicked(Fragment fragment) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        loadedImageFile = Cache.createImageFile(context);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(loadedImageFile));
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        fragment.startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE_FROM_CAMERA);
    }

    /**
     * A non-OK result deletes the target file, so the existence check below then throws. The
     * method therefore throws when capture was cancelled or when the file was never created.
     */
    public void handleCapturedPhoto(int resultCode, Intent data) throws Exception {
        if (resultCode != Activity.RESULT_OK) {
            if (loadedImageFile != null) {
                loadedImageFile.delete();
            }
        }

        if (loadedImageFile == null || !loadedImageFile.exists()) {
            throw new Exception("Bitmap file not saved");
        }

        // Decodes with CROP scaling to half the screen in each dimension, for example 540x960 on a
        // 1080x1920 screen. It then rotates by the orientation read from the file.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Bitmap
                bitmap = ScalingUtilities.decodeFile(loadedImageFile.getAbsolutePath(), dm.widthPixels / 2, dm.heightPixels / 2, ScalingUtilities.ScalingLogic.CROP),
                rotatedBitmap = ScalingUtilities.createRotatedBitmap(bitmap, ScalingUtilities.getFileOrientation(loadedImageFile.getAbsolutePath()));

        // The rotated bitmap is written to a new cache file, and that file replaces
        // loadedImageFile before the subclass is notified.
        File f = Cache.createImageFile(context);
        BitmapUtil.saveBitmap(rotatedBitmap, f.getAbsolutePath());
        loadedImageFile = f;
        // The bitmap is recycled once saved, because the subclass receives only the path.
        rotatedBitmap.recycle();
        onPictureReceived(loadedImageFile.getAbsolutePath());
    }

    /**
     * Wraps the MediaStore image picker in a chooser. Its result returns under
     * REQUEST_PICK_IMAGE_FROM_GALLERY for handlePickImage.
     */
    public void pickImageFormGalleryClicked(Activity activity) {
        Intent pickImgIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pickImgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivityForResult(Intent.createChooser(pickImgIntent, context.getString(R.string.pick_from_gallery_chooser_title)), REQUEST_PICK_IMAGE_FROM_GALLERY);
    }

    /**
     * Same as the Activity overload, except the result is delivered to the fragment.
     */
    public void pickImageFormGalleryClicked(Fragment fragment) {
        Intent pickImgIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pickImgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        fragment.startActivityForResult(Intent.createChooser(pickImgIntent, context.getString(R.string.pick_from_gallery_chooser_title)), REQUEST_PICK_IMAGE_FROM_GALLERY);
    }

    public void handlePickImage(int resultCode, Intent data) {
        // A cancelled pick, or one with no data, deletes the file loadedImageFile points to if
        // nothing was written to it, keeping an image obtained earlier that the subclass may still
        // use, and returns without calling onPictureReceived.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (loadedImageFile != null && loadedImageFile.length() == 0) {
                loadedImageFile.delete();
            }
            return;
        }
        Uri uri = data.getData();
        // The descriptor is closed when the try ends, also on its error paths.
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image bounds into options, so inSampleSize can be
            // computed before any pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);


            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The sample size aims at half the screen in each dimension, the same target as the
            // camera path.
            options.inSampleSize = ScalingUtilities.calculateInSampleSize(options, dm.widthPixels / 2, dm.heightPixels / 2);
            options.inJustDecodeBounds = false;

            Bitmap loadedBitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            // The orientation is looked up for the gallery URI rather than read from a file path.
            loadedBitmap = ScalingUtilities.createRotatedBitmap(loadedBitmap, ScalingUtilities.getGalleryOrientation(context, uri));

            // The result goes to a new cache file, which becomes loadedImageFile before
            // onPictureReceived is called.
            loadedImageFile = Cache.createImageFile(context);
            BitmapUtil.saveBitmap(loadedBitmap, loadedImageFile.getAbsolutePath());
            onPictureReceived(loadedImageFile.getAbsolutePath());
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.image_not_loaded) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            Timber.e(e);
        }
    }

    /**
     * From Android N, a file URI handed to another app is rejected. On those versions the file is
     * exposed as a content URI through the FileProvider authority, which is the package name plus
     * .fileprovider. Older versions use a plain file URI.
     */
    private Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(loadedImageFile);
        }
    }

    /**
     * The four Presenter lifecycle hooks do nothing in this class.
     */
    @Override
    public void create() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
