package com.lorlaren.decoration.pages.decoration;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlaren.decoration.bean.Store;
import com.raltetor.base.common.utils.DensityUtil;

import java.util.List;

/**
 * 门店下拉列表，与页面共用同一个门店列表
 */
public class StoreDropdownAdapter extends BaseAdapter {
    private Context mContext;
    private List<Store> mStores;

    public StoreDropdownAdapter(Context context, List<Store> stores) {
        this.mContext = context;
        this.mStores = stores;
    }

    @Override
    public int getCount() {
        return mStores.size();
    }

    @Override
    public Store getItem(int position) {
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = (TextView) convertView;
        if (name == null) {
            name = new TextView(mContext);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setTextColor(0xff333333);
            name.setPadding(DensityUtil.dp2px(mContext, 15), 0, 0, 0);
            name.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(mContext, 40)));
        }
        name.setText(getItem(position).getName());
        return name;
    }
}
