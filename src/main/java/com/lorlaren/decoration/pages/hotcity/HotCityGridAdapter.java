/*
 * Feeds a grid with one centered 14sp TextView per city, 36dp tall and showing the city name, and
 * reuses views through convertView.
 */
package com.lorlaren.decoration.pages.hotcity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlaren.decoration.bean.City;
import com.raltetor.base.common.utils.DensityUtil;

import java.util.List;

/**
 * 热门城市格子
 */
public class HotCityGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<City> mCities;

    public HotCityGridAdapter(Context context, List<City> cities) {
        this.mContext = context;
        this.mCities = cities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of throwing.
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        // Relies on the grid asking only for positions below getCount, so with an empty or null
        // list it is never called.
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextViews, so any view handed back
        // for reuse is one of them.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(14);
            name.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(mContext, 36)));
        }
        name.setText(getItem(position).getCity_name());
        return name;
    }
}
