/*
 * Shows liked users' avatars in a grid capped at maxDisplayCount cells. When the cap is reached,
 * the last cell shows a local "more" image instead of an avatar.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.LikeUserBean;

public class LikeUserGridAdapter extends BaseItemAdapter<LikeUserBean> {
    /**
     * Cap on the number of cells. With 20 users getCount returns 14 and position 13 shows the more
     * icon, so 13 avatars appear. With 5 users, all 5 avatars appear.
     */
    private int maxDisplayCount = 14;
    public LikeUserGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return new LikeUserGridViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        LikeUserGridViewHolder viewHolder = (LikeUserGridViewHolder) holder;
        // This branch runs only when there are at least 14 items, because getCount never exceeds
        // items.size(). With exactly 14 users, the last user's avatar is replaced as well.
        if(position == maxDisplayCount-1){
            // 最后一格显示本地图片资源
            viewHolder.avatar.setImageURI(Uri.parse("res://com.lorlaren.decoration/" + R.mipmap.ic_like_users_more));
        }else{
            viewHolder.avatar.setImageURI(Uri.parse(items.get(position).getAvatar()));
        }
    }

    @Override
    public int getCount() {
        // Returns the smaller of the item count and maxDisplayCount.
        return items != null && items.size() >= maxDisplayCount ? maxDisplayCount : items.size();
    }

    public static class LikeUserGridViewHolder extends BaseViewHolder{
        public View itemView;
        private ImageView avatar;

        public LikeUserGridViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_like_user;
    }

    /**
     * Returns the cap that getCount applies.
     */
    public int getMaxDisplayCount() {
        return maxDisplayCount;
    }
}
