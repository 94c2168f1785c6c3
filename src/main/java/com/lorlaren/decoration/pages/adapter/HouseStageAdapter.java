/*
 * Shows house stages as square icon tiles with a name, using the same bean type and sizing as
 * EngineerStageAdapter but the item_app_gui_house layout. The selected position shows the select
 * icon and an outlined background. Unlike the engineer adapter, it leaves the name colour as the
 * layout sets it.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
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

public class HouseStageAdapter extends BaseItemAdapter<AppGuiListBean.EngineerStageBean> {

    /**
     * Starts at -1, so no tile is selected until setSelectedIndex is called, and each call
     * refreshes every visible row.
     */
    private int selectedIndex = -1;

    public HouseStageAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new HouseStageViewHolder(view);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final HouseStageViewHolder itemHolder = (HouseStageViewHolder) holder;
        AppGuiListBean.EngineerStageBean stageBean = items.get(position);
        ViewGroup.LayoutParams layoutParams = itemHolder.cover.getLayoutParams();
        // Three square tiles share the screen width minus 120 dp, truncated by integer division.
        // For a 720 px screen where dp2px gives 240, both sides become (720 - 240) / 3 = 160 px.
        layoutParams.width = (ActivityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 120.0F)) / 3;
        layoutParams.height = layoutParams.width;
        itemHolder.cover.setLayoutParams(layoutParams);
        itemHolder.cover.setImageURI(Uri.parse(stageBean.getIcon()));
        itemHolder.nameText.setText(stageBean.getName());

        if (selectedIndex == position) {
            itemHolder.selectIcon.setVisibility(View.VISIBLE);
            itemHolder.container.setBackgroundResource(R.drawable.shape_bg_line_red);
        } else {
            itemHolder.selectIcon.setVisibility(View.GONE);
            itemHolder.container.setBackgroundResource(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_app_gui_house;
    }

    public static class HouseStageViewHolder extends BaseViewHolder {

        private RelativeLayout container;

        private SimpleDraweeView cover;

        private ImageView selectIcon;

        private TextView nameText;

        public View itemView;

        public HouseStageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

}
