/*
 * Fragment form of the case detail screen. It inflates the same layout as the activity, looks up a
 * subset of its views and attaches an image adapter to the floor-plan list. It reads the case id
 * into a request map under "subject_id". After the views are set up, initView calls initData,
 * which calls refreshCases with the top direction.
 */
package com.lorlaren.decoration.pages.cases;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.base.common.widget.NoScrollListView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.CaseDetailImageAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

/**
 * 案例详情页
 */
public class CaseDetailFragment extends AppBaseFragment {

    private SwipyRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView labelView;
    private ImageView designerAvatar;
    private TextView designerNameView;
    private TextView designerJobsView;
    private NoScrollListView houseMapList;
    private GridView likeUsersGrid;

    private CaseDetailImageAdapter houseMapAdapter;

    private String subjectId;
    private Map<String, String> requestParams;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_case_detail;
    }

    @Override
    protected void initView(View view) {
        // readArguments is skipped when there are no arguments, which leaves subjectId and
        // requestParams null.
        if (getArguments() != null) {
            readArguments();
        }

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        titleView = (TextView) view.findViewById(R.id.tv_title);
        labelView = (TextView) view.findViewById(R.id.tv_lable);
        designerAvatar = (ImageView) view.findViewById(R.id.iv_designer);
        designerNameView = (TextView) view.findViewById(R.id.tv_designer_name);
        designerJobsView = (TextView) view.findViewById(R.id.tv_designer_jobs);
        houseMapList = (NoScrollListView) view.findViewById(R.id.list_view);
        likeUsersGrid = (GridView) view.findViewById(R.id.grid_like_users);

        houseMapAdapter = new CaseDetailImageAdapter(mContext);
        houseMapList.setAdapter(houseMapAdapter);

        // Called last, after every view and the adapter are in place.
        initData();
    }

    private void readArguments() {
        // The request key here is "subject_id", while the activity's detail request uses "id".
        subjectId = getArguments().getString("subjectId");
        requestParams = new HashMap<>();
        requestParams.put("subject_id", subjectId);
    }

    @Override
    protected void initData() {
        refreshCases(SwipyRefreshLayoutDirection.TOP);
    }

    private void refreshCases(SwipyRefreshLayoutDirection direction) {

    }

    @Override
    public String getPageId() {
        return null;
    }
}
