/*
 * Wraps Universal Image Loader with fixed display options and helpers that resize the view. Each
 * instance holds one DisplayImageOptions, chosen by its constructor (placeholders, memory and disk
 * caching, EXIF rotation, optional rounded corners), and passes it to every displayImage call.
 * show uses a listener that fades a bitmap in only the first time its URI is shown, tracked in a
 * static list common to all instances. showByHigh, showByWidth and showSqure instead resize the
 * ImageView once loading completes. getInstance offers one lazily built default instance, while
 * the public constructors allow others with different options.
 */
package com.lorlaren.decoration.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlaren.decoration.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderManager {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ImageLoaderManager instantce;

    public static ImageLoaderManager getInstance() {
        if (instantce == null) {
            synchronized (ImageLoaderManager.class) {
                if (instantce == null) {
                    instantce = new ImageLoaderManager();
                }
            }
        }
        return instantce;
    }

    /**
     * Options used by every display call of this instance; each constructor sets them once.
     */
    DisplayImageOptions options;

    /**
     * Static, so a URI fades in only once per process, whichever instance shows it; the
     * synchronized wrapper guards contains and add against concurrent access.
     */
    private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList());
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Default options: a square placeholder while loading and for empty URIs, a separate failure
     * image, and caching in memory and on disk.
     */
    public ImageLoaderManager() {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_load_square_placeholder) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.image_load_square_placeholder)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.image_load_failure_square) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    /**
     * One drawable serves for loading, for an empty URI and for failure alike.
     */
    public ImageLoaderManager(int imageRes) {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageRes) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(imageRes)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(imageRes) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    public ImageLoaderManager(int imageRes, int px) {
        // An imageRes of -1 means no placeholder image at all. In both branches px is the corner
        // radius given to RoundedBitmapDisplayer.
        if (imageRes == -1) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(null)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(null) //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(px))
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(imageRes) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(imageRes)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(imageRes) //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(px))
                    .build();
        }
    }

    public ImageLoaderManager(DisplayImageOptions options) {
        // Options built by the caller are used as given.
        this.options = options;
    }

    public ImageLoaderManager(int imageRes, ImageLoadingListener animateFirstListener) {
        // Options come from the single-resource constructor. The custom listener replaces the
        // fade-in one, but only show uses it, because the other display methods pass their own
        // listeners.
        this(imageRes);
        this.animateFirstListener = animateFirstListener;
    }

    public void show(String uri, ImageView imageView) {
        // animateFirstListener runs alongside the loader's own display and adds the fade only on a
        // URI's first showing.
        ImageLoader.getInstance().displayImage(uri, imageView, options, animateFirstListener);
    }

    public void showByHigh(String uri, ImageView imageView, final int high) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Keeps the bitmap's aspect ratio at a fixed height using integer math: high 200
                // with a 400x300 bitmap gives a width of 200*400/300 = 266.
                int imageHeight = loadedImage.getHeight();
                int imageWidth = loadedImage.getWidth();

                int h = high;
                int w = high * imageWidth / imageHeight;

                ImageView imageView = (ImageView) view;
                // A fresh LinearLayout.LayoutParams replaces whatever params the view had, so any
                // margins or weights set earlier are lost.
                LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imagebtn_params.height = h;
                imagebtn_params.width = w;
                imageView.setLayoutParams(imagebtn_params);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    public void showByWidth(String uri, ImageView imageView, final int width) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Reuses the view's existing params, keeping their type and other fields, and
                // rewrites only the size: width 300 with a 600x400 bitmap gives a height of
                // 300*400/600 = 200.
                int imageHeight = loadedImage.getHeight();
                int imageWidth = loadedImage.getWidth();

                ImageView imageView = (ImageView) view;
                if (null != imageView) {
                    ViewGroup.LayoutParams imagebtn_params = imageView.getLayoutParams();
                    imagebtn_params.width = width;
                    imagebtn_params.height = width * imageHeight / imageWidth;
                    imageView.setLayoutParams(imagebtn_params);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public void showSqure(String uri, ImageView imageView, final int w) {
        // Created once per call and captured by the listener, which fills it in when loading
        // completes.
        final LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageLoader.getInstance().displayImage(uri, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // After a non-null load the view becomes w by w, and CENTER_CROP scales the image
                // to cover that square, cropping whatever overflows. A failed load leaves the size
                // untouched.
                if (loadedImage != null) {
                    int h = w;
                    int width = w;
                    ImageView imageView = (ImageView) view;

                    imagebtn_params.height = h;
                    imagebtn_params.width = width;
                    imageView.setLayoutParams(imagebtn_params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public static float getCacheImageScale(String imageUri) {
        // Returns height divided by width of the first memory-cached bitmap for imageUri, for
        // example 1.5 for a 400x600 bitmap, or 1 when no cache key is found. The disk cache is not
        // consulted.
        float scale = 1;
        List<String> keys = MemoryCacheUtils.findCacheKeysForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
        if (keys != null && keys.size() > 0) {
            Bitmap cache = ImageLoader.getInstance().getMemoryCache().get(keys.get(0));
            scale = (float) cache.getHeight() / (float) cache.getWidth();
        } else {
            scale = 1;
        }
        return scale;
    }

    /**
     * Fades a bitmap in over 400 ms the first time its URI completes, then records the URI so that
     * later loads of it appear without animation.
     */
    class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 400);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
