/*
 * Style step, and always the last page of the steps pager. Tapping a style only records its id.
 * The submit label stays disabled until the first tap. Submit hands control to the host's
 * goToNextStep, which, from the last page, marks the guide finished and exits.
 */
package com.lorlaren.decoration.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.HouseStageAdapter;

public class AppGuideFragment4 extends AppBaseFragment {
    private GridView gridView;
    private HouseStageAdapter adapter;
    private TextView submitView;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_guide4;
    }

    @Override
    protected void initView(View contentView) {
        submitView = (TextView) contentView.findViewById(R.id.tv_submit);
        gridView = (GridView) contentView.findViewById(R.id.list);
        adapter= new HouseStageAdapter(mContext);
        gridView.setAdapter(adapter);
        // Styles reuse HouseStageAdapter, the same adapter the house-type step uses.
        adapter.setItems(((AppGuideStepsPageActivity)getActivity()).getGuiList().getStyles());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every tap, so the choice can change until submit is pressed; the last
                // tapped id is the one stored.
                submitView.setEnabled(true);
                submitView.setBackgroundResource(R.drawable.shape_bg_gui_button);
                adapter.setSelectedIndex(position);
                ((AppGuideStepsPageActivity) getActivity()).getUserChoice().setStyle_id(adapter.getItem(position).getId());
            }
        });
        // Set before any tap can happen, so submit cannot be pressed while no style is chosen.
        submitView.setEnabled(false);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppGuideStepsPageActivity) getActivity()).goToNextStep();
            }
        });
    }
}
