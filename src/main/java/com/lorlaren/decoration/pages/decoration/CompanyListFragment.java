/*
 * Shows a paged, pull-to-refresh list of decoration companies for one city, optionally narrowed by
 * a name keyword typed into the search box. The requestParams map holds the query state shared by
 * every load: city_id, lat, lng, page_size, page and an optional name. The analyticsParams map
 * mirrors the city, page index and keyword for page-start and page-end analytics calls. After the
 * view is created, initRequestParams fills both maps and initData runs the first top load. Swipes,
 * the search button, the editor action, a city picked in SelectLocationActivity and
 * LocationChangeEvent posts all funnel into loadCompanies, whose callback either replaces or
 * appends adapter items.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.event.LocationChangeEvent;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.CompanyInfoAdapter;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class CompanyListFragment extends AppBaseFragment implements View.OnClickListener {

    private TextView locationView;
    private AppCompatAutoCompleteTextView searchInput;
    private ImageView searchButton;

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private CompanyInfoAdapter adapter;
    private EmptyView emptyView;
    /**
     * Query sent with every load; "page" holds the last requested page number as a decimal string,
     * and "name" is present only while a keyword search is active.
     */
    private Map<String, String> requestParams;
    /**
     * Passed to every onPageEnd call; holds city_id, page_index, page_id and keyword so each
     * analytics page records what the list showed.
     */
    private AnalyEventMap analyticsParams = new AnalyEventMap();
    /**
     * Set by the city picker result and by location events, alongside the city_id written into
     * requestParams.
     */
    private String cityName;

    private String cityId;

    @Override
    public String getPageId() {
            return "page_main_tab_company_list";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_list;
    }

    @Override
    protected void initView(View view) {
        bindViews(view);
        listView = (ListView) view.findViewById(R.id.lv_company);
        adapter = new CompanyInfoAdapter(mContext);
        // 滚动时隐藏键盘
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the soft keyboard; fling and idle states leave
                // it alone.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ActivityUtil.hideSoft(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent();
                // The item's authentication flag selects the detail screen, and both screens
                // receive the same company_id extra.
                if (Constants.COMPANY_AUTHED
                        == adapter.getItem(position).getAuthentication()) {// 已认证公司跳转公司详情页
                    intent.setClass(getActivity(), CompanyDetailActivity.class);
                } else {// 未认证公司跳转不确定公司详情页
                    intent.setClass(getActivity(), CompanyDetailUncertActivity.class);
                }
                intent.putExtra("company_id", adapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout
                .setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull closes the current analytics page and opens a new one, so each
                // refresh is logged as a fresh view; bottom pulls end their page inside
                // loadCompanies instead.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadCompanies(direction);
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRequestParams();
        initData();
    }

    /**
     * Reads the saved city; with no saved city or an empty id it falls back to city_id "0" and a
     * fixed label. It writes to locationView, so bindViews must already have run.
     */
    private void initRequestParams() {
        requestParams = new HashMap<>();
        City city = LocationSPUtil.getSelectCity(mContext);
        if (city != null && !TextUtils.isEmpty(city.getCity_id())) {
            requestParams.put("city_id", city.getCity_id());
            analyticsParams.put("city_id", city.getCity_id());
            locationView.setText(city.getCity_name());
        } else {
            requestParams.put("city_id", "0");
            analyticsParams.put("city_id", "0");
            locationView.setText("全国");
        }
        requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
        requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
        // Paging always restarts at page 1 here; loadCompanies advances it on load-more.
        requestParams.put("page_size", Constants.PAGE_SIZE);
        requestParams.put("page", "1");
        analyticsParams.put("page_index", "1");
        analyticsParams.put("page_id", getPageId());

    }

    private void bindViews(View view) {
        locationView = (TextView) view.findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);
        searchInput = (AppCompatAutoCompleteTextView) view
                .findViewById(R.id.auto_complete_search_content);
        searchInput.setHint("搜索装修公司");
        // Any editor action, including the keyboard's search key, is turned into a click on the
        // search icon so both paths share onClick; returning true consumes the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchButton.performClick();
                return true;
            }
        });
        searchButton = (ImageView) view.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly picked city clears the keyword and the name filter, so the new list is
        // unfiltered.
        if (resultCode == Activity.RESULT_OK && data != null
                && requestCode == SelectLocationActivity.SELECT_CITY_REQUEST) {
            cityId = data.getStringExtra("city_id");
            cityName = data.getStringExtra("cityName");
            locationView.setText(cityName);
            searchInput.setText("");
            requestParams.put("city_id", cityId);
            analyticsParams.put("city_id", cityId);
            requestParams.remove("name");
            loadCompanies(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Override
    protected void initData() {
        loadCompanies(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * Runs one list request. A TOP direction resets to page 1 and syncs the name filter from the
     * search box, and any other direction fetches the next page. Coordinates are re-read first
     * because the saved location may have changed since the last call.
     */
    private void loadCompanies(final SwipyRefreshLayoutDirection direction) {
        requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
        requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
        // A swipe has already turned the spinner on, so only programmatic loads need to start it
        // here.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Captured before the page changes so that onError and a failed response code can restore
        // it through rollbackPage.
        final String shownPage = requestParams.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
            analyticsParams.put("page_index", requestParams.get("page"));
            // An empty box removes the name key entirely, so clearing the search and refreshing
            // returns the unfiltered list.
            if (TextUtils.isEmpty(searchInput.getText())) {
                analyticsParams.put("keyword","");
                requestParams.remove("name");
            } else {
                analyticsParams.put("keyword",searchInput.getText().toString());
                requestParams.put("name", searchInput.getText().toString());
            }
        } else {
            // Load-more moves the page forward before the request, so "2" becomes "3".
            // rollbackPage puts it back if the request fails. The finished page's analytics are
            // ended first, and only then is page_index updated.
            requestParams.put("page",
                    String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
            analyticsParams.put("page_index", requestParams.get("page"));
        }
        // The raw Subscriber receives an untyped response, which onNext casts to the company list
        // envelope.
        DecorationBiz.getInstance(mContext).getCompanyList(requestParams,
                new Subscriber() {

                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both stop the spinner, so it clears on either
                        // outcome.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                        // Restores the page number, switches the empty view to its fetch-error
                        // state and shows a network toast.
                        rollbackPage(shownPage);
                        emptyView.setFetchError();
                        ToastView.showNetWorkExceptionAutoDissmiss(
                                mContext.getApplicationContext(), throwable);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object response) {
                        BaseResponse<BaseListResponseData<CompanyInfo>> listResponse =
                                (BaseResponse<BaseListResponseData<CompanyInfo>>) response;
                        // Only the success code updates the list; any other code is treated like a
                        // failure, with the server's description shown in a toast.
                        if (Constants.RESPONE_SUCCESS
                                .equals(listResponse.getCode())) {
                            // A top load replaces the adapter contents, and a load-more appends to
                            // them.
                            if (direction == SwipyRefreshLayoutDirection.TOP) {
                                adapter.setItems(listResponse.getData().getList());
                            } else {
                                adapter.appendItems(listResponse.getData().getList());
                            }

                            // Bottom pull stays enabled only while fewer items are shown than the
                            // server total; for example, 20 loaded of a total of 45 gives BOTH,
                            // and once appends reach 45 only TOP remains.
                            if (adapter.getDataSize() == listResponse.getData().getTotal()) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                            // Switches the empty view to its no-data state after a successful
                            // load, so the message appears only if the list came back empty.
                            emptyView.setNoDataError();
                            emptyView.setEmptyViewTitle("很抱歉，暂时还没有装修公司信息");
                        } else {
                            rollbackPage(shownPage);
                            emptyView.setFetchError();
                            ToastView.showAutoDismiss(mContext.getApplicationContext(),
                                    listResponse.getDescription());
                        }
                    }
                });
    }

    /**
     * Undoes the page change of a failed load, e.g. a load-more of "3" back to "2", and a top
     * refresh back to the page of the companies still shown.
     */
    private void rollbackPage(String shownPage) {
        requestParams.put("page", shownPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                // Opens the city picker; its result arrives in onActivityResult under the same
                // request code.
                startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class),
                        SelectLocationActivity.SELECT_CITY_REQUEST);
                // Applies a custom enter animation to the picker with no exit animation.
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, 0);
                break;
            case R.id.iv_search:
                // Searching hides the keyboard and reloads from page 1 with the current text as
                // the name filter.
                ActivityUtil.hideSoft(getActivity());
                loadCompanies(SwipyRefreshLayoutDirection.TOP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subscription spans attach to detach, so onLocationChange can fire whenever the fragment
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads only when the saved city has a non-empty id that differs from the current city_id.
     * Unlike the picker path, it keeps the search text and name filter.
     */
    @Subscribe
    public void onLocationChange(LocationChangeEvent event) {
        City city = LocationSPUtil.getSelectCity(mContext);
        if (!TextUtils.isEmpty(city.getCity_id())
                && !requestParams.get("city_id").equals(city.getCity_id())) {
            cityId = city.getCity_id();
            cityName = city.getCity_name();
            requestParams.put("city_id", city.getCity_id());
            analyticsParams.put("city_id", city.getCity_id());
            locationView.setText(city.getCity_name());
            loadCompanies(SwipyRefreshLayoutDirection.TOP);
        }
    }
}
