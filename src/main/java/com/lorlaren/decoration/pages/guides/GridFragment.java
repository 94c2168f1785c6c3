/*
 * Shows a grid of guide sub-icons from the "data" parcelable list in the fragment arguments, and
 * opens the guide list for the tapped icon. Without arguments the grid stays empty and has no
 * click handler.
 */
package com.lorlaren.decoration.pages.guides;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raltetor.base.common.pages.BaseFragment;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.pages.adapter.GuideSubIconAdapter;

import java.util.List;

/**
 * 用于控制图片显示
 */

public class GridFragment extends BaseFragment {

    GridView gridView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_fun_img;
    }

    @Override
    protected void initView(final View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
        Bundle argument = getArguments();
        if (argument != null) {
            final List<GuidesSubIconBean> items = argument.getParcelableArrayList("data");
            final GuideSubIconAdapter adapter = new GuideSubIconAdapter(mContext, items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Opens the list with the filter bar shown, the tapped icon's id and pid as
                    // the preset column, and an empty tab name.
                    DecorationGuidesListActivity.start(mContext, "装修攻略", items.get(i).getId(), items.get(i).getPid(), true, "");
                }
            });
        }
    }
}
