/*
 * Binds each column bean to a row: its image goes to the cover through the shared
 * ImageLoaderManager, its name goes to the title, and its int colour, formatted as a hex string,
 * becomes the background of the row's container. BaseItemAdapter.getView creates holders through
 * createViewHolder and rebinds them through bindViewHolder whenever a row is shown.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeColumnBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BaikeColumnAdapter extends BaseItemAdapter<BaikeColumnBean> {

    public BaikeColumnAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new BaikeColumnViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final BaikeColumnViewHolder itemHolder = (BaikeColumnViewHolder) holder;
        BaikeColumnBean columnBean = items.get(position);
        ImageLoaderManager.getInstance().show(columnBean.getImg3(), itemHolder.cover);
        itemHolder.title.setText(columnBean.getName());
        try {
            // The int colour becomes "#" plus hex padded to six digits. 0xF43E26 gives "#f43e26"
            // and 0x0A3E26 gives "#0a3e26". A value above six digits without the eight of an
            // alpha colour gives 7 digits, which parseColor rejects.
            int color = Color.parseColor(String.format("#%06x", columnBean.getColor()));
            itemHolder.container.setBackgroundColor(color);
        } catch (Exception e) {
            Log.e("parseColor error: ", e.toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_column;
    }

    public static class BaikeColumnViewHolder extends BaseViewHolder {

        private LinearLayout container;

        private ImageView cover;

        private TextView title;

        public View itemView;

        /**
         * Looks up the three views once per inflated row, so later binds do no further
         * findViewById calls.
         */
        public BaikeColumnViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.title);
            container = (LinearLayout) itemView.findViewById(R.id.ll_baike);
        }

    }

}
