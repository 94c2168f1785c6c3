/*
 * Pages through a list of ImageModel in a ViewPager, creating a PhotoViewFragment for each
 * position. Each fragment's arguments carry its model serialized to JSON and the optional parent
 * photo id. Each fragment also gets a reference back to this adapter, so it can call switchFooter,
 * exitFullScreen and onLong, which forward to the ImageViewClickInterface given to the
 * constructor. setPrimaryItem keeps track of the page currently shown and its index.
 */
package com.lorlaren.decoration.view.photoview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.ImageModel;

import java.util.List;

public class PhotoViewAdapter extends FragmentStatePagerAdapter {
    private List<ImageModel> photoList;
    private PhotoViewFragment mCurrentFragment;
    private int mPosition;
    private Context mContext;
    /**
     * Number of upcoming getItemPosition calls that should still answer POSITION_NONE.
     */
    private int mChildCount = 0;
    ImageViewClickInterface viewClickInterface;
    /**
     * Stays null with the first constructor, so fragments then receive a null PARENTS_PHOTO_ID.
     */
    String parentsPhotoId;

    public PhotoViewAdapter(FragmentManager fm, Context context, List<ImageModel> list, ImageViewClickInterface imageViewClickInterface) {
        super(fm);
        photoList = list;
        mContext = context;
        viewClickInterface = imageViewClickInterface;
    }

    public PhotoViewAdapter(FragmentManager fm, Context context, List<ImageModel> list, String parentsPhotoId,ImageViewClickInterface imageViewClickInterface) {
        super(fm);
        photoList = list;
        mContext = context;
        viewClickInterface = imageViewClickInterface;
        this.parentsPhotoId=parentsPhotoId;
    }

    @Override
    public void notifyDataSetChanged() {
        // Must be set before super runs, because the ViewPager asks getItemPosition for each page
        // while handling the change; with 5 photos, the next 5 calls return POSITION_NONE.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    // Forces every existing page to be recreated after notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Fragment getItem(int position) {
        PhotoViewFragment f = new PhotoViewFragment();
        f.setAdapter(this);
        ImageModel photo = photoList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString(PhotoViewFragment.IMAGE_DATA, JsonConverter.toJsonString(photo));
        bundle.putString(PhotoViewFragment.PARENTS_PHOTO_ID,parentsPhotoId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only ever creates PhotoViewFragment pages.
        mCurrentFragment = (PhotoViewFragment) object;
        mPosition = position;
    }

    /**
     * Null until the pager first sets a primary item.
     */
    public PhotoViewFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public int getCurrentIndex() {
        return mPosition;
    }

    public void switchFooter() {
        viewClickInterface.onGestureImageViewClick();
    }

    public void exitFullScreen() {
        viewClickInterface.onClickExitFullScreen();
    }

    public void onLong() {
        viewClickInterface.onLong();
    }
}
