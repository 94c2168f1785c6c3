/*
 * Lists guide articles through the base adapter's hooks; each row shows cover, title, summary and
 * date and opens the article link in WebViewActivity when its container is tapped. A flag set by
 * setShowDivider decides whether the last row shows its divider.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.GuidesItemBean;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class GuideListAdapter extends BaseItemAdapter<GuidesItemBean> {

    public GuideListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return new GuideItemHolder(itemView);
    }

    public static class GuideItemHolder extends BaseViewHolder {
        public View           rootView;
        private ImageView     cover;        // 攻略图片
        private TextView      title;        // 攻略标题
        private TextView      summary;      // 攻略简介
        private TextView      date;         // 攻略日期
        private RelativeLayout container;
        private View           divider;

        public GuideItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (ImageView)itemView.findViewById(R.id.iv_cover);
            title = (TextView)itemView.findViewById(R.id.title);
            summary = (TextView)itemView.findViewById(R.id.tv_des);
            date = (TextView)itemView.findViewById(R.id.tv_date);
            container = (RelativeLayout)itemView.findViewById(R.id.rl_container);
            divider = itemView.findViewById(R.id.view_space);
        }
    }

    /**
     * False by default, so no row shows the divider until setShowDivider(true).
     */
    private boolean showDivider = false;

    /**
     * Notifies so rows already on screen rebind with the new divider rule.
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final GuideItemHolder viewHolder = (GuideItemHolder)holder;
        final GuidesItemBean itemBean = items.get(position);
        ImageLoaderManager.getInstance().show(itemBean.getImg_url(), viewHolder.cover);
        viewHolder.title.setText(itemBean.getTitle());
        viewHolder.summary.setText(itemBean.getShort_summary());
        viewHolder.date.setText(itemBean.getDate());
        // The click target is the inner container, not the root view; the two trailing arguments
        // are empty strings.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, itemBean.getLink(), "", "");
            }

        });
        // Example: with 5 items and the flag on, only position 4 shows the divider. Every other
        // row sets GONE explicitly, because a reused holder may have been the last row before.
        if (showDivider && position == items.size() - 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_list;
    }

}
