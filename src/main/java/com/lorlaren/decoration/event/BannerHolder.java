/*
 * Renders one banner slide: createView builds a stretched ImageView, and UpdateUI later loads the
 * item's picture into that same view.
 */
package com.lorlaren.decoration.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.raltetor.base.common.pages.banner.holder.Holder;
import com.lorlaren.decoration.bean.BannerListBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BannerHolder implements Holder {

    /**
     * This is assigned only in createView, so createView must run before UpdateUI or bindBanner.
     */
    private ImageView imageView;

    @Override
    public void UpdateUI(Context context, int position, Object data) {
        // The cast throws ClassCastException if data is not a BannerListBean.
        this.bindBanner(context, position, (BannerListBean) data);
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }


    public void bindBanner(Context context, int position, BannerListBean fitment) {
        ImageLoaderManager.getInstance().show(fitment.getPic(), imageView);
    }
}
