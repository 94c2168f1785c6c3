/*
 * Renders the story list nested inside each BaikeIndexAdapter row. Each BaikeIndexStoryListBean
 * shows its cover, title, summary and date, and a tap on the row container opens its link in
 * WebViewActivity. It inflates the same item_baike_list layout as BaikeListAdapter, so the two
 * kinds of row look alike.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexStoryListBean;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BaikeStoryAdapter extends BaseItemAdapter<BaikeIndexStoryListBean> {

    public BaikeStoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new BaikeStoryViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final BaikeStoryViewHolder itemHolder = (BaikeStoryViewHolder) holder;
        final BaikeIndexStoryListBean item = items.get(position);
        ImageLoaderManager.getInstance().show(item.getImg_url(), itemHolder.cover);
        itemHolder.title.setText(item.getTitle());
        itemHolder.summary.setText(item.getShort_summary());
        itemHolder.date.setText(item.getDate());
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, item.getLink(), "", "");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The spacer view in this layout is never looked up or changed here, so it keeps the
        // visibility the layout gives it.
        return R.layout.item_baike_list;
    }

    public static class BaikeStoryViewHolder extends BaseViewHolder {

        private RelativeLayout container;

        private ImageView cover;

        private TextView title;

        private TextView summary;

        private TextView date;

        public View itemView;

        /**
         * Looks up the same view ids as BaikeListViewHolder except view_space, so a change to ids
         * in item_baike_list must be made in both holders.
         */
        public BaikeStoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.tv_des);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        }

    }

}
