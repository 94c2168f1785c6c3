/*
 * Shows engineering stages as square icon tiles with a name and marks at most one position as
 * selected, using the select icon, an outlined background drawable and a different name colour.
 * setSelectedIndex stores the position and refreshes all rows, and bindViewHolder compares each
 * position with it.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.AppGuiListBean;

public class EngineerStageAdapter extends BaseItemAdapter<AppGuiListBean.EngineerStageBean> {

    /**
     * -1 matches no position, so nothing is highlighted until a valid index is set; an index past
     * the last item also highlights nothing.
     */
    private int selectedIndex = -1;

    public EngineerStageAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new EngineerStageViewHolder(view);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final EngineerStageViewHolder itemHolder = (EngineerStageViewHolder) holder;
        AppGuiListBean.EngineerStageBean stageBean = items.get(position);
        ViewGroup.LayoutParams layoutParams = itemHolder.cover.getLayoutParams();
        // Three tiles share the screen width minus 120 dp. For a 1080 px screen where dp2px gives
        // 360, that is (1080 - 360) / 3 = 240 px, and integer division drops any remainder. The
        // height copies the width, so the tile is square.
        layoutParams.width = (ActivityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 120.0F)) / 3;
        layoutParams.height = layoutParams.width;
        itemHolder.cover.setLayoutParams(layoutParams);
        itemHolder.cover.setImageURI(Uri.parse(stageBean.getIcon()));
        itemHolder.nameText.setText(stageBean.getName());

        // Both branches set all three properties, because a recycled row that was selected before
        // would otherwise keep its highlight.
        if (selectedIndex == position) {
            itemHolder.selectIcon.setVisibility(View.VISIBLE);
            itemHolder.container.setBackgroundResource(R.drawable.shape_bg_line_red);
            itemHolder.nameText.setTextColor(Color.parseColor("#f43e26"));
        } else {
            itemHolder.selectIcon.setVisibility(View.GONE);
            itemHolder.container.setBackgroundResource(0);
            itemHolder.nameText.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_app_gui_stage;
    }

    public static class EngineerStageViewHolder extends BaseViewHolder {

        private RelativeLayout container;

        private SimpleDraweeView cover;

        private ImageView selectIcon;

        private TextView nameText;

        public View itemView;

        public EngineerStageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

}
