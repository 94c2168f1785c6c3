/*
 * Shows a list of ImageModel items as photo cells, each half the screen width less a 20dp margin,
 * with a height taken from the image's height/width ratio. Each cell loads the small image URL and
 * shows the favorite count and a liked or unliked heart. Clicks and long clicks are passed to an
 * OnItemClickListener together with the item position. While binding, the adapter also records
 * each bound model's id with its recommend algorithm in idsMap, which callers read through
 * getIdsMap.
 */
package com.lorlaren.decoration.view.photoview;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryLibraryRecyclerAdpter extends RecyclerView.Adapter<GalleryLibraryRecyclerAdpter.MyViewHolder> {

    /**
     * Returns the live map rather than a copy, and it holds only items that have been bound so
     * far, that is, scrolled into view.
     */
    public Map<String, String> getIdsMap() {
        return idsMap;
    }

    /**
     * Keyed by model id, so rebinding the same id overwrites its entry instead of adding a new
     * one.
     */
    private Map<String, String> idsMap = new HashMap<>();
    private Context mContext;
    /**
     * Held by reference and shared with getData, so changes callers make to this list show up
     * through getItemCount and onBindViewHolder.
     */
    private List<ImageModel> mDatas;
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    public GalleryLibraryRecyclerAdpter(Context context, List<ImageModel> mDatas) {
        mContext = context;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    public List<ImageModel> getData() {
        return mDatas;
    }

    @Override
    public GalleryLibraryRecyclerAdpter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_4_gallery_library_photo, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryLibraryRecyclerAdpter.MyViewHolder holder, final int position) {
        ImageModel model = mDatas.get(position);
        ViewGroup.LayoutParams layoutParams = holder.photoView.getLayoutParams();
        // Integer width, for example a 1080px screen at density 3 gives (1080 - 60) / 2 = 510px.
        layoutParams.width = (ActivityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 20.0F)) / 2;
        // A zero height or width yields 0, which selects the square branch below; for example
        // 800/400 gives 2.0, so a 510px-wide cell becomes 1020px tall.
        float ratio = (model.getHeight() == 0 || model.getWidth() == 0) ? 0.0f : Float.valueOf(model.getHeight()) / Float.valueOf(model.getWidth());
        // Without a usable aspect ratio the cell is shown square
        if (ratio == 0.0f || Float.isInfinite(ratio) || Float.isNaN(ratio))
            layoutParams.height = layoutParams.width;
        else
            layoutParams.height = (int) (layoutParams.width * ratio);
        idsMap.put(model.getId(), model.getRecommend_algorithm());
        JLog.e("width-height", ratio + "-" + layoutParams.width + "-" + layoutParams.height);
        holder.photoView.setLayoutParams(layoutParams);
        holder.photoView.setImageURI(Uri.parse(model.getImgurl_small()));

        // The photo's click handlers are attached only if a listener was set before this bind, so
        // call setOnItemClickListener before items are bound.
        if (mOnItemClickListener != null) {
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this holder was bound, not one looked up
                    // at click time.
                    mOnItemClickListener.onClick(position, v);
                }
            });

            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position, v);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire when the finger lifts.
                    return true;
                }
            });
        }
        holder.tv_collection_count.setText("" + model.getFavorite_num());
        // Unlike the photo handlers, this one is always attached and checks for a listener only
        // when the click happens.
        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position, v);
                }
            }
        });
        // The heart is read from PhotoLoveSPUtil by id on each bind, so a change to the liked
        // state shows once the item is rebound.
        if (PhotoLoveSPUtil.isPhotoLoved(mContext, model.getId())) {
            holder.iv_like.setImageResource(R.mipmap.ic_image_heart);
        } else {
            holder.iv_like.setImageResource(R.mipmap.ic_image_heart_normal);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Looks up the four child views once per inflated cell, so later binds of a recycled cell skip
     * the findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photoView;
        TextView tv_collection_count;
        LinearLayout ll_container;
        ImageView iv_like;

        public MyViewHolder(View view) {
            super(view);
            photoView = (SimpleDraweeView) view.findViewById(R.id.gallery_photo);
            tv_collection_count = (TextView) view.findViewById(R.id.tv_collection_count);
            ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
            iv_like = (ImageView) view.findViewById(R.id.iv_like);
        }
    }

    /**
     * Both callbacks receive the adapter position and the view that was touched, either the photo
     * or the container.
     */
    public interface OnItemClickListener {
        void onClick(int pos, View view);

        void onLongClick(int pos, View view);
    }

}
