/*
 * Fills the grid inside each BaikeIndexAdapter row with one text cell per sub entry. Tapping the
 * text opens DecorationBaikeListActivity with that entry's parent id, its own id and its name. The
 * class is package-private, so only code in this package can create it.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexSubBean;
import com.lorlaren.decoration.pages.guides.DecorationBaikeListActivity;

class BaikeSubAdapter extends BaseItemAdapter<BaikeIndexSubBean> {

    public BaikeSubAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new BaikeSubViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final BaikeSubViewHolder itemHolder = (BaikeSubViewHolder) holder;
        final BaikeIndexSubBean item = items.get(position);
        itemHolder.titleText.setText(item.getName());
        // The item is final, so the listener captures the bean bound now; a later rebind of the
        // same view installs a fresh listener in place of this one.
        itemHolder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecorationBaikeListActivity.launch(context, item.getParent_id(), item.getId(), item.getName());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_index_sub;
    }

    public static class BaikeSubViewHolder extends BaseViewHolder {

        public View itemView;

        private TextView titleText;

        public BaikeSubViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }

    }

}
