/*
 * Shows one designer's cases in a paged list that refreshes from the top and loads more from the
 * bottom. onViewCreated fills requestParams from the "designer_id" argument and then loads page 1.
 * Each later pull goes through loadCases, which moves the shared "page" entry forward or back to
 * 1, replaces or appends adapter items, and turns off bottom loading once the adapter holds the
 * reported total. While the list scrolls it posts CanDragEvent to the hosting screen. Between
 * onAttach and onDetach it receives CaseFavChangedEvent to update favorite counts.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DesignerCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * Created with a "designer_id" argument by DesignerDetailActivity as the first tab.
 */
public class DesignerCaseListFragment extends AppBaseFragment {

    /**
     * Its direction switches between TOP and BOTH after each successful load, which turns bottom
     * loading on or off.
     */
    public SwipyRefreshLayout refreshLayout;

    public ListView caseListView;

    private EmptyView emptyView;

    private DesignerCaseAdapter adapter;

    private String cityId;

    private String cityName;

    private String provinceId;

    /**
     * Holds "designer_id", "page_size" and "page". The "page" value is the counter that loadCases
     * and rollbackPage share across requests.
     */
    private HashMap<String, String> requestParams;

    @Override
    public String getPageId() {
        // A null page id is also what operateCaseFav receives when a favorite is toggled from this
        // list.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_designer_case_list;
    }

    @Override
    protected void initView(View rootView) {
        caseListView = (ListView) rootView.findViewById(R.id.lv_designer_case);
        adapter = new DesignerCaseAdapter(mContext);
        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);
        caseListView.setAdapter(adapter);
        caseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Sent on every scroll callback with AttachUtil's attach state for the list; the
                // host activity uses it to switch its drag layout's touch mode.
                EventBus.getDefault().post(new CanDragEvent(AttachUtil.isAdapterViewAttach(view)));
            }
        });
        adapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the cover opens the case detail with the item's id, recommended flag
                // and algorithm. A tap on the favorite icon changes the favorite, but only for a
                // logged-in user.
                if (view.getId() == R.id.iv_cover) {
                    CaseDetailActivity2.start(getActivity(), adapter.getItem(position).getId(),
                            adapter.getItem(position).getIs_recommended(),
                            adapter.getItem(position).getRecommend_algorithm());
                } else if (view.getId() == R.id.iv_user_fav) {
                    // A user who is not logged in is sent to the login screen, and the favorite is
                    // left unchanged; it takes another tap after logging in.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operateCaseFav(mContext, view, adapter, position, getPageId());
                    }
                }
            }
        });
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The gesture direction decides whether loadCases resets to page 1 and replaces
                // the items, or fetches the next page and appends it.
                loadCases(direction);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initParams must run before initData, because loadCases reads and rewrites the "page"
        // entry in requestParams.
        initParams();
        initData();
    }

    private void initParams() {
        requestParams = new HashMap<String, String>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no "designer_id" in the bundle, getString returns null and the request carries
            // a null designer id.
            requestParams.put("designer_id", bundle.getString("designer_id"));
        }
        requestParams.put("page_size", Constants.PAGE_SIZE);
        requestParams.put("page", "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city fields are stored only for an OK result of the city-selection request that
        // carries data.
        if (resultCode == Activity.RESULT_OK) {
            // city selection result
            if (data != null && requestCode == SelectLocationActivity.SELECT_CITY_REQUEST) {
                cityId = data.getStringExtra("city_id");
                cityName = data.getStringExtra("cityName");
                provinceId = data.getStringExtra("province_id");
            }
        }
    }

    @Override
    protected void initData() {
        // The first load uses the TOP path, so it requests page "1" and replaces whatever the
        // adapter holds.
        loadCases(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * The page number is changed before the request and put back by rollbackPage on failure.
     * For example, from page "2" a pull-up sends "3", and an error returns it to "2". A top pull
     * always sends "1", and an error puts back the page shown before.
     */
    private void loadCases(final SwipyRefreshLayoutDirection direction) {
        // A pull gesture has already started the spinner; this only starts it for loads the code
        // triggers itself, such as the first one.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Captured before the change so that both failure paths can restore it.
        final String shownPage = requestParams.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
        } else {
            // The stored page is parsed as an int, so it must always hold a number; it starts as
            // "1" from initParams.
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
        }
        // Results arrive through the Rx Subscriber callbacks: onNext carries the response and is
        // followed by onCompleted, while onError replaces both.
        DecorationBiz.getInstance(mContext).getSubjectList(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.setRefreshing(false);
                rollbackPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, throwable);
            }

            @Override
            public void onNext(Object object) {
                // The raw cast is unchecked; handleResponse assumes the data holds a case list
                // with its total.
                handleResponse((BaseResponse) object);
            }

            public void handleResponse(final BaseResponse<CaseBaseAttrsList<DecorationCase>> response) {
                // Any code other than the success code is treated like a network failure: the page
                // is rolled back and the error state is shown.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    // 刷新
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        adapter.setItems(response.getData().getList());
                    } else {
                        adapter.appendItems(response.getData().getList());
                    }
                    // With pages of 10 and a total of 25, the third load brings the adapter to 25,
                    // so only the top pull stays enabled. If the size never exactly equals the
                    // total, bottom loading stays on.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        // 当全部加载完毕，不允许上拉加载
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // The empty view shows this state only when the list comes back empty, so it
                    // reports no data rather than a fetch error.
                    emptyView.setNoDataError();
                } else {
                    rollbackPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    /**
     * Puts back the page of the cases shown, so a failed "3" becomes "2". A failed page is
     * requested again on the next pull-up.
     */
    private void rollbackPage(String shownPage) {
        requestParams.put("page", shownPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return from another screen, for example after a login or a detail page,
        // so that changed favorite state is shown; this is skipped while the list is empty.
        if (caseListView != null && adapter != null && adapter.getDataSize() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with the unregister in onDetach, so events reach the
        // fragment only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent counts) {
        if (adapter != null) {
            // The adapter applies the counts from the event to its items; nothing happens if a
            // favorite changes before the adapter exists.
            adapter.updateFavoriteNum(counts.getCounts());
        }
    }

}
