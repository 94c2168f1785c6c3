/*
 * Saves and loads image and other files on local storage. saveImage checks the network and URL,
 * shows a loading dialog, and hands DownloadBiz a file in the public Downloads folder whose name
 * carries a timestamp; the callbacks close the dialog and toast the result on the UI thread.
 * copyFiles is built from the stream helpers: readFileToInputStream opens the source, and
 * writeFileFromInputStream recreates the target through createNewFile and copies the bytes into
 * it. The other methods delete trees, write or read bitmaps and format byte counts, and none of
 * them keeps state.
 */
package com.lorlaren.decoration.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.util.NetWorkUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.Callback;
import com.lorlaren.decoration.net.DownloadBiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ImageFileUtil {
    private static final String TAG = "ImageFileUtil";
    /**
     * Prefix of the names saveImage builds, which append the current epoch milliseconds and .jpg,
     * giving PIC_<millis>.jpg.
     */
    private static final String IMAGE_SAVE = "PIC_";

    /**
     * 下载图片
     */
    public static void saveImage(final Activity activity, String url) {
        // The network is checked before the URL, so an offline user sees the no-network toast even
        // when url is empty.
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            ToastView.showAutoDismiss(activity, activity.getString(R.string.share_no_net));
        } else if (TextUtils.isEmpty(url)) {
            ToastView.showAutoDismiss(activity, activity.getString(R.string.save_image_false));
        } else {
            JLog.d(TAG, "save Image url: " + url);
            ProgressDialogUtil.showLoadingDialog(activity, R.string.downloading);
            // Each call builds a new name, so repeated saves do not overwrite each other unless
            // two of them land in the same millisecond.
            File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + IMAGE_SAVE + System.currentTimeMillis() + ".jpg");
            DownloadBiz.getInstance(activity).downloadFile(url, download,
                    new Callback() {
                        @Override
                        public void onDone() {
                            // Dialog and toast calls are posted with runOnUiThread so they run on
                            // the main thread, whichever thread DownloadBiz calls back on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtil.dismissLoadingDialog();
                                    ToastView.showAutoDismiss(activity, activity.getString(R.string.save_image_success));
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtil.dismissLoadingDialog();
                                    ToastView.showAutoDismiss(activity, activity.getString(R.string.save_image_false));
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 新建文件
     *
     * @param path 路径
     */
    public static File createNewFile(String path) {
        // An existing file at path is deleted first, so a successful call leaves a new empty file.
        // An IOException, such as one from a missing parent folder, is only logged, and the File
        // is returned anyway.
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            JLog.e(TAG, e.getMessage());
        }
        return file;
    }

    /**
     * 保存文件
     */
    public static boolean writeFileFromInputStream(InputStream input, String path) {
        // Copies input in 1024-byte chunks until read returns -1. Only count bytes of each read
        // are written because the last chunk is usually shorter: 2500 bytes go as 1024, 1024 and
        // 452. Any exception, including one from a null input, returns false after the target has
        // already been recreated empty. The input is not closed here, so the caller owns it.
        try {
            File file = createNewFile(path);
            FileOutputStream fos = new FileOutputStream(file);
            final int size = 1024;
            byte[] bytes = new byte[size];
            int count = 0;
            while ((count = input.read(bytes, 0, bytes.length)) != -1) {
                fos.write(bytes, 0, count);
            }
            fos.close();
        } catch (Exception e) {
            JLog.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取输入流
     */
    public static InputStream readFileToInputStream(String path) {
        // Returns null when the file cannot be opened, for example when the path is missing, since
        // FileNotFoundException is an IOException and is only logged.
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            JLog.e(TAG, e.getMessage());
        }
        return inputStream;
    }

    /**
     * 拷贝文件或者文件夹
     *
     * @param src  原位置
     * @param dest 目标位置
     */
    public static void copyFiles(String src, String dest) {
        // Copies a single file or a whole directory tree, depth-first. A missing src does nothing,
        // and the boolean from writeFileFromInputStream is dropped, so a failed copy shows only in
        // the log.
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return;
        }
        if (srcFile.isFile()) {
            // try-with-resources closes the stream that writeFileFromInputStream leaves open. A
            // null stream from a failed open is allowed here and is simply not closed.
            try (InputStream inputStream = readFileToInputStream(src)) {
                writeFileFromInputStream(inputStream, dest);
            } catch (IOException e) {
                JLog.e(TAG, e.getMessage());
            }
        } else {
            // Each child goes to dest plus its own name, so src/a/b.jpg lands at dest/a/b.jpg.
            // dest is created before the children so child files have a parent folder, and an
            // empty source directory still yields an empty dest folder.
            File[] files = srcFile.listFiles();
            if (files.length == 0) {
                File file = new File(dest);
                file.mkdirs();
            } else {
                new File(dest).mkdirs();
                for (File f : files) {
                    String name = f.getName();
                    String temp = dest + System.getProperty("file.separator") + name;
                    String tempSrc = f.getAbsolutePath();
                    copyFiles(tempSrc, temp);
                }
            }
        }
    }

    /**
     * 删除文件或文件夹
     *
     * @param path 文件路径
     */
    public static void deleteFiles(String path) {
        // Deletes a file, or a directory tree bottom-up: children go first because File.delete
        // fails on a directory that still has entries.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (File f : files) {
                String temp = f.getAbsolutePath();
                deleteFiles(temp);
            }
            file.delete();
        }
    }

    /**
     * 保存Bitmap到文件中
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filepath) {
        // A null bitmap, a null path or a path of only whitespace returns without creating any
        // file.
        if (bitmap == null || filepath == null || filepath.trim().length() == 0) {
            return;
        }
        File file = createNewFile(filepath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality on the 0 to 100 scale of Bitmap.compress; lower values give smaller
            // files with less detail.
            final int quality = 85;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            JLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 从文件中读取图片，内存不足时降低采样率重试
     */
    public static Bitmap getBitmapFromFile(String filepath) {
        if (filepath == null || filepath.trim().length() == 0) {
            return null;
        }
        if (!(new File(filepath)).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Decodes at full size first. Only on OutOfMemoryError does it retry, with
            // inSampleSize 2 and then 4, each after a System.gc() hint. A sample size of 2 halves
            // width and height, so a 4000x3000 image decodes as 2000x1500, a quarter of the
            // pixels, while 4 gives 1000x750. If the third attempt also fails, it returns null.
            bitmap = BitmapFactory.decodeFile(filepath, null);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            try {
                System.gc();
                opt.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(filepath, opt);
            } catch (OutOfMemoryError e2) {
                try {
                    System.gc();
                    opt.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(filepath, opt);
                } catch (OutOfMemoryError e3) {
                    System.gc();
                    JLog.e(TAG, e3.getMessage());
                    return null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据文件大小返回格式化后的大小，单位分为B,K,M,G
     *
     * @param size 文件大小
     */
    public static String FormetFileSize(long size) {
        // "#.00" always prints two decimals and drops a leading zero, so 1536 gives 1.50K, 500
        // gives 500.00B and 0 gives .00B. Each unit step divides by a further 1024, and G is the
        // top unit.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        long bit = 1024L;
        if (size < bit) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < bit * bit) {
            fileSizeString = df.format((double) size / bit) + "K";
        } else if (size < bit * bit * bit) {
            fileSizeString = df.format((double) size / bit / bit) + "M";
        } else {
            fileSizeString = df.format((double) size / bit / bit / bit) + "G";
        }
        return fileSizeString;
    }
}
