/*
 * House-type step. It lists the host's house_types in a grid under an area input. It writes the
 * picked type and the typed area into the host's shared choice object, then asks the host to
 * advance.
 */
package com.lorlaren.decoration.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.HouseStageAdapter;

public class AppGuideFragment3 extends AppBaseFragment {
    private GridView gridView;
    private HouseStageAdapter adapter;
    private EditText areaInput;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_guide3;
    }

    @Override
    protected void initView(View contentView) {
        // The field is read only when a grid item is tapped, so text typed after the tap is stored
        // only if another item is tapped. The text is kept as a raw string, not parsed.
        areaInput = (EditText) contentView.findViewById(R.id.et_area);
        gridView = (GridView) contentView.findViewById(R.id.list);
        adapter = new HouseStageAdapter(mContext);
        gridView.setAdapter(adapter);
        // Uses the host's guiList as loaded in its initView: either the stored copy or the
        // built-in default JSON.
        adapter.setItems(((AppGuideStepsPageActivity)getActivity()).getGuiList().getHouse_types());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap records house_type_id and the area typed above, then advances. There is no
                // separate confirm button on this step.
                adapter.setSelectedIndex(position);
                ((AppGuideStepsPageActivity) getActivity()).getUserChoice().setArea(areaInput.getText().toString());
                ((AppGuideStepsPageActivity) getActivity()).getUserChoice().setHouse_type_id(adapter.getItem(position).getId());
                ((AppGuideStepsPageActivity) getActivity()).goToNextStep();
            }
        });
    }
}
