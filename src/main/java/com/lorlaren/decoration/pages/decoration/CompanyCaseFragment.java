/*
 * Lists one company's decoration cases from DecorationBiz.getSubjectList, reading company_id from
 * the fragment arguments. requestParams holds the query and the current page: a pull-down reloads
 * page 1 and replaces the list, a pull-up asks for the next page and appends it, and a failed load
 * puts the previous page back. While the tab is visible it posts a CanDragEvent built by
 * AttachUtil.isAdapterViewAttach, both when the tab appears and on every scroll. onViewCreated
 * seeds the query and starts the first load, which needs the swipeRefreshLayout set by initView.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import github.chenupt.dragtoplayout.AttachUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class CompanyCaseFragment extends AppBaseFragment {

    private ListView listView;
    private DecorationCaseAdapter caseAdapter;
    private SwipyRefreshLayout swipeRefreshLayout;

    private HashMap<String, String> requestParams;
    /**
     * Set only when the arguments carry company_id; otherwise requests go out without it.
     */
    private String companyId;
    /**
     * Handed to the adapter in initView; this class sets its state but never its visibility.
     */
    private EmptyView emptyView;

    @Override
    public String getPageId() {
        return "page_company_detail_case";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // Sends the list's current attach state as soon as the tab shows, before any scroll
            // happens.
            EventBus.getDefault().post(
                    new CanDragEvent(AttachUtil.isAdapterViewAttach(listView)));
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // Page end is reported with null parameters because this fragment keeps no analytics
            // map.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(),null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_case;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initData calls loadCases, which reads the page from requestParams.
        initRequestParams();
        initData();
    }

    private void initRequestParams() {
        requestParams = new HashMap<>();
        // get checks that the key is present at all before it is read as a string.
        if (getArguments() != null && getArguments().get("company_id") != null) {
            companyId = getArguments().getString("company_id");
            requestParams.put("company_id", companyId);
        }
        requestParams.put("page_size", Constants.PAGE_SIZE);
        requestParams.put("page", "1");
    }

    @Override
    protected void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv_cases);
        caseAdapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(mContext);
        caseAdapter.setEmptyView(emptyView);
        listView.setAdapter(caseAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Built on every scroll callback while the tab is shown, so it follows the list
                // position continuously.
                if (isVisibleToUser()) {
                    EventBus.getDefault().post(
                            new CanDragEvent(AttachUtil.isAdapterViewAttach(view)));
                }
            }
        });

        caseAdapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (view.getId() == R.id.iv_cover) {
                    // In edit mode a cover tap toggles selection by case id instead of opening the
                    // detail page.
                    if (caseAdapter.isEditMode()) {
                        caseAdapter.toggleSelected(caseAdapter.getItem(pos).getId());
                    } else {
                        CaseDetailActivity2.start(getActivity(), caseAdapter.getItem(pos).getId(), caseAdapter.getItem(pos).getIs_recommended(), caseAdapter.getItem(pos).getRecommend_algorithm());
                    }
                } else if (view.getId() == R.id.iv_designer) {
                    // Opens the designer only when the case has a designer with a non-empty id;
                    // otherwise the tap is ignored.
                    if (caseAdapter.getItem(pos).designer != null && !TextUtils.isEmpty(caseAdapter.getItem(pos).designer.getId())) {
                        DesignerDetailActivity.start(getActivity(), caseAdapter.getItem(pos).designer.getId());
                    }
                } else if (view.getId() == R.id.iv_user_fav) {
                    // Favouriting needs a logged-in user; otherwise only the login screen opens.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operateCaseFav(mContext, view, caseAdapter, pos, getPageId());
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The direction of the gesture decides in loadCases whether to reload or to fetch
                // the next page.
                loadCases(direction);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load is page 1; it is called from onViewCreated after initRequestParams.
        loadCases(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadCases(final SwipyRefreshLayoutDirection direction) {
        // A pull gesture already shows the spinner, so it is turned on here only for loads started
        // in code.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // TOP restarts at page 1. Any other direction steps forward, for example "2" to "3".
        // rollbackPage puts back the page of the cases shown if the load fails.
        final String shownPage = requestParams.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
        } else {
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
        }
        DecorationBiz.getInstance(mContext).getSubjectList(requestParams,
                new Subscriber() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Puts the page back so the next pull-up asks for the same page again.
                        rollbackPage(shownPage);
                        emptyView.setFetchError();
                        ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
                    }

                    @Override
                    public void onNext(Object responseData) {
                        handleResponse((BaseResponse) responseData);
                    }


                    public void handleResponse(BaseResponse<CaseBaseAttrsList<DecorationCase>> responseData) {
                        if (Constants.RESPONE_SUCCESS.equals(responseData.getCode())) {
                            if (direction == SwipyRefreshLayoutDirection.TOP) {
                                // Page 1 replaces the adapter's items, and later pages are
                                // appended to them.
                                caseAdapter.setItems(responseData.getData().getList());
                            } else {
                                caseAdapter.appendItems(responseData.getData().getList());
                            }

                            // When the adapter holds as many cases as the server total, for
                            // example 40 of 40, only pull-down remains; otherwise pull-up can
                            // fetch more.
                            if (caseAdapter.getDataSize() == responseData.getData().getTotal()) {
                                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                            // Set after every success, so an empty result reads as no data and not
                            // as a fetch error.
                            emptyView.setNoDataError();
                        } else {
                            // A non-success code keeps the items shown and restores their page,
                            // just as a network error does.
                            rollbackPage(shownPage);
                            emptyView.setFetchError();
                            ToastView.showAutoDismiss(mContext, responseData.getDescription());
                        }
                    }
                });
    }

    /**
     * Puts back the page of the cases shown. For example a failed "3" becomes "2", and a failed TOP
     * load after two pages leaves "2".
     */
    private void rollbackPage(String shownPage) {
        requestParams.put("page", shownPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the rows on resume once any case has loaded.
        if (listView != null && caseAdapter != null && caseAdapter.getDataSize() > 0) {
            caseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subscription lasts from attach to detach, longer than the views, so onUserFavChanged
        // checks the adapter first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent event) {
        if (caseAdapter != null) {
            // Hands the event's counts to the adapter, which updates its favourite numbers.
            caseAdapter.updateFavoriteNum(event.getCounts());
        }
    }
}
