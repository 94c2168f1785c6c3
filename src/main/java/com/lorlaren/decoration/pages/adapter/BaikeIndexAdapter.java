/*
 * Builds each index row from a BaikeIndexList: a heading that opens DecorationBaikeListActivity, a
 * grid of sub entries fed by BaikeSubAdapter and a list of stories fed by BaikeStoryAdapter. Both
 * nested adapters are created anew on every bind, so a recycled row replaces the previous row's
 * nested data instead of reusing its adapters.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.widget.NoScrollGridView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexList;
import com.lorlaren.decoration.pages.guides.DecorationBaikeListActivity;

public class BaikeIndexAdapter extends BaseItemAdapter<BaikeIndexList> {

    public BaikeIndexAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new BaikeIndexViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        final BaikeIndexViewHolder itemHolder = (BaikeIndexViewHolder) holder;
        final BaikeIndexList item = items.get(position);
        itemHolder.guidesText.setText(item.getName());
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heading passes the item's id and "0" as the first two arguments, while a sub
                // entry in BaikeSubAdapter passes its parent id and its own id in those places.
                DecorationBaikeListActivity.launch(context, item.getId(), "0", item.getName());
            }
        });

        // An empty sub or story list still yields one row in the nested view, the empty view of
        // BaseItemAdapter, because that getCount never returns 0.
        BaikeSubAdapter baikeSubAdapter = new BaikeSubAdapter(context);
        itemHolder.gridView.setAdapter(baikeSubAdapter);
        baikeSubAdapter.setItems(item.getSub());

        BaikeStoryAdapter storyAdapter = new BaikeStoryAdapter(context);
        itemHolder.listView.setAdapter(storyAdapter);
        storyAdapter.setItems(item.getStoryList());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_index;
    }

    public static class BaikeIndexViewHolder extends BaseViewHolder {

        private RelativeLayout container;

        private TextView guidesText;

        private NoScrollGridView gridView;

        private NoScrollListView listView;

        public View itemView;

        public BaikeIndexViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.rl_guides);
            guidesText = (TextView) itemView.findViewById(R.id.tv_guides);
            gridView = (NoScrollGridView) itemView.findViewById(R.id.grid_view);
            listView = (NoScrollListView) itemView.findViewById(R.id.list_view);
        }

    }

}
