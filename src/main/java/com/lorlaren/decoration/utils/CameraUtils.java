/*
 * Launches the system camera to save a photo to a new file. It records that file's path in
 * photoPath so the caller can read it when the REQUEST_TAKE_PHOTO result arrives.
 */
package com.lorlaren.decoration.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CameraUtils {

    public static final int REQUEST_TAKE_PHOTO = 101;

    /** The file the last takePhoto asked the camera to write. */
    public static String photoPath;

    /**
     * Starts the camera for a full-size photo in this app's pictures folder; the result comes back
     * with REQUEST_TAKE_PHOTO. From Android 7 the file goes out through the manifest's FileProvider,
     * whose authority is packageName + ".fileprovider".
     */
    public static void takePhoto(Activity activity, String packageName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take the photo, it returns without starting anything, so no result will
        // come back.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is unavailable, so the pictures
        // folder is made under internal files instead.
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // The timestamp gives each shot its own file name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Set before the launch; a later takePhoto overwrites it, so only the latest shot's path
        // is kept.
        photoPath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, packageName + ".fileprovider", file);
            // Lets the camera app write into the content Uri it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
}
