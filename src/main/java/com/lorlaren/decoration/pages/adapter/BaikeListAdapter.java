/*
 * Shows one article row per BaiKeItemBean, with its cover image, title, short summary and date,
 * and opens the item's link in WebViewActivity when the row is tapped. A flag set through
 * setShowLastSpace adds a spacer below the final row only, and setting the flag refreshes the list
 * at once.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaiKeItemBean;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BaikeListAdapter extends BaseItemAdapter<BaiKeItemBean> {

    /**
     * Off by default, so no row shows the spacer until setShowLastSpace(true) is called.
     */
    private boolean showLastSpace = false;

    public BaikeListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new BaikeListViewHolder(view);
    }

    public void setShowLastSpace(boolean showLastSpace) {
        this.showLastSpace = showLastSpace;
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final BaikeListViewHolder itemHolder = (BaikeListViewHolder) holder;
        final BaiKeItemBean item = items.get(position);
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
        // With 5 items and the flag on, only position 4 shows the spacer. The else branch must
        // hide it explicitly, because a recycled view that was once the last row would otherwise
        // keep the spacer visible.
        if (showLastSpace && position == items.size() - 1) {
            itemHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.spaceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_list;
    }

    public static class BaikeListViewHolder extends BaseViewHolder {

        private RelativeLayout container;

        private ImageView cover;

        private TextView title;

        private TextView summary;

        private TextView date;

        private View spaceView;

        public View itemView;

        /**
         * Binds the row views, including the spacer, which this holder alone looks up among the
         * two adapters that inflate item_baike_list.
         */
        public BaikeListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.tv_des);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            spaceView = itemView.findViewById(R.id.view_space);
        }

    }

}
