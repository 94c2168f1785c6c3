/*
 * Lists guide news items, each optionally topped by a section header that names its parent column.
 * Whether a row shows the header comes from the item's own showHeader flag, so whatever builds the
 * list decides where sections start. Each row has two click targets: the header opens
 * DecorationGuidesListActivity for the item's column, and the body opens the article link in
 * WebViewActivity.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ColumnIndexNews;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.pages.guides.DecorationGuidesListActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class GuideNewsAdapter extends BaseItemAdapter<ColumnIndexNews> {

    /**
     * 初始化装修资讯adapter
     *
     * @param context
     */
    public GuideNewsAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return new GuideNewsHolder(itemView);
    }

    public static class GuideNewsHolder extends BaseViewHolder {
        public View            rootView;
        private LinearLayout   headerLayout;      // 有新闻头部时显示
        private View           headerLine;        // 新闻头部中的线条
        private RelativeLayout guidesContainer;   // 头部中的主容器view
        private TextView       guidesText;        // 头部中的文本
        private ImageView      cover;             // 攻略图片
        private TextView       title;             // 攻略标题
        private TextView       summary;           // 攻略简介
        private TextView       date;              // 攻略日期
        private RelativeLayout container;         // 攻略主view

        public GuideNewsHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerLayout = (LinearLayout)itemView.findViewById(R.id.ll_view_Header);
            headerLine = itemView.findViewById(R.id.line);
            guidesContainer = (RelativeLayout)itemView.findViewById(R.id.rl_guides);
            guidesText = (TextView)itemView.findViewById(R.id.tv_guides);
            cover = (ImageView)itemView.findViewById(R.id.iv_cover);
            title = (TextView)itemView.findViewById(R.id.title);
            summary = (TextView)itemView.findViewById(R.id.tv_des);
            date = (TextView)itemView.findViewById(R.id.tv_date);
            container = (RelativeLayout)itemView.findViewById(R.id.rl_container);
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        GuideNewsHolder viewHolder = (GuideNewsHolder)holder;
        final ColumnIndexNews itemBean = items.get(position);
        // The header is hidden explicitly when not wanted, since a reused holder may still show
        // one; its text is only set when visible.
        if (itemBean.getShowHeader()) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.guidesText.setText(itemBean.getParentTitle());
        } else {
            viewHolder.headerLayout.setVisibility(View.GONE);
        }
        ImageLoaderManager.getInstance().show(itemBean.getImg_url(), viewHolder.cover);
        viewHolder.title.setText(itemBean.getTitle());
        viewHolder.summary.setText(itemBean.getShort_summary());
        viewHolder.date.setText(itemBean.getDate());
        // This listener is attached even when the header is hidden, but a GONE view cannot be
        // tapped, so it only fires on rows that show a header.
        viewHolder.guidesContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For pid "85" or "43" the title becomes the parent title and the flag false; any
                // other pid keeps the default title and sets the flag true. Example: pid "43"
                // opens with the parent title, pid "12" opens with "装修攻略" and true.
                boolean isSubColum = false;
                String title = "装修攻略";
                if ("85".equals(itemBean.getPid()) || "43".equals(itemBean.getPid())) {
                    title = itemBean.getParentTitle();
                    isSubColum = false;
                } else {
                    isSubColum = true;
                }
                // Passes sub_id, not id, and the parent title as the last argument in both cases.
                DecorationGuidesListActivity.start(context,
                    title,
                    itemBean.getSub_id(),
                    itemBean.getPid(),
                    isSubColum,
                    itemBean.getParentTitle());
            }

        });
        // Tapping the body opens the article link with two empty trailing arguments.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, itemBean.getLink(), "", "");
            }

        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_guides_sub_news;
    }

}
