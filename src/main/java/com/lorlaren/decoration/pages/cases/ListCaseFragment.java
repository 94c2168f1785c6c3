/*
 * Loads the paged list of decoration cases for one city, narrowed by filter tabs built from saved
 * subject types. The params map is the request shared by loadData, the filter listeners, city
 * changes and the EventBus handlers. analyEventMap mirrors the page, city and filter values for
 * analytics. A pull-down, a filter pick or a city change reloads from page 1 and replaces the
 * list, while a pull-up fetches the next page and appends it. The city comes from the saved
 * location at start, from the SelectLocationActivity result under request code 256, or from a
 * LocationChangeEvent. EventBus registration is tied to onAttach and onDetach, and taps on a
 * case's cover, avatar or favourite icon open the case, open the designer or toggle the favourite.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.event.LocationChangeEvent;
import com.lorlaren.decoration.event.RefreshCaseEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeIndex;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.decoration.view.expandtab.ExpandTabView;
import com.lorlaren.decoration.view.expandtab.PopOneGridView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * 全部案例的列表
 */
public class ListCaseFragment extends AppBaseFragment {
    private ListView listView;
    private SwipyRefreshLayout refreshLayout;
    private ImageView selectCityButton;
    private ExpandTabView expandTabView;
    private EmptyView emptyView;

    /**
     * The request map holds page, page_size and city_id, plus one key per filter tab once that tab
     * has been used. "page" is a decimal string that loadData changes in place.
     */
    private HashMap<String, String> params;
    private DecorationCaseAdapter adapter;
    /**
     * This maps each filter key to its tab position and to the index of each option id.
     * onRefreshCaseEvent uses it to select a tab option from outside.
     */
    private Map<String, TypeIndex> typeIndexes = new HashMap<>();
    /**
     * This is true when any filter key in params has a non-empty value. It decides which
     * empty-list message handleResponse shows.
     */
    private Boolean hasFilter = false;

    /**
     * "0" is the city id used when no city has been saved.
     */
    private String cityId = "0";
    private String cityName = "";
    private String provinceId;





    @Override
    public String getPageId() {
        return "page_main_tab_case_list";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_case;
    }

    private AnalyEventMap analyEventMap = new AnalyEventMap();

    @Override
    protected void initView(View rootView) {
        // initParams runs first because loadData, called at the end of this method, reads params
        // and analyEventMap.
        initParams();
        listView = (ListView) rootView.findViewById(R.id.list_view);
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expand_tab);
        selectCityButton = (ImageView) rootView.findViewById(R.id.iv_select_city);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                  // 刷新之前对之前的埋点进行提交
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadData(direction);
            }
        });
        selectCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectLocationActivity.class);
                // The request code 256 is the one onActivityResult checks for.
                startActivityForResult(intent, 256);
            }
        });
        adapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(getActivity());
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    // 点击案例封面查看案例详情
                    case R.id.iv_cover:
                        if (adapter.isEditMode()) {//如果是编辑模式点击图片就是选中状态
                            adapter.toggleSelected(adapter.getItem(position).getId());
                        } else {
                            // The recommendation flag and algorithm of the tapped case are passed
                            // on together with its id.
                            CaseDetailActivity2.start(getActivity(), adapter.getItem(position).getId(),
                                    adapter.getItem(position).getIs_recommended(),
                                    adapter.getItem(position).getRecommend_algorithm());
                        }
                        break;
                    // 点击头像查看设计师详情
                    case R.id.iv_designer:
                        // Nothing happens when the case has no designer or the designer id is
                        // empty.
                        if (adapter.getItem(position).designer != null && !TextUtils.isEmpty(adapter.getItem(position).designer.getId()))
                            DesignerDetailActivity.start(getActivity(), adapter.getItem(position).designer.getId());
                        break;
                    case R.id.iv_user_fav:
                        // 查看用户是否登录，已登录则触发收藏功能
                        if (!LoginUtil.isUserLogin(getActivity())) {
                            LoginActivity.start(getActivity());
                        } else {
                            // The utility gets the adapter and position so it can update the
                            // tapped case's favourite state in the list.
                            UserLoveModuleUtil.operateCaseFav(mContext.getApplicationContext(), view, adapter, position, getPageId());
                        }
                        break;
                }
            }
        });
        // The first request goes out before the filter tabs exist, so it carries only city and
        // paging values. Filter keys enter params only when an option is picked.
        loadData(SwipyRefreshLayoutDirection.TOP);
        initData();
        initFilterTabs();
    }

    @Override
    protected void initData() {
    }


    /**
     * 读取用户上次选择的城市并初始化请求参数
     **/
    private void initParams() {
        City city = LocationSPUtil.getSelectCity(mContext);
        // A missing saved city or an empty city id falls back to id "0" with the nationwide label.
        if (city == null || TextUtils.isEmpty(city.getCity_id())) {
            cityId = "0";
            cityName = "全国";
        } else {
            cityId = city.getCity_id();
            cityName = city.getCity_name();
        }
        params = new HashMap<>();
        params.put("page", "1");
        params.put("page_size", Constants.PAGE_SIZE);
        params.put("city_id", cityId);
        // Analytics start on page 1 for the chosen city, matching the first request.
        analyEventMap.put("page_index", "1");
        analyEventMap.put("city_id", cityId);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokedByActivity) {
        super.onVisibleToUserChanged(isVisibleToUser, invokedByActivity);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
        }
    }

    private void initFilterTabs() {
        List<TypeBean> list = TypeSPUtils.getSubjectType(mContext);
        // If no subject types are saved, no filter tabs are added.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final TypeBean filter = list.get(i);
                // The style_id filter uses the case grid item layout. Every other filter uses the
                // plain pop-view item layout.
                int layoutId = filter.getKey().equals("style_id") ? R.layout.item_find_case
                        : R.layout.expand_tab_popview_item1_layout;
                TypeList allOption = new TypeList();
                allOption.setName("全部");
                allOption.setId("");
                allOption.setIcon("assets://bg_all_type.png");
                // An "all" option with an empty id is put at index 0 of the type list itself,
                // shifting the real options up by one.
                filter.getList().add(0, allOption);
                TypeIndex typeIndex = new TypeIndex();
                typeIndex.setPos(i);
                for (int j = 0; j < filter.getList().size(); j++) {
                    // For example, options with ids "", "12" and "15" are recorded as indexes 0, 1
                    // and 2.
                    typeIndex.setSub_index(filter.getList().get(j).getId(), j);  //记录每个选项的id在列表中的位置
                }
                typeIndexes.put(filter.getKey(), typeIndex);
                analyEventMap.put(filter.getKey(), "0");//默认用0代替
                expandTabView.addItemToExpandTab(filter.getName(), filter.getList(), layoutId, new PopOneGridView.OnSelectListener() {
                    @Override
                    public void getValue(TypeList subject_type, int position) {
                        // The current analytics page is closed before the filter value changes, so
                        // the old filter values go with the old session.
                        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                        if (TextUtils.isEmpty(subject_type.getId())) {
                            analyEventMap.put(filter.getKey(), "0");//默认用0代替
                        } else {
                            analyEventMap.put(filter.getKey(), subject_type.getId());
                        }
                        // Picking "all" stores an empty string here rather than removing the key,
                        // and updateFilterState counts that as no filter.
                        ListCaseFragment.this.params.put(filter.getKey(), subject_type.getId());
                        // filterCases resets page_index, logs the filter event and reloads page 1.
                        // updateFilterState then recomputes hasFilter from params.
                        filterCases();
                        updateFilterState();
                    }

                    @Override
                    public void onPopShow() {
                    }
                });
            }
        }
    }


    public void updateFilterState() {
        // The flag is recomputed from scratch over every filter key. For example, style_id "" with
        // another key set to "3" gives true, and all keys empty or absent gives false.
        hasFilter = false;
        Iterator<String> it = typeIndexes.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (params.containsKey(key) && !TextUtils.isEmpty(params.get(key))) {
                hasFilter = true;
            }
        }
    }


    public void filterCases() {
        try {
            // page_index is reset before the custom event is logged, because a filter change
            // always reloads from page 1.
            analyEventMap.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent("filter_case_list", getPageId(), analyEventMap);
        } catch (Exception e) {
            // An analytics failure is only printed, and the reload below still runs.
            e.printStackTrace();
        }
        loadData(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadData(final SwipyRefreshLayoutDirection direction) {
        refreshLayout.setRefreshing(true);
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                // For example, page "2" becomes "3". A missing or unparsable value falls back to
                // "1" in the catch.
                int page = Integer.parseInt(params.get("page")) + 1;
                params.put("page", String.valueOf(page));
            } catch (Exception e) {
                params.put("page", "1");
            }
            // The previous page's analytics are flushed and a new page starts before page_index
            // changes.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            AnalyzeAgent.getInstance().onPageStart();
            analyEventMap.put("page_index", params.get("page"));
        } else {
            // Any direction other than BOTTOM restarts at page 1, and the response then replaces
            // the list.
            params.put("page", "1");
            analyEventMap.put("page_index", params.get("page"));
        }
        DecorationBiz.getInstance(mContext.getApplicationContext()).getSubjectList(params, new Subscriber() {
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
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object o) {
                // This is an unchecked cast of the raw subscriber's value to the case list
                // response type.
                handleResponse((BaseResponse<CaseBaseAttrsList<DecorationCase>>) o);
            }

            public void handleResponse(BaseResponse<CaseBaseAttrsList<DecorationCase>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    List<DecorationCase> list = response.getData().getList();
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        adapter.setItems(list);
                    } else {
                        adapter.appendItems(list);
                    }
                    // The check is for exact equality. For example, holding 40 of 40 cases leaves
                    // only pull-down enabled, while 20 of 40 also allows pull-up for the next
                    // page.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // 加载结束后设置无数据提示
                    emptyView.setNoDataError();
                    // This general title applies when a filter is active. Without a filter it is
                    // replaced by a city-specific title and a button to switch city.
                    emptyView.setEmptyViewTitle("很抱歉，暂时还没有案例作品");
                    //未选择筛选条件时提示当前城市没有案例作品
                    if (!hasFilter) {
                        emptyView.setEmptyViewTitle("很抱歉，暂时还没有" + cityName + "的案例作品！");
                        // The button starts the same city picker with the same request code as the
                        // city icon.
                        emptyView.setButton("切换城市", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, SelectLocationActivity.class);
                                startActivityForResult(intent, 256);
                            }
                        });
                    }
                } else {
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 256 with non-null data is handled. The returned city_id goes into
        // params and page 1 is reloaded.
        if (requestCode == 256 && data != null) {
            cityId = data.getStringExtra("city_id");
            cityName = data.getStringExtra("cityName");
            provinceId = data.getStringExtra("province_id");
            params.put("city_id", cityId);
            loadData(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null && adapter != null) {
            // Rows that are already loaded are redrawn when the fragment resumes. An empty adapter
            // is left alone.
            if (adapter.getDataSize() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so events can arrive before initView. That is
        // why the handlers check adapter or expandTabView first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent event) {
        if (adapter != null) {
            // The counts carried by the event are handed to the adapter to update the favourite
            // numbers.
            adapter.updateFavoriteNum(event.getCounts());
        }
    }

    @Subscribe
    public void onLocationChange(LocationChangeEvent event) {
        City city = LocationSPUtil.getSelectCity(mContext);
        // Reloads only when the view exists, the saved city has an id and it differs from the
        // city_id currently in params.
        if (adapter != null && !TextUtils.isEmpty(city.getCity_id()) && !params.get("city_id").equals(city.getCity_id())) {
            // The event itself carries no city; the new city is read back from the saved location.
            this.provinceId = city.getProvince_id();
            cityId = city.getCity_id();
            cityName = city.getCity_name();
            this.params.put("city_id", city.getCity_id());
            analyEventMap.put("city_id", cityId);
            loadData(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Subscribe
    public void onRefreshCaseEvent(RefreshCaseEvent event) {
        if (expandTabView != null) {
            // Drops every filter and analytics value, keeping only the city and the page size.
            // event.key is a filter key and must be present in typeIndexes.
            // event.id is an option id within that filter.
            params.clear();
            // The analytics map is emptied through its inner map and then given the city again.
            // The clear also removes the "page" key.
            analyEventMap.getMap().clear();
            params.put("city_id", cityId);
            params.put("page_size", Constants.PAGE_SIZE);
            analyEventMap.put("city_id", cityId);
            // resetViewOther gets the tab position of event.key. setCurrentItem then selects the
            // option whose index initFilterTabs recorded for event.id.
            expandTabView.resetViewOther(typeIndexes.get(event.key).pos);
            expandTabView.setCurrentItem(typeIndexes.get(event.key).pos, typeIndexes.get(event.key).getSub_map(event.id));
        }
    }


}
