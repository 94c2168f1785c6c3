/*
 * First step, shown only when the guide was opened with selectPos "2". It lists the host's
 * engineer_stage entries in a grid. One tap picks an entry, stores its id as the decoration
 * substage in the host's shared choice object and moves the pager on.
 */
package com.lorlaren.decoration.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.EngineerStageAdapter;

public class AppGuideFragment2 extends AppBaseFragment {
    private GridView gridView;
    private EngineerStageAdapter adapter;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_guide2;
    }

    @Override
    protected void initView(View contentView) {
        gridView = (GridView) contentView.findViewById(R.id.list);
        adapter = new EngineerStageAdapter(mContext);
        gridView.setAdapter(adapter);
        // Reads the list from the host activity, so this fragment works only inside
        // AppGuideStepsPageActivity; elsewhere the cast fails.
        adapter.setItems(((AppGuideStepsPageActivity)getActivity()).getGuiList().getEngineer_stage());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No confirm step: the tap both marks the item and advances, after the host's 500
                // ms delay.
                adapter.setSelectedIndex(position);
                ((AppGuideStepsPageActivity) getActivity()).getUserChoice().setDecoration_substage(adapter.getItem(position).getId());
                ((AppGuideStepsPageActivity) getActivity()).goToNextStep();
            }
        });
    }
}
