/*
 * Shows a paged list of encyclopedia items, filtered by a two-level category, fetched with
 * DecorationBiz.getBaikeList and shown through BaikeListAdapter. The intent extras fill two shared
 * maps: requestParams, the query, and analyEventMap, the analytics attributes. Later the category
 * popup, pull-to-refresh and load-more all change those same maps before loadPage sends them.
 * loadPage advances "page" on a bottom pull and resets it on a top pull; the subscriber then
 * appends or replaces items and steps the page back on failure. Analytics page sessions are ended
 * and restarted around filter changes, top refreshes and extra pages, so a session reports the
 * filter and page index it covered.
 */
package com.lorlaren.decoration.pages.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.lorlaren.decoration.bean.BaiKeItemBean;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.BaikeListAdapter;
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
 * 装修百科列表页
 */

public class DecorationBaikeListActivity extends BaseDecorationActivity {

    private BaikeListAdapter adapter;
    private SwipyRefreshLayout swipeContainer;
    private ListView listView;
    private TextView expandText;
    private LinkagePopwindow linkagePopwindow;
    /**
     * Query shared by every load, with keys "page", "category_one_id", "category_two_id" and
     * "page_size". It is created in readIntentExtras, so that method must run before any loadPage.
     */
    private HashMap<String, String> requestParams;
    private EmptyView emptyView;
    /**
     * Sent as category_one_id; filled from the "pid" extra and replaced later by the popup's left
     * selection.
     */
    private String pid;
    /**
     * Read from the "id" extra and sent as category_two_id; when empty, the first load starts
     * without consulting the popup.
     */
    private String subId;
    private String tabName;
    private LinearLayout expandLayout;
    private HeadView headView;
    private LinearLayout freeDesignApplyLayout;

    /**
     * Attributes passed to onPageEnd and to the filter event; kept in step with the current ids,
     * column name and page_index.
     */
    private AnalyEventMap analyEventMap = new AnalyEventMap();

    @Override
    public String getPageId() {
        return "page_baike_list";
    }

    /**
     * cid is stored under the "id" key and read back into subId, so passing "" makes the page load
     * directly instead of selecting a category first.
     */
    public static void launch(Context context,String pid,String cid,String tabName) {
        Intent intent = new Intent(context, DecorationBaikeListActivity.class);
        intent.putExtra("id", cid);
        intent.putExtra("pid", pid);
        intent.putExtra("tab_name", tabName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_classify);
        readIntentExtras();
        initViews();
        // The dialog is closed by the first load's onCompleted or onError.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
    }


    private void initViews() {
        initHeadView();
        listView = (ListView) findViewById(R.id.list_view);
        expandText = (TextView) findViewById(R.id.tv_expand);
        expandLayout = (LinearLayout) findViewById(R.id.ll_expand);
        freeDesignApplyLayout = (LinearLayout) findViewById(R.id.free_design_apply);

        freeDesignApplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyEventMap onEventMap = new AnalyEventMap();
                onEventMap.put("page_id", getPageId());
                AnalyzeAgent.getInstance().onCustomEvent("go_user_clue", getPageId(), onEventMap);

                NewFreeDesignApplyActivity.start(DecorationBaikeListActivity.this, Constants.APP_FREE_DESIGN_FROM_BAIKE, "");
            }
        });

        swipeContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_theme));
        swipeContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a top pull restarts the analytics session here; for a bottom pull, loadPage
                // does it after advancing the page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(),analyEventMap);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadPage(direction);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        adapter = new BaikeListAdapter(this);
        emptyView = new EmptyView(this);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The popup is built from column data read through SPUtilColumn; getValue runs when the
        // user picks a left and right entry.
        linkagePopwindow = new LinkagePopwindow(getApplicationContext(), SPUtilColumn.getBaiKeColumn(this), new LinkagePopwindow.onSelectItem() {
            @Override
            public void getValue(TypeList bean_left, TypeList bean_right) {
                expandText.setText(bean_left.getName() + "-" + bean_right.getName());
                // The title uses the right entry only when it has both an id and a name; otherwise
                // the left name is shown.
                if (!TextUtils.isEmpty(bean_right.getId()) && !TextUtils.isEmpty(bean_right.getName())) {
                    headView.setTitle(bean_right.getName());
                } else {
                    headView.setTitle(bean_left.getName());
                }
                linkagePopwindow.dismiss();
                // Both ids replace the previous filter; refreshList below then resets "page" to
                // "1" through loadPage.
                requestParams.put("category_one_id", bean_left.getId());
                requestParams.put("category_two_id", bean_right.getId());
                // The page session is ended before the map is updated, so it is reported with the
                // previous filter. A new session starts with the new ids and name.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(),analyEventMap);
                AnalyzeAgent.getInstance().onPageStart();
                analyEventMap.put("pid",bean_left.getId());
                analyEventMap.put("sub_id", bean_right.getId());
                analyEventMap.put("column_name", bean_right.getName());
                refreshList();
            }
        });

        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkagePopwindow.showAsDropDown(expandLayout);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Idle shows the apply button and touch scrolling hides it. A fling leaves the button
            // as it is.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        freeDesignApplyLayout.setVisibility(View.VISIBLE);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        freeDesignApplyLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        //初始发起页面请求
        headView.post(new Runnable() {
            @Override
            public void run() {
                expandText.setText(tabName+"-全部");
                headView.setTitle(tabName);
                // With no sub id from the intent, the unfiltered first page loads at once.
                // Otherwise the popup is asked to select pid and subId, and no request starts on
                // this line.
                if (TextUtils.isEmpty(subId)) {
                    loadPage(SwipyRefreshLayoutDirection.TOP);
                } else {
                    selectDefaultCategory();
                }
            }
        });

    }

    private void selectDefaultCategory() {
        // Delegates selection to LinkagePopwindow; this method sends no request itself.
        linkagePopwindow.setCurrentItem(pid,subId);
    }


    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("装修百科");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    /**
     * Logs a filter event with page_index forced to "1", then reloads from the first page. An
     * exception in the analytics call is caught, so the load still runs.
     */
    public void refreshList() {
        try {
            analyEventMap.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent("filter_baike_list", getPageId(), analyEventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadPage(SwipyRefreshLayoutDirection.TOP);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subId = bundle.getString("id");
            pid = bundle.getString("pid");
            tabName = bundle.getString("tab_name");
        }
        // Built even when there are no extras; the category ids are then null in the query.
        requestParams = new HashMap<String, String>();
        requestParams.put("page", "1");
        requestParams.put("category_one_id", pid);
        requestParams.put("category_two_id", subId);
        requestParams.put("page_size", Constants.PAGE_SIZE);

        analyEventMap.put("page_index", "1");
        analyEventMap.put("pid",pid);
        analyEventMap.put("sub_id",subId);
    }


    /**
     * BOTTOM means load the next page and append it; any other direction reloads page 1 and
     * replaces the list. The spinner is turned on here and off in onCompleted or onError.
     */
    private void loadPage(final SwipyRefreshLayoutDirection direction) {
        swipeContainer.setRefreshing(true);
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                // Example: "page" of "2" becomes "3". If the stored value can't be parsed, the
                // catch restarts at "1".
                int page = Integer.parseInt(requestParams.get("page")) + 1;
                requestParams.put("page", String.valueOf(page));
            } catch (Exception e) {
                requestParams.put("page", "1");
            }

            // The finished session is reported with the previous page index, and the new session
            // carries the page just requested.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            AnalyzeAgent.getInstance().onPageStart();
            analyEventMap.put("page_index", requestParams.get("page"));

        } else {
            // A top pull always restarts at page 1, even after several load-mores.
            requestParams.put("page", "1");
            analyEventMap.put("page_index", requestParams.get("page"));
        }

        DecorationBiz.getInstance(getApplicationContext()).getBaikeList(requestParams, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((BaseResponse) o);
            }

            @Override
            public void onCompleted() {
                // Closes both the initial dialog and the refresh spinner once the request stream
                // ends.
                ProgressDialogUtil.dismissLoadingDialog();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                swipeContainer.setRefreshing(false);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
                // Undoes the increment made before the request, so a failed load of page 3 leaves
                // "page" at "2" and the next bottom pull asks for page 3 again.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) - 1));
                }
            }

            // On success, bottom loads append the items and other loads replace them; then the
            // pull direction is set from how many items are held.
            public void handleResponse(BaseResponse<BaseListResponseData<BaiKeItemBean>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    List<BaiKeItemBean> list = response.getData().getList();
                    if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        adapter.appendItems(list);
                    } else {
                        adapter.setItems(list);
                    }
                    // When the adapter holds the server's total count, only top pulls remain,
                    // which stops further paging. For example, 20 held with total 20 gives TOP; 20
                    // held with total 45 gives BOTH.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        swipeContainer.setDirection(SwipyRefreshLayoutDirection.TOP);
                        adapter.setShowLastSpace(true);
                    } else {
                        swipeContainer.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // After a successful load the empty view is put in its no-data state,
                    // replacing any earlier fetch-error state.
                    emptyView.setNoDataError();
                } else {
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    // A server-side failure on a bottom load rolls "page" back in the same way
                    // onError does.
                    if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) - 1));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume opens a session that the matching onPause closes with the current
        // attributes.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),analyEventMap);
    }
}
