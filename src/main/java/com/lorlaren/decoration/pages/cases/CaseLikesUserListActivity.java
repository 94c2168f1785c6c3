/*
 * Lists the users who favourited one subject, whose id arrives as the "subjectId" extra that start
 * puts in the intent. The params map holds the paging request and is shared by loadData and its
 * subscriber. A pull-down or the first load asks for page 1 and replaces the list. A pull-up asks
 * for the next page and appends it, and a failed pull-up steps the page number back. Analytics
 * page sessions open in onResume and close in onPause, and each new page load closes one session
 * and opens another. analyEventMap carries page_index and the subject id to each page end.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.LikeUserBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.LikeUserListAdapter;
import com.lorlaren.decoration.utils.Constants;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

public class CaseLikesUserListActivity extends BaseDecorationActivity {

    private String subjectId;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * This is the request map reused across loads. The "page" value is kept as a decimal string
     * and changed in place by loadData and its error handler.
     */
    private HashMap<String, String> params;
    private HeadView headView;
    private LikeUserListAdapter adapter;
    private EmptyView emptyView;

    @Override
    public String getPageId() {
        return "page_case_users_list";
    }

    /**
     * analytics values that are sent with every onPageEnd call. page_index is updated per load and
     * id is set in onPause.
     */
    private AnalyEventMap analyEventMap = new AnalyEventMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_users_list);
        // initParams and initViews must run before loadData, because loadData reads params and
        // drives refreshLayout and the adapter.
        initParams();
        initViews();
        loadData(SwipyRefreshLayoutDirection.TOP);
    }

    private void initViews() {
        initHeadView();
        listView = (ListView) findViewById(R.id.list_view);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(CaseLikesUserListActivity.this, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down closes the current analytics page session and starts a new one before
                // the reload. For a pull-up, loadData does both itself.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadData(direction);
            }
        });
        // Item clicks are caught but do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter = new LikeUserListAdapter(this);
        emptyView = new EmptyView(this);
        // The adapter is given the empty view, whose state loadData's subscriber switches between
        // fetch error and no data.
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("收藏的人");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, subjectId stays null and is still stored under subject_id.
        if (bundle != null) {
            subjectId = bundle.getString("subjectId");
        }
        params = new HashMap<>();
        params.put("page", "1");
        params.put("page_size", Constants.PAGE_SIZE);
        params.put("subject_id", subjectId);
        params.put("page_size", Constants.PAGE_SIZE);
    }

    private void loadData(final SwipyRefreshLayoutDirection direction) {
        // The spinner is turned on for every load. Both onCompleted and onError turn it off again.
        refreshLayout.setRefreshing(true);
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                // The next page number comes from the current value. For example, "2" becomes "3".
                int page = Integer.parseInt(params.get("page")) + 1;
                params.put("page", String.valueOf(page));
            } catch (Exception e) {
                // A missing or unparsable page value restarts paging at "1".
                params.put("page", "1");
            }
            // Analytics for the page just shown are flushed, and a new page started, before
            // page_index moves on to the new number.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            AnalyzeAgent.getInstance().onPageStart();
            analyEventMap.put("page_index", params.get("page"));
        } else {
            // Any direction other than BOTTOM restarts at page 1. The response then replaces the
            // list instead of appending to it.
            params.put("page", "1");
            analyEventMap.put("page_index", params.get("page"));
        }
        // The raw Subscriber gets the response as an Object, and onNext casts it to the expected
        // list response type.
        DecorationBiz.getInstance(getApplicationContext()).getFavoriteUserlist(params, new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                refreshLayout.setRefreshing(false);
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // The failed page is asked for again on the next pull-up.
                    params.put("page", String.valueOf(Integer.parseInt(params.get("page")) - 1));
                }
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(Object o) {
                // This is an unchecked cast. A response of any other type would fail here at run
                // time.
                handleResponse((BaseResponse<BaseListResponseData<LikeUserBean>>) o);
            }

            public void handleResponse(BaseResponse<BaseListResponseData<LikeUserBean>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    List<LikeUserBean> list = response.getData().getList();
                    // Page-1 loads replace the adapter contents, and pull-up loads add to them.
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        adapter.setItems(list);
                    } else {
                        adapter.appendItems(list);
                    }
                    // The check is for exact equality. For example, with a total of 25 and 25
                    // items held, only pull-down stays enabled. With 20 of 25 held, both
                    // directions are allowed so the next page can be pulled up.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // After a successful load the empty view is set to its no-data state, so an
                    // empty list shows that state and not a fetch error.
                    emptyView.setNoDataError();
                } else {
                    emptyView.setFetchError();
                    // A non-success code shows the server's description as a toast and puts the
                    // empty view in its error state.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    /**
     * Puts subject_id under the "subjectId" key, which initParams reads back.
     */
    public static void start(Context context, String subject_id) {
        Intent intent = new Intent(context, CaseLikesUserListActivity.class);
        intent.putExtra("subjectId", subject_id);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new analytics page session opens each time the activity resumes.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The subject id is added to the event map just before the page end, so it goes with the
        // session that onPause closes.
        analyEventMap.put("id", subjectId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
    }
}
