/*
 * Lists a company's stores page by page in a pull-to-refresh list: a pull from the top reloads
 * page 1 and a pull from the bottom appends the next page. Every load shares requestParams, which
 * holds the company id, page size and page. loadStores changes the page before each request, and
 * its subscriber either puts the stores into the adapter and decides whether bottom pull stays on,
 * or restores the page. While the page is visible it posts CanDragEvent with the list's attach
 * state from AttachUtil on scrolls and on becoming visible, and a tapped row opens
 * CompanyShopLocationActivity for that store.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.Store;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.StoreAdapter;
import com.lorlaren.decoration.utils.Constants;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;
import rx.Subscriber;

public class CompanyShopFragment extends AppBaseFragment {

    private ListView listView;
    private StoreAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Built in initParams and changed in place by loadStores and revertPage; between loads, "page"
     * is the last page whose stores are shown, kept as a decimal string.
     */
    private HashMap<String, String> requestParams;
    /**
     * Null when the arguments carry no "company_id"; the request then goes without that key and
     * the location page receives null.
     */
    private String companyId;
    private EmptyView emptyView;

    @Override
    public String getPageId() {
        return "page_company_detail_shop";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // Posting here as well as in onScroll tells listeners the attach state as soon as the
            // page becomes visible, before any scroll happens.
            EventBus.getDefault().post(new CanDragEvent(AttachUtil.isAdapterViewAttach(listView)));
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_shop;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initParams runs before initData so the first load finds requestParams built.
        initParams();
        initData();
    }

    private void initParams() {
        requestParams = new HashMap<>();
        // A missing or null "company_id" argument leaves the key out of requestParams.
        if (getArguments() != null && getArguments().get("company_id") != null) {
            companyId = getArguments().getString("company_id");
            requestParams.put("company_id", companyId);
        }

        requestParams.put("page_size", Constants.PAGE_SIZE);    // 每页显示的行数
        requestParams.put("page", "1");         // 需要获取第几页
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_shops);

        adapter = new StoreAdapter(mContext.getApplicationContext());
        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 发送列表的吸附状态
                if (isVisibleToUser()) {
                    // Only the visible page posts, so scrolling a hidden page's list sends
                    // nothing.
                    EventBus.getDefault().post(new CanDragEvent(AttachUtil.isAdapterViewAttach(view)));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's store is handed on, so the location page first shows only that store's
                // marker.
                CompanyShopLocationActivity.start(getActivity(), companyId, adapter.getItem(position));
            }
        });

        // 初始化下拉刷新控件
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // direction is the edge the user pulled: TOP reloads page 1, and BOTTOM, enabled
                // only while more stores remain, loads the next page.
                loadStores(direction);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load uses TOP, so it asks for page 1 and replaces any adapter items.
        loadStores(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadStores(final SwipyRefreshLayoutDirection direction) {
        // A user pull has already turned the spinner on; the first load from initData has not, so
        // it is turned on here.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // 下拉刷新传参如下
        final String shownPage = requestParams.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
        } else {
            // The page is advanced before the request is sent, for example "1" becomes "2".
            // revertPage undoes this, as it undoes a TOP reset, if the load fails.
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
        }
        DecorationBiz.getInstance(mContext).getCompanyStoreList(requestParams, new Subscriber() {

            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // A network failure stops the spinner, restores the page and switches the empty
                // view to its fetch-error state before the toast.
                refreshLayout.setRefreshing(false);
                revertPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object baseResponse) {
                // The raw Subscriber receives Object, so the response is cast unchecked to the
                // list response type.
                handleResponse((BaseResponse<BaseListResponseData<Store>>) baseResponse);
            }

            public void handleResponse(BaseResponse<BaseListResponseData<Store>> baseResponse) {
                // A non-success code is handled like a network failure, except that the toast
                // shows the server's description.
                if (Constants.RESPONE_SUCCESS.equals(baseResponse.getCode())) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        adapter.setItems(baseResponse.getData().getList());
                    } else {
                        adapter.appendItems(baseResponse.getData().getList());
                    }
                    // Once the adapter holds as many stores as the server's total, bottom pull is
                    // turned off. For example, with a total of 25, 20 loaded stores leave BOTH on,
                    // and after the last 5 are appended the count of 25 sets TOP only.
                    if (adapter.getDataSize() == baseResponse.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }//是否还有下一页, 开启底部刷新
                    // Each success sets the empty view to its no-data state, so an empty result
                    // shows that state and not a leftover fetch error.
                    emptyView.setNoDataError();        // 设置view状态
                } else {
                    revertPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                }
            }
        });
    }

    /**
     * Puts back the page of the stores shown after a failed load. A failed page 3 sets "2", so the
     * next pull-up asks for page 3 again. A failed TOP load after two pages sets "2" again.
     */
    private void revertPage(String shownPage) {
        requestParams.put("page", shownPage); //发生错误恢复页码
    }
}
