/*
 * Shows one building's decoration cases in a paged, pull-to-refresh list, with a header row for
 * the building's name, city, case count and address. Either start method opens the screen,
 * carrying a whole building object or only its id, and initData turns either one into the
 * "building_id" request parameter. onCreate loads page 1, pulling down reloads page 1 and replaces
 * the list, and pulling up asks for the next page and appends it. Each pull also closes and
 * reopens an analytics page record whose "page_index" follows the requested page. Favorite counts
 * are updated from EventBus events between onCreate and onDestroy.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.DecorationCasesSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class BuildingCaseDetailActivity extends BaseDecorationActivity {

    private HeadView headView;

    private TextView buildingNameView;
    private TextView cityView;
    private TextView addressView;

    /**
     * Parameters sent with every list request: "page" holds the current page number as a string,
     * and "building_id" is set once in initData.
     */
    private HashMap<String, String> requestParams;
    /**
     * Stays null when the intent has no extras, and is then sent as a null building_id.
     */
    private String buildingId;

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private DecorationCaseAdapter adapter;
    private EmptyView emptyView;

    /**
     * Set only when the screen was opened with the parcelable extra, and null when it was opened
     * by id.
     */
    private BuildingCaseBean building;
    /**
     * Attributes sent with every onPageEnd: "page_index" from initData and loadCases, and "id"
     * added in onPause.
     */
    private AnalyEventMap pageAnalyEvent = new AnalyEventMap();

    @Override
    public String getPageId() {
        return "page_building_case_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_detail);
        initData();
        initViews();
        // loadCases needs both refreshLayout from initViews and requestParams from initData, so it
        // has to run after both.
        loadCases(SwipyRefreshLayoutDirection.TOP);
        // Opened by building id only: no building info to show in the header
        if (building != null) {
            showBuildingInfo(building);
        }
        // Registration comes after initViews, so onUserFavChanged never sees a null adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent counts) {
        adapter.updateFavoriteNum(counts.getCounts());
    }

    private void initViews() {
        initHead();
        buildingNameView = (TextView) findViewById(R.id.tv_building_name);
        cityView = (TextView) findViewById(R.id.tv_city);
        addressView = (TextView) findViewById(R.id.tv_address);
        listView = (ListView) findViewById(R.id.list_view);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_theme));

        //设置加载时刷新状态监听器
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top closes the current analytics page and starts a new one before
                // reloading. The bottom direction does its own end and start inside loadCases.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageAnalyEvent);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadCases(direction);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions count the header row; the adapter's do not.
                position -= listView.getHeaderViewsCount();
                // Nothing opens while the list is empty. The header row never reaches here because
                // it was added as not selectable. The whole loaded list is stored before the
                // detail screen opens, the same as for a cover click.
                if (adapter.getCases().size() > 0) {
                    DecorationCasesSPUtil.saveDecorationCaseData(BuildingCaseDetailActivity.this, adapter.getCases());
                    CaseDetailActivity2.start(BuildingCaseDetailActivity.this,
                            adapter.getItem(position).getId(),
                            adapter.getItem(position).getIs_recommended(),
                            adapter.getItem(position).getRecommend_algorithm());
                }
            }
        });

        View header = LayoutInflater.from(this).inflate(R.layout.view_building_header, null);
        // Passing false keeps the header from being clickable. On older Android versions a header
        // has to be added before setAdapter, which is why this comes first.
        listView.addHeaderView(header, null, false);

        adapter = new DecorationCaseAdapter(this);
        listView.setAdapter(adapter);
        emptyView = new EmptyView(this);
        adapter.setEmptyView(emptyView);
        // Handles clicks on views inside a row, chosen by view id. The cover opens the case, or
        // toggles its selection in edit mode. The designer avatar opens the designer only when the
        // id is not empty. The favorite icon sends a logged-out user to login first.
        adapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (v.getId() == R.id.iv_cover) {
                    if (adapter.isEditMode()) {
                        adapter.toggleSelected(adapter.getItem(pos).getId());
                    } else {
                        DecorationCasesSPUtil.saveDecorationCaseData(BuildingCaseDetailActivity.this, adapter.getCases());
                        CaseDetailActivity2.start(BuildingCaseDetailActivity.this,
                                adapter.getItem(pos).getId(),
                                adapter.getItem(pos).getIs_recommended(),
                                adapter.getItem(pos).getRecommend_algorithm());
                    }
                } else if (v.getId() == R.id.iv_designer) {
                    if (adapter.getItem(pos).designer != null
                            && !TextUtils.isEmpty(adapter.getItem(pos).designer.getId())) {
                        DesignerDetailActivity.start(BuildingCaseDetailActivity.this,
                                adapter.getItem(pos).designer.getId());
                    }
                } else if (v.getId() == R.id.iv_user_fav) {
                    if (!LoginUtil.isUserLogin(getApplicationContext())) {
                        LoginActivity.start(BuildingCaseDetailActivity.this);
                    } else {
                        UserLoveModuleUtil.operateCaseFav(getApplicationContext(), v, adapter, pos, getPageId());
                    }
                }
            }
        });
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setTitle("楼盘案例");
    }

    private void showBuildingInfo(BuildingCaseBean bean) {
        buildingNameView.setText(bean.getName());
        // For example, city "Wuhan" with 12 cases gives "所在城市: Wuhan | 装修案例: 12套".
        String city = "所在城市: " + bean.getCity() + " | 装修案例: " + bean.getSubject_num() + "套";
        cityView.setText(city);
        String address = "楼盘地址: " + bean.getAddress();
        addressView.setText(address);
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The parcelable takes priority: when it is present, the id comes from it and any
            // plain "building_id" extra is ignored.
            building = (BuildingCaseBean) bundle.getParcelable("building_info");
            if (building != null) {
                buildingId = building.getId();
            } else {
                buildingId = bundle.getString("building_id");
            }
        }

        // Every session starts at page 1, and page_index is set to match for the first analytics
        // record.
        requestParams = new HashMap<>();
        requestParams.put("page", "1");
        requestParams.put("building_id", buildingId);
        pageAnalyEvent.put("page_index", "1");
    }


    private void loadCases(final SwipyRefreshLayoutDirection direction) {
        // The spinner shows for both directions and is hidden again in onCompleted or onError.
        refreshLayout.setRefreshing(true);

        if (direction == SwipyRefreshLayoutDirection.BOTTOM) { // 按页处理
            try {
                // For example, page "2" becomes "3". A missing or non-numeric value makes parseInt
                // throw, and paging restarts at "1".
                int pages = Integer.parseInt(requestParams.get("page")) + 1;
                requestParams.put("page", String.valueOf(pages));
            } catch (Exception e) {
                requestParams.put("page", "1");
            }
            // The old record is ended before page_index changes, so it carries the index of the
            // page it covered.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageAnalyEvent);
            AnalyzeAgent.getInstance().onPageStart();

            pageAnalyEvent.put("page_index", requestParams.get("page"));
        } else {
            // Any direction other than BOTTOM starts over at page 1.
            requestParams.put("page", "1");
            pageAnalyEvent.put("page_index", requestParams.get("page"));
        }
        DecorationBiz.getInstance(getApplicationContext()).getSubjectList(requestParams, new Subscriber<BaseResponse<CaseBaseAttrsList<DecorationCase>>>() {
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
                    requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) - 1));
                }
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<DecorationCase>> baseResponse) {
                handleResponse(baseResponse);
            }

            // Called only from onNext. It handles three result codes: success, relogin, and any
            // other error.
            public void handleResponse(final BaseResponse<CaseBaseAttrsList<DecorationCase>> baseResponse) {
                if (Constants.RESPONE_SUCCESS.equals(baseResponse.getCode())) {
                    List<DecorationCase> caseList = baseResponse.getData().getList();
                    // A bottom load appends its page, and every other direction replaces the whole
                    // list.
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        adapter.setItems(caseList);
                    } else {
                        adapter.appendItems(caseList);
                    }

                    // When the loaded count equals the server total, only pull-down stays enabled.
                    // For example, with a total of 25 and 25 cases loaded, the direction becomes
                    // TOP. Any other count, including one above the total, keeps BOTH.
                    if (adapter.getDataSize() == baseResponse.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // After each success, the empty view moves from any earlier error state into
                    // the no-data state with its title.
                    emptyView.setNoDataError();
                    emptyView.setEmptyViewTitle("很抱歉，暂时还没有案例作品");

                } else if (baseResponse.getCode().equals(Constants.RESPONSE_NEED_RELOGIN)) {
                    // Stored login data is cleared through LoginUtil, and the list and empty view
                    // stay as they were.
                    LoginUtil.deleteAllWithoutLastUserName(getApplicationContext());
                } else {
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(BuildingCaseDetailActivity.this, baseResponse.getDescription());
                }
            }
        });
    }

    /**
     * Opening with a full bean lets onCreate fill in the header text.
     */
    public static void start(Context context, BuildingCaseBean buildingCaseBean) {
        Intent intent = new Intent(context, BuildingCaseDetailActivity.class);
        intent.putExtra("building_info", buildingCaseBean);
        context.startActivity(intent);
    }

    /**
     * Opening by id alone leaves the header text unset, because only the id reaches initData.
     */
    public static void start(Context context, String buildingId) {
        Intent intent = new Intent(context, BuildingCaseDetailActivity.class);
        intent.putExtra("building_id", buildingId);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on return only when cases are already loaded.
        if (null != listView && null != adapter && adapter.getDataSize() > 0) {
            adapter.notifyDataSetChanged();
        }
        // Paired with onPageEnd in onPause, so each visible stretch of the screen gets its own
        // analytics record.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The building id is added only here, so the records ended by pulls before the first pause
        // do not carry it.
        pageAnalyEvent.put("id", buildingId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageAnalyEvent);
    }
}
