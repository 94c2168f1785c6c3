/*
 * Binds store entries to layout_4_shop_item rows showing the name, address and business hours. The
 * whole hours container is hidden when no hours are given. createHolder goes through newViewHolder
 * so a subclass can supply a different holder. That holder must still be a StoreViewHolder for the
 * cast in bindViewHolder.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.Store;

public class StoreAdapter extends BaseItemAdapter<Store> {
    public StoreAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return newViewHolder(view);
    }

    protected StoreViewHolder newViewHolder(View view) {
        return new StoreViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        StoreViewHolder viewHolder = (StoreViewHolder) holder;
        Store bean = getItem(position);
        // A null entry from getItem leaves the row's views as they were.
        if(bean != null){
            viewHolder.name.setText(bean.getName());
            viewHolder.address.setText(bean.getAddress());
            // The hours text is set even when empty, and the container's visibility is decided
            // separately. The VISIBLE branch undoes a GONE left behind on a reused row.
            viewHolder.openTime.setText(bean.getBusiness_hours());
            if(TextUtils.isEmpty(bean.getBusiness_hours())){
                viewHolder.openTimeContainer.setVisibility(View.GONE);
            }else{
                viewHolder.openTimeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public static class StoreViewHolder extends BaseViewHolder{
        public View itemView;
        public TextView name;
        public TextView address;
        public TextView openTime;
        public LinearLayout openTimeContainer;
        public StoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            address = (TextView) itemView.findViewById(R.id.tv_shop_location);
            openTime = (TextView) itemView.findViewById(R.id.tv_shop_opentime);
            openTimeContainer = (LinearLayout) itemView.findViewById(R.id.ll_opentime_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_4_shop_item;
    }
}
