/*
 * Builds the guides landing page from three parts: a paged icon grid from locally stored guide
 * icons, a grid of encyclopedia columns, and a news list fetched with getStoryIndex. The icons are
 * cut into pages of 8, each shown by a GridFragment in a ViewPager with a CircleIndicator, and the
 * pager height is set from the first page's row count. Section clicks route to
 * DecorationGuidesListActivity or DecorationBaikeIndexActivity, and a column cell opens
 * DecorationBaikeListActivity with the column id as pid and an empty sub id. The fetched columns
 * are flattened into one list, and the first news item of each column carries that column's header
 * data.
 */
package com.lorlaren.decoration.pages.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.NoScrollGridView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeColumnBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.ColumnIndex;
import com.lorlaren.decoration.bean.ColumnIndexNews;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.BaikeColumnAdapter;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.adapter.GuideNewsAdapter;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.DataUtils;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import rx.Subscriber;

/**
 * 装修攻略标题页
 */

public class DecorationGuidesIndexActivity extends BaseDecorationActivity implements View.OnClickListener {

    /**
     * Bound to the same R.id.head_view as titleHeadView, which initTitle has already configured.
     */
    private HeadView headView;
    private LinearLayout guidesLayout;
    private LinearLayout betterLayout;
    private LinearLayout newsLayout;
    private ImageView imageView;
    private LinearLayout baikeLayout;
    private RelativeLayout guidesContainer;
    private TextView guidesText;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private NoScrollListView columnList;
    /**
     * Feeds the news list built in loadStoryIndex, despite the grid_column id of its view.
     */
    private GuideNewsAdapter columnAdapter;
    private BaikeColumnAdapter baikeAdapter;
    private NoScrollGridView baikeGrid;
    private RelativeLayout baikeContainer;
    private HeadView titleHeadView;


    @Override
    public String getPageId() {
        return "page_decorate_guide_index";
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DecorationGuidesIndexActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_guides);
        initViews();
    }

    private void initViews() {
        initTitle();
        headView = (HeadView) findViewById(R.id.head_view);
        guidesLayout = (LinearLayout) findViewById(R.id.ll_guides);
        betterLayout = (LinearLayout) findViewById(R.id.ll_better);
        newsLayout = (LinearLayout) findViewById(R.id.ll_news);
        imageView = (ImageView) findViewById(R.id.imageView);
        baikeLayout = (LinearLayout) findViewById(R.id.ll_baike);
        guidesContainer = (RelativeLayout) findViewById(R.id.rl_guides);
        guidesText = (TextView) findViewById(R.id.tv_guides);
        viewPager = (ViewPager) findViewById(R.id.gui_view_pager);
        indicator = (CircleIndicator) findViewById(R.id.gui_indicator);
        columnList = (NoScrollListView) findViewById(R.id.grid_column);
        baikeContainer = (RelativeLayout) findViewById(R.id.rl_baike);
        baikeGrid = (NoScrollGridView) findViewById(R.id.grid_baike);

        columnAdapter = new GuideNewsAdapter(this);
        columnList.setAdapter(columnAdapter);
        baikeAdapter = new BaikeColumnAdapter(this);
        baikeGrid.setAdapter(baikeAdapter);


        guidesLayout.setOnClickListener(this);
        betterLayout.setOnClickListener(this);
        baikeLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        baikeContainer.setOnClickListener(this);
        guidesContainer.setOnClickListener(this);

        // The request starts before the local content is built; the dialog shown below is closed
        // by this request's onCompleted or onError.
        loadStoryIndex();
        initContent();
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);

    }


    // 栏目

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The guides row and the guides container open the same list.
            case R.id.ll_guides:
            case R.id.rl_guides:
                DecorationGuidesListActivity.start(this, "装修攻略", "", "", true, "装修攻略");
                break;
            case R.id.ll_better:
                DecorationGuidesListActivity.start(this, "家居优品", "85", "", false, "");
                break;
            case R.id.ll_news:
                DecorationGuidesListActivity.start(this, "家居资讯", "43", "", false, "");
                break;
            // Both encyclopedia views open the same index page.
            case R.id.ll_baike:
                DecorationBaikeIndexActivity.start(this);
                break;
            case R.id.rl_baike:
                DecorationBaikeIndexActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void initContent() {
        List<GuidesSubIconBean> guiIcon = SPUtilColumn.getGuiIcon(this);
        List<List<GuidesSubIconBean>> beans = new ArrayList<List<GuidesSubIconBean>>();

        // Cuts the icons into pages of up to 8, so 13 icons give pages of 8 and 5. With no icons
        // there are no pages, and the height is left as laid out.
        List<List<GuidesSubIconBean>> split = DataUtils.split(guiIcon, 8);
        if (split.size() > 0) {
            // Rows at 4 icons per row are rounded up: 8 icons give 2 rows, 5 give 2 and 3 give 1,
            // each row being 65dp converted to pixels.
            int size = split.get(0).size();
            int row = size / 4;
            if (size % 4 != 0) {
                row ++;
            }
            // The cast requires the pager's parent to be a LinearLayout; any other parent throws
            // ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = row * DensityUtil.dp2px(this,65);
            viewPager.setLayoutParams(params);
        }

        List<Fragment> list = new ArrayList<Fragment>();
        for (int i = 0; i < split.size(); i++) {
            GridFragment gridFragment = new GridFragment();
            Bundle data = new Bundle();
            // Each fragment receives its slice under "data". The cast throws unless split returns
            // ArrayList instances.
            data.putParcelableArrayList("data",(ArrayList<GuidesSubIconBean>) split.get(i));
            gridFragment.setArguments(data);
            list.add(gridFragment);
        }

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(fragmentListAdapter);
        indicator.setViewPager(viewPager);
        // Kept final so the click listener can look up the same list the adapter shows, indexed by
        // position.
        final List<BaikeColumnBean> baikeIcons = SPUtilColumn.getBaiKeIcon(this);
        baikeAdapter.setItems(baikeIcons);
        baikeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty sub id makes the list page load straight away, filtered only by the
                // column id.
                DecorationBaikeListActivity.launch(DecorationGuidesIndexActivity.this,
                        baikeIcons.get(position).getId(), "",
                        baikeIcons.get(position).getName());
            }
        });
    }

    private void initTitle() {
        titleHeadView = (HeadView) findViewById(R.id.head_view);
        titleHeadView.setBackgroundResource(R.color.color_theme);
        titleHeadView.setTitle("装修攻略");
        titleHeadView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    private void loadStoryIndex() {
        // The index request is sent with no parameters.
        HashMap<String, String> map = new HashMap<>();
        DecorationBiz.getInstance(getApplicationContext()).getStoryIndex(map, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((BaseResponse) o);
            }

            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
            }

            public void handleResponse(BaseResponse<List<ColumnIndex>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    List<ColumnIndex> data = response.getData();
                    List<ColumnIndexNews> newsList = new ArrayList<ColumnIndexNews>();
                    // Flattens each column's news into one list. For a column with 3 news, all 3
                    // are added, and only the first is marked as a header and given the column's
                    // title, id and sub id; a column with no news adds nothing.
                    for (ColumnIndex column : data) {
                        for (int j = 0; j < column.getNewlist().size(); j++) {
                            if (j == 0) {
                                column.getNewlist().get(j).setShowHeader(true);
                                column.getNewlist().get(j).setParentTitle(column.getColumns());
                                column.getNewlist().get(j).setPid(column.getId());
                                column.getNewlist().get(j).setSub_id(column.getSub_id());
                            }

                            newsList.add(column.getNewlist().get(j));
                        }
                    }

                    // Replaces the adapter's items with the flattened list only on success; on
                    // failure the server description is shown as a toast.
                    columnAdapter.setItems(newsList);
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });

    }



    @Override
    protected void onPause() {
        super.onPause();
        // The session is closed with no extra attributes, unlike the list page.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }
}
