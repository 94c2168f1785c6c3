/*
 * Feeds an ExpandableListView with provinces as groups and each province's city list as children,
 * read straight from the list passed in. Group rows show an arrow whose direction comes from
 * asking the parent list whether the group is expanded. Every group and child row is inflated
 * fresh on each call instead of reusing convertView.
 */
package com.lorlaren.decoration.pages.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.Province;

import java.util.List;

public class ProvinceCityAdapter extends BaseExpandableListAdapter {

    private final Activity        activity;
    private final LayoutInflater  inflater;
    private final List<Province> provinces;

    public ProvinceCityAdapter(Activity activity, List<Province> provinceList) {
        this.activity = activity;
        this.provinces = provinceList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires every province to have a non-null city list; a null one throws here.
        return provinces.get(groupPosition).getCity_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCity_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions; with hasStableIds true the list treats a position as the same
        // group across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child position alone, so the first city of every province has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Province province = provinces.get(groupPosition);
        // The passed convertView is discarded and a new row is inflated each call.
        convertView = inflater.inflate(R.layout.list_item_4_province, null);
        ImageView indicator = (ImageView)convertView.findViewById(R.id.custom_indicator);
        TextView provinceView = (TextView)convertView.findViewById(R.id.tv_province);
        provinceView.setText(province.getProvince_name());

        // Casting parent requires this adapter to be attached to an ExpandableListView; the arrow
        // points down when the group is expanded and right when collapsed.
        if (((ExpandableListView)parent).isGroupExpanded(groupPosition)) { // 当前是展开的
            indicator.setImageResource(R.mipmap.arrow_down);
        } else {
            indicator.setImageResource(R.mipmap.arrow_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        City city = provinces.get(groupPosition).getCity_list().get(childPosition);
        convertView = inflater.inflate(R.layout.list_item_4_city, null);
        TextView cityView = (TextView)convertView.findViewById(R.id.tv_city);
        cityView.setText(city.getCity_name());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every city row is selectable, so child clicks are delivered.
        return true;
    }

}
