/*
 * Shows a paged list of guide items fetched through DecorationBiz, with pull-down reload, pull-up
 * paging and an optional two-level column filter in a popup. onCreate runs readExtras before
 * initViews, because initViews both builds the views and starts the first load, and both use the
 * fields and the request map that readExtras fills. loadData rewrites the "page" entry of params,
 * and its response handler either replaces or appends adapter rows. The analytics map analyEvent
 * is shared with onResume and onPause; a pull-down, a pull-up load or a filter change each closes
 * the current page record and opens a new one. start builds the intent whose extras readExtras
 * reads back.
 */
package com.lorlaren.decoration.pages.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.GuidesItemBean;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.GuideListAdapter;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;
import com.lorlaren.decoration.view.LinkageTab.LinkagePopwindow;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * 装修攻略列表页
 */
public class DecorationGuidesListActivity extends BaseDecorationActivity {

    private HeadView headView;
    private TextView expandText;
    private LinearLayout expandLayout;
    private SwipyRefreshLayout swipeRefresh;
    private ListView listView;
    private GuideListAdapter adapter;
    /**
     * Request parameters sent with every list call; "page" holds the page number as a string, and
     * loadData and its callbacks advance it or roll it back.
     */
    private HashMap<String, String> params;
    private String columnId;
    private String parentId;
    private LinkagePopwindow linkagePopwindow;
    private EmptyView emptyView;
    private List<TypeList> typeList;
    private LinearLayout freeDesignApply;
    private String title;
    /**
     * Analytics parameters passed with every onPageEnd and custom event; its column_id and
     * page_index entries are kept in step with params.
     */
    private AnalyEventMap analyEvent = new AnalyEventMap();

    @Override
    public String getPageId() {
        return "page_decorate_guide_list";
    }

    /**
     * Boxed flag set from the "show_tab" extra; it stays false when the intent has no extras, and
     * it decides whether the column filter bar is visible.
     */
    private Boolean showTab = false;
    private String tabName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_guides_list);

        // readExtras must come first: the header title, the filter bar visibility and the first
        // request all read the fields it sets.
        readExtras();
        initViews();

        // initViews has already started the first request, and that request's onCompleted or
        // onError dismisses this dialog.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
    }

    private void initViews() {
        initHeadView();

        listView = (ListView) findViewById(R.id.list_view);

        expandText = (TextView) findViewById(R.id.tv_expand);
        expandLayout = (LinearLayout) findViewById(R.id.ll_expand);

        freeDesignApply = (LinearLayout) findViewById(R.id.free_design_apply);
        freeDesignApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyEventMap analyEventMap = new AnalyEventMap();
                analyEventMap.put("page_id", getPageId());
                AnalyzeAgent.getInstance().onCustomEvent("go_user_clue", getPageId(), analyEventMap);
                NewFreeDesignApplyActivity.start(DecorationGuidesListActivity.this, Constants.APP_FREE_DESIGN_FROM_GUIDES, "");
            }
        });

        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_theme));
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down closes the current analytics page record and opens a new one before
                // reloading page 1.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
                    AnalyzeAgent.getInstance().onPageStart();
                }

                // For BOTTOM, loadData advances the page; any other direction resets it to "1" and
                // replaces the rows.
                loadData(direction);
            }
        });

        adapter = new GuideListAdapter(this);
        emptyView = new EmptyView(DecorationGuidesListActivity.this);
        adapter.setEmptyView(emptyView);

        listView.setAdapter(adapter);


        // Column tree read from preferences; it may be null or empty, and the posted runnable
        // below checks this before selecting anything.
        typeList = SPUtilColumn.getGuiColumn(DecorationGuidesListActivity.this);

        linkagePopwindow = new LinkagePopwindow(getApplicationContext(), typeList, new LinkagePopwindow.onSelectItem() {
            @Override
            public void getValue(TypeList group, TypeList item) {
                // Label joins the two levels, e.g. group "Kitchen" and item "Cabinets" give
                // "Kitchen-Cabinets".
                expandText.setText(group.getName() + "-" + item.getName());
                linkagePopwindow.dismiss();
                columnId = item.getId();
                // params must hold the new column before refreshFilter reloads, and loadData(TOP)
                // resets the page to 1.
                params.put("column_id", columnId);
                // The closing record still carries the previous column, because analyEvent is
                // updated only after the new record opens.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
                AnalyzeAgent.getInstance().onPageStart();

                analyEvent.put("column_id", item.getId());
                analyEvent.put("column_name", item.getName());

                refreshFilter();


            }
        });

        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkagePopwindow.showAsDropDown(expandLayout);
            }
        });

        if (showTab) {
            expandLayout.setVisibility(View.VISIBLE);
        } else {
            expandLayout.setVisibility(View.GONE);
        }


        // Hides the apply button while the user drags the list and shows it again once scrolling
        // stops; the fling state leaves it as it is.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                switch (state) {
                    case SCROLL_STATE_IDLE:
                        freeDesignApply.setVisibility(View.VISIBLE);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        freeDesignApply.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // The first load uses TOP, so it requests page 1 and replaces the adapter contents.
        loadData(SwipyRefreshLayoutDirection.TOP);
        // Deferred with post, so it runs after initViews returns. Without a column id the first
        // group and its first item are selected; otherwise the popup is set from the pid and id
        // extras.
        headView.post(new Runnable() {
            @Override
            public void run() {
                expandText.setText(tabName);

                if (null == typeList || typeList.size() <= 0) {
                    return;
                }

                if (TextUtils.isEmpty(columnId)) {
                    linkagePopwindow.setCurrentItem(0, 0);
                } else {
                    restoreSelection();
                }
            }
        });
    }

    /**
     * Selects the popup entry that matches the parentId and columnId read from the extras.
     */
    private void restoreSelection() {
        linkagePopwindow.setCurrentItem(parentId, columnId);
    }

    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle(title);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Logs a filter event with page_index reset to "1", then reloads from page 1; the try/catch
     * keeps a failure in analytics from blocking the reload.
     */
    public void refreshFilter() {
        try {
            analyEvent.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent("filter_guide_list", getPageId(), analyEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadData(SwipyRefreshLayoutDirection.TOP);
    }


    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            columnId = extras.getString("id");
            parentId = extras.getString("pid");
            showTab = extras.getBoolean("show_tab");
            title = extras.getString("title");
            tabName = extras.getString("tabName");
        }

        // The map is built even when there are no extras, in which case column_id is sent as null.
        params = new HashMap<>();
        params.put("page", "1");
        params.put("column_id", columnId);
        params.put("page_size", Constants.PAGE_SIZE);

        analyEvent.put("page_index", "1");
        analyEvent.put("column_id", columnId);
    }


    /**
     * Starts the spinner and sets the page: BOTTOM moves "2" to "3", and any other direction sets
     * "1". It then requests the list with params.
     */
    private void loadData(final SwipyRefreshLayoutDirection direction) {
        swipeRefresh.setRefreshing(true);
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                // A "page" value that is not a number makes parseInt throw, and the catch restarts
                // paging at "1".
                int page = Integer.parseInt(params.get("page")) + 1;

                params.put("page", String.valueOf(page));
            } catch (Exception e) {
                params.put("page", "1");
            }
            // Each pull-up ends the previous page's analytics record and starts one for the new
            // page_index.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
            AnalyzeAgent.getInstance().onPageStart();

            analyEvent.put("page_index", params.get("page"));
        } else {
            params.put("page", "1");
            analyEvent.put("page_index", params.get("page"));
        }
        DecorationBiz.getInstance(getApplicationContext()).getStoryList(params, new Subscriber() {
            @Override
            public void onNext(Object response) {
                // The Subscriber is raw, so the response arrives as Object and is cast to the
                // expected list response type.
                handleResponse((BaseResponse<BaseListResponseData<GuidesItemBean>>) response);
            }

            @Override
            public void onCompleted() {
                // Both onCompleted and onError stop the loading dialog and the spinner.
                ProgressDialogUtil.dismissLoadingDialog();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                swipeRefresh.setRefreshing(false);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // A failed pull-up undoes the increment, e.g. "3" goes back to "2", so the
                    // next pull asks for the same page again.
                    params.put("page", String.valueOf(Integer.parseInt(params.get("page")) - 1));
                }
            }

            public void handleResponse(BaseResponse<BaseListResponseData<GuidesItemBean>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    List<GuidesItemBean> items = response.getData().getList();
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        adapter.setItems(items);
                    } else {
                        adapter.appendItems(items);
                    }

                    // Pull-up is turned off once the adapter holds exactly as many rows as the
                    // server total, e.g. 20 rows with a total of 20 leaves only TOP. Any other
                    // count keeps both directions enabled.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
                        adapter.setShowDivider(true);
                    } else {
                        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // On success the empty view is set to its no-data state, replacing any earlier
                    // fetch-error state.
                    emptyView.setNoDataError();
                } else {
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        // Same rollback as in onError, applied when the server answers with a code
                        // other than the success code.
                        params.put("page", String.valueOf(Integer.parseInt(params.get("page")) - 1));
                    }
                }
            }
        });
    }

    /**
     * The extra keys here must match the ones readExtras reads.
     */
    public static void start(Context context, String title, String id, String pid, boolean showTab, String tabName) {
        Intent intent = new Intent(context, DecorationGuidesListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("pid", pid);
        intent.putExtra("show_tab", showTab);
        intent.putExtra("title", title);
        intent.putExtra("tabName", tabName);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics page record that onPause closes with the current analyEvent.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
    }
}
