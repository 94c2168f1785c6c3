/*
 * Feeds a RecyclerView with image tiles in two equal columns, each cover's height derived from its
 * model's height-to-width ratio. The adapter holds the model list, the ids picked in select mode
 * and the select-mode flag; in select mode each row shows a selection icon instead of its like
 * counter, and leaving select mode empties the selection. Cover and favourite-icon clicks both go
 * to one listener with the position and the clicked view, so the listener tells them apart by the
 * view. addModels and clearModels do not notify, while updateFavoriteCount, setSelectMode,
 * toggleSelection and clearSelection call notifyDataSetChanged themselves.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.lorlaren.decoration.view.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gallery 列表适配器
 *
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    private Context                                      context;
    private List<ImageModel>                             models      = new ArrayList<>();
    /**
     * Ids, not positions, of the models picked in select mode; toggleSelection adds an id only
     * when absent, so it holds no duplicates.
     */
    private ArrayList<String>                            selectedIds = new ArrayList<>();
    /**
     * Must be set before a cover or favourite icon is clicked, since both click handlers call it
     * directly.
     */
    private GalleryAdapter.OnGalleryItemClickListener    listener;

    /**
     * False until setSelectMode(true) is called.
     */
    private boolean                                      selectMode;

    public GalleryAdapter(Context context) {
        this.context = context;
    }


    /**
     * Every model that has an entry in the map takes its new count. All rows are then rebound.
     */
    public void updateFavoriteCount(Map<String,Integer> map) {
        // A model whose id has no entry keeps its count; for example a map of {"a"=5} sets only
        // model "a" to 5.
        for (ImageModel model : models) {
            if (map.get(model.getId()) != null) {
                model.setFavorite_num(map.get(model.getId()));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The child views are found once and stored on the holder, which is also kept as the
        // view's tag.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, null);
        GalleryAdapter.GalleryViewHolder holder = new GalleryAdapter.GalleryViewHolder(view);
        holder.cover = (DynamicHeightImageView)view.findViewById(R.id.iv_cover);
        holder.title = (TextView)view.findViewById(R.id.tv_title);
        holder.statusIcon = (ImageView)view.findViewById(R.id.iv_subject_status);
        holder.favIcon = (ImageView)view.findViewById(R.id.iv_user_fav);
        holder.likeCount = (TextView)view.findViewById(R.id.tv_like_num);
        holder.likeContainer = (LinearLayout)view.findViewById(R.id.ll_like_container);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        GalleryAdapter.GalleryViewHolder holder = (GalleryAdapter.GalleryViewHolder)viewHolder;
        final ImageModel model = models.get(position);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.cover.getLayoutParams();
        // Example: a 300x400 model gives ratio 1.333; on a 1080px screen where 20dp is 60px the
        // width is (1080-60)/2 = 510 and the height (int)(1.333*510) = 680.
        float ratio = (float)model.getHeight() / model.getWidth();
        params.width = (ActivityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 20.0F)) / 2;
        params.height = (int)(ratio * params.width);
        holder.cover.setLayoutParams(params);
        holder.cover.setRatio(model.getRatio());
        if (!TextUtils.isEmpty(model.getImgurl_small())) {
            holder.cover.setImageURI(Uri.parse(model.getImgurl_small()));
        } else {
            // An empty small-image URL clears whatever image a reused holder showed before.
            holder.cover.setImageURI("");
        }

        holder.title.setText(model.getDes());
        // Concatenating with "" turns the count into a String, so it is shown as text and never
        // reaches the setText(int) overload that takes a resource id.
        holder.likeCount.setText("" + model.getFavorite_num());

        // The handler captures the position as it was at bind time.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, v);
            }
        });

        // Favourite state is read from stored preferences on every bind, and both branches set the
        // icon so a reused row never keeps the previous model's state.
        if (PhotoLoveSPUtil.isPhotoLoved(context, model.getId())) {
            holder.favIcon.setImageResource(R.mipmap.shoucangyou);
        }else{
            holder.favIcon.setImageResource(R.mipmap.shoucang_wu);
        }

        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, v);
            }
        });
        if (selectMode) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Selection is matched by model id, so it follows the model, not the row.
            if (selectedIds.contains(model.getId())) {
                holder.statusIcon.setSelected(true);
            } else {
                holder.statusIcon.setSelected(false);
            }
            holder.likeContainer.setVisibility(View.GONE);
        } else {
            // Clearing the selected state before hiding keeps it from reappearing on this holder
            // when select mode is next switched on.
            holder.statusIcon.setSelected(false);
            holder.statusIcon.setVisibility(View.GONE);
            holder.likeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * No notify here; the caller must notify the adapter after adding or clearing models.
     */
    public void addModels(List<ImageModel> newModels) {
        models.addAll(newModels);
    }

    public void clearModels() {
        models.clear();
    }

    /**
     * Returns the live list, so changes made through it change what the adapter shows.
     */
    public List<ImageModel> getModels() {
        return models;
    }

    public int getModelCount() {
        return models.size();
    }

    public void setSelectMode(boolean selectMode) {
        // Does nothing when the mode is unchanged; switching off also empties the selection before
        // the rebind.
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            if (!selectMode) {
                selectedIds.clear();
            }
            notifyDataSetChanged();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void toggleSelection(String modelId) {
        if (selectedIds.contains(modelId)) {
            selectedIds.remove(modelId);
        } else {
            selectedIds.add(modelId);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Delegate click event to the listener
     *
     * @param listener
     */
    public void setOnItemClickListener(GalleryAdapter.OnGalleryItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnGalleryItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * The fields are filled by onCreateViewHolder, not by this constructor.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        public DynamicHeightImageView cover;
        public TextView               title;
        public ImageView              statusIcon;
        public ImageView              favIcon;
        public TextView               likeCount;
        public LinearLayout           likeContainer;

        public GalleryViewHolder(View itemView) {
            super(itemView);
        }
    }

}
