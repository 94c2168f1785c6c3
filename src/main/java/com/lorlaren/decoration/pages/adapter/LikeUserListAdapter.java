/*
 * Lists every liked user in item_like_user_list rows, each with an avatar loaded from its URL
 * string and a nickname. There is no cap, unlike the grid adapter.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.LikeUserBean;

public class LikeUserListAdapter extends BaseItemAdapter<LikeUserBean> {
    public LikeUserListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return new LikeUserListViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        LikeUserListViewHolder viewHolder = (LikeUserListViewHolder) holder;

        // Each bind reads the item by position from the inherited items list. The avatar string is
        // parsed straight into a URI, with no check for empty.
        viewHolder.avatar.setImageURI(Uri.parse(items.get(position).getAvatar()));
        viewHolder.nickname.setText(items.get(position).getNickname());
    }

    public static class LikeUserListViewHolder extends BaseViewHolder{
        public View itemView;
        private ImageView avatar;
        private TextView nickname;

        public LikeUserListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // These ids must exist in item_like_user_list. A missing id leaves the field null, and
            // the first bind then throws.
            avatar = (ImageView) itemView.findViewById(R.id.iv_cover);
            nickname = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_like_user_list;
    }
}
