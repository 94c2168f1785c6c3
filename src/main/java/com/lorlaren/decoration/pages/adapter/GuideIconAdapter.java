/*
 * Shows guide category icons through the base adapter's hooks: each row loads its picture with
 * ImageLoaderManager, sets its name, and when tapped opens DecorationGuidesListActivity for that
 * category.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.pages.guides.DecorationGuidesListActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class GuideIconAdapter extends BaseItemAdapter<GuidesSubIconBean> {

    /**
     * 初始化装修攻略icon
     *
     * @param context
     */
    public GuideIconAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return new GuideIconHolder(itemView);
    }

    public static class GuideIconHolder extends BaseViewHolder {
        public View       rootView;
        private ImageView cover;  // 图片
        private TextView  title;  // 标题

        public GuideIconHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (ImageView)itemView.findViewById(R.id.iv_cover);
            title = (TextView)itemView.findViewById(R.id.title);
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        GuideIconHolder viewHolder = (GuideIconHolder)holder;
        // Reads straight from the base class's items list.
        final GuidesSubIconBean itemBean = items.get(position);
        ImageLoaderManager.getInstance().show(itemBean.getImg3(), viewHolder.cover);
        viewHolder.title.setText(itemBean.getName());
        // The listener is attached on every bind and captures this bind's bean, so a reused row
        // always opens its current category.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always passes the fixed title, the bean's id and pid, true for the flag, and an
                // empty string as the last argument.
                DecorationGuidesListActivity.start(context, "装修攻略", itemBean.getId(), itemBean.getPid(), true, "");
            }

        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_guides_sub_icon;
    }

}
