/*
 * Takes an image path through startForResult, decodes a downsampled centered square once in
 * onCreate and shows it, and on confirm writes it as a JPEG under the cache directory and returns
 * that path. A missing path or an undecodable image ends the activity before any layout is set,
 * which leaves the default cancelled result.
 */
package com.lorlaren.decoration.pages.mine.avatorselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.raltetor.base.common.utils.JLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取图片中间的正方形，确定后保存到缓存目录并以 "crop_image" 返回路径；取消则不返回数据
 */
public class ClipImageActivity extends BaseDecorationActivity {
    /**
     * Intent extra key shared by startForResult and onCreate.
     */
    private static final String IMAGE_PATH = "image_path";
    private static final int MAX_SIDE = 640;

    /**
     * Decoded once in onCreate and reused by the confirm handler, and it is never null once the
     * layout is shown.
     */
    private Bitmap mClipBitmap;

    @Override
    public String getPageId() {
        return null;
    }

    public static void startForResult(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(IMAGE_PATH, imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        mClipBitmap = TextUtils.isEmpty(path) ? null : decodeSquare(path);
        if (mClipBitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_clip_image);
        ((ImageView) findViewById(R.id.iv_clip_image)).setImageBitmap(mClipBitmap);
        findViewById(R.id.tv_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed save is reported as a cancel, so the caller must treat a missing
                // crop_image extra as no result.
                String cropPath = save(mClipBitmap);
                if (cropPath == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("crop_image", cropPath));
                }
                finish();
            }
        });
    }

    /** 按最长 MAX_SIDE 采样解码，再截取居中的正方形 */
    private static Bitmap decodeSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass allocates no pixels, and outWidth and outHeight stay -1 when the
        // file can't be decoded, which the side check below catches.
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size as long as halving again would keep the short side at least
        // MAX_SIDE. For example, a 3000x4000 image goes through 1, 2, 4 and stops because 3000/8 =
        // 375 < 640, so it decodes at about 750x1000.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centered square, so for a 750x1000 bitmap the size is 750 and the crop starts
        // at (0, 125).
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    private String save(Bitmap bitmap) {
        // A millisecond timestamp in the name gives each save its own file in the app cache.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            JLog.e(TAG, e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
