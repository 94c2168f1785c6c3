/*
 * Shows one decoration case: it reads the case id from the launching intent, loads the case
 * detail, the users who liked it and a paged grid of similar cases, and binds each result to its
 * views. Creating the screen or pulling down reloads the detail, and a successful detail response
 * then reloads page one of similar cases. Pulling up asks for the next page, whose number is kept
 * as a string in similarParams. The like checkbox adds or removes a favourite on the server,
 * mirrors it locally through SubjectLoveSPUtil and posts CaseFavChangedEvent. Scrolling switches
 * pageId between two analytics page names, and a page end is reported at each switch, on pause and
 * before each next-page load.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseDetailBean;
import com.lorlaren.decoration.bean.CaseDetailImage;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.LikeUserBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.CaseDetailImageAdapter;
import com.lorlaren.decoration.pages.adapter.LikeUserGridAdapter;
import com.lorlaren.decoration.pages.adapter.SimilarCaseAdapter;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.share.ShareActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.ImageLoaderManager;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 案例详情页
 */
public class CaseDetailActivity2 extends BaseDecorationActivity implements View.OnClickListener {

    /**
     * Changed by the scroll listener between "page_case_detail" and "details_case_similarly".
     * getPageId returns it, so every analytics event is tagged with whichever section is in view
     * at that moment.
     */
    private String pageId = "page_case_detail";
    private SwipyRefreshLayout refreshLayout;
    private NestedScrollView scrollView;

    private LinearLayout detailContainer;
    private LinearLayout guessLikeContainer;
    private RelativeLayout designerContainer;
    private TextView titleView;
    private TextView labelView;
    private SimpleDraweeView designerAvatar;
    private TextView designerNameView;
    private TextView designerJobsView;
    private NoScrollListView houseMapList;
    private GridView likeUsersGrid;
    private TextView designDescView;
    private TextView likesNumView;
    private TextView designButton;
    private CheckBox loveCheckBox;
    private ImageView titleImage;
    private RecyclerView recyclerView;

    private CaseDetailImageAdapter houseMapAdapter;
    private LikeUserGridAdapter likeUsersAdapter;
    private SimilarCaseAdapter caseAdapter;
    private HeadView headView;

    /**
     * Read from the "subjectId" extra. It is sent as the case id in the detail, similar-case,
     * like-user and favourite requests, and is the key for the local favourite store.
     */
    private String subjectId;
    private CaseDetailBean caseDetail;
    /**
     * Request map for the detail call; "id" is written again on every load.
     */
    private Map<String, String> subjectParams;
    /**
     * Request map for similar cases. "page" holds the current page as a string: it is set to "1"
     * on a top load, raised by one on a bottom load and lowered again when a bottom load fails.
     */
    private HashMap<String, String> similarParams;
    /**
     * Taken from the bound detail and read when the share button is tapped, so a later reload
     * changes the shared link.
     */
    private String h5Url;
    /**
     * refType and algorithmic come from the intent extras and are only sent in the page-end
     * report.
     */
    private String refType;
    private String algorithmic;
    /**
     * Shown in the header once the page is scrolled past 180dp; it stays empty until a detail is
     * bound.
     */
    private String subjectTitle = "";
    /**
     * The same list instance is handed to caseAdapter, so changing it and then calling
     * notifyDataSetChanged updates the grid.
     */
    private List<DecorationCase> caseList = new ArrayList<>();
    /**
     * Reused for every page-end report, so values such as page_index and algorithmic carry over
     * between reports until overwritten.
     */
    private AnalyEventMap analyParams = new AnalyEventMap();

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because it looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_case_detail);
        initViews();
    }

    private void initViews() {
        // Must run first: subjectId, subjectParams and similarParams are used by the loads started
        // later in this method.
        readArguments();
        initHeader();
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        detailContainer = (LinearLayout) findViewById(R.id.ll_detail_container);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.color_theme));
        // A top pull reloads the detail, which then reloads page one of similar cases; any other
        // direction loads the next page.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadCaseDetail();
                } else {
                    loadSimilarCases(direction);
                }
            }
        });

        guessLikeContainer = (LinearLayout) findViewById(R.id.ll_guess_like);
        designerContainer = (RelativeLayout) findViewById(R.id.ll_container_designer);
        titleView = (TextView) findViewById(R.id.tv_title);
        labelView = (TextView) findViewById(R.id.tv_lable);
        designerAvatar = (SimpleDraweeView) findViewById(R.id.iv_designer);
        designerNameView = (TextView) findViewById(R.id.tv_designer_name);
        designerJobsView = (TextView) findViewById(R.id.tv_designer_jobs);
        houseMapList = (NoScrollListView) findViewById(R.id.list_view);
        likeUsersGrid = (GridView) findViewById(R.id.grid_like_users);
        designDescView = (TextView) findViewById(R.id.tv_design_des);
        likesNumView = (TextView) findViewById(R.id.tv_likes_numb);
        designButton = (TextView) findViewById(R.id.tv_design);
        loveCheckBox = (CheckBox) findViewById(R.id.cbx_like);
        titleImage = (ImageView) findViewById(R.id.iv_case_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two-column grid placed inside the NestedScrollView. Nested scrolling is turned off so
        // the outer scroll view does all the scrolling, and auto-measure lets the grid size itself
        // to its content.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        caseAdapter = new SimilarCaseAdapter(this, caseList);
        recyclerView.setAdapter(caseAdapter);

        // A tap on the heart icon (img_love) changes that case's favourite, or opens login for a
        // guest. Any other tap opens another copy of this screen for that case, passing
        // is_recommended as the ref type and recommend_algorithm as the algorithm.
        caseAdapter.setOnItemClickListener(new SimilarCaseAdapter.OnCaseClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (view.getId() == R.id.img_love) {
                    if (!LoginUtil.isUserLogin(CaseDetailActivity2.this)) {
                        LoginActivity.start(CaseDetailActivity2.this);
                    } else {
                        UserLoveModuleUtil.operateCaseFav(
                                getApplicationContext(), view,
                                caseAdapter,
                                position,
                                getPageId()
                        );
                    }
                } else {
                    CaseDetailActivity2.start(CaseDetailActivity2.this
                            , caseAdapter.getCase(position).getId()
                            , caseList.get(position).getIs_recommended()
                            , caseList.get(position).getRecommend_algorithm());
                }
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });

        houseMapAdapter = new CaseDetailImageAdapter(this);
        houseMapList.setAdapter(houseMapAdapter);
        likeUsersAdapter = new LikeUserGridAdapter(this);
        likeUsersGrid.setAdapter(likeUsersAdapter);
        // Only the last cell the adapter displays, position getMaxDisplayCount() - 1, opens the
        // full list of users who liked the case. Taps on other cells do nothing.
        likeUsersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == likeUsersAdapter.getMaxDisplayCount() - 1) {
                    CaseLikesUserListActivity.start(CaseDetailActivity2.this, subjectId);
                    AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "user_list");
                }
            }
        });
        // A guest is sent to login instead. The checkbox has already changed state by then, and
        // onResume sets it back from the local store on return.
        loveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.isUserLogin(getApplicationContext())) {
                    LoginActivity.start(CaseDetailActivity2.this);
                } else {
                    toggleLove();
                }
            }
        });
        designButton.setOnClickListener(this);

        // These two requests run side by side; the similar-case load waits for the detail response
        // instead.
        loadCaseDetail();
        loadLikeUsers();

        // The starting state comes from the local favourite store, not from the server.
        if (SubjectLoveSPUtil.isSubjectLoved(this, subjectId)) {
            loveCheckBox.setChecked(true);
        } else {
            loveCheckBox.setChecked(false);
        }

        // On every scroll, the header shows the case title once scrollY passes 180dp (540px at
        // density 3) and "案例详情" otherwise. The second test treats the similar section as in view
        // once scrollY exceeds the height difference between detailContainer and view_height.
        // reportPageEnd runs only when the name actually changes, and runs before pageId is
        // reassigned, so the end is reported under the section being left.
        final int headerHeight = DensityUtil.dp2px(this, 180);
        final View heightView = findViewById(R.id.view_height);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (headerHeight < scrollView.getScrollY()) {
                    headView.setTitle(subjectTitle);
                } else {
                    headView.setTitle("案例详情");
                }
                if (Math.abs(detailContainer.getHeight() - heightView.getHeight()) < scrollView.getScrollY()) {
                    if (pageId.equals("page_case_detail")) {
                        reportPageEnd();
                    }
                    pageId = "details_case_similarly";
                } else {
                    if (pageId.equals("details_case_similarly")) {
                        reportPageEnd();
                    }
                    pageId = "page_case_detail";
                }
            }
        });
    }

    /**
     * Sets up the header with a back button that closes the screen; the share button is added
     * later by bindCaseDetail.
     */
    private void initHeader() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setTitle("案例详情");
    }

    @Override
    public void onClick(View v) {
        // Only the design button is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_design:
                // This local map hides the field of the same name, so this event carries only
                // page_id and id.
                AnalyEventMap analyParams = new AnalyEventMap();
                analyParams.put("page_id", getPageId());
                analyParams.put("id", subjectId);
                AnalyzeAgent.getInstance().onCustomEvent("go_user_clue", getPageId(), analyParams);
                NewFreeDesignApplyActivity.start(CaseDetailActivity2.this, "", "");
                break;
            default:
                break;
        }
    }

    /**
     * Fills the detail views from one response. The label line joins the non-empty fields with
     * "|": house type "A", empty style, area "90", empty price and building "X" give "A|90|X".
     */
    private void bindCaseDetail(final CaseDetailBean bean) {
        subjectTitle = bean.getInfo().getSubject();
        titleView.setText(bean.getInfo().getSubject());
        List<String> tempList = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.getInfo().getHousetype())) {
            tempList.add(bean.getInfo().getHousetype());
        }
        if (!TextUtils.isEmpty(bean.getInfo().getStyle())) {
            tempList.add(bean.getInfo().getStyle());
        }
        if (!TextUtils.isEmpty(bean.getInfo().getArea())) {
            tempList.add(bean.getInfo().getArea());
        }
        if (!TextUtils.isEmpty(bean.getInfo().getPrice())) {
            tempList.add(bean.getInfo().getPrice());
        }
        // The building name is trimmed only for this test, so a name made only of spaces is left
        // out, while a kept name is added untrimmed.
        if (!TextUtils.isEmpty(bean.getInfo().getBuilding().trim())) {
            tempList.add(bean.getInfo().getBuilding());
        }
        labelView.setText(TextUtils.join("|", tempList));

        // The whole designer block is hidden when there is no logo, even though the name and
        // company below are still set.
        if (!TextUtils.isEmpty(bean.getInfo().getDesigner().getLogo())) {
            designerAvatar.setImageURI(Uri.parse(bean.getInfo().getDesigner().getLogo()));
            designerContainer.setVisibility(View.VISIBLE);
        } else {
            designerAvatar.setImageURI("");
            designerContainer.setVisibility(View.GONE);
        }
        designerNameView.setText(bean.getInfo().getDesigner().getName());
        designerJobsView.setText(bean.getInfo().getDesigner().getCompany_name());
        designDescView.setText(bean.getInfo().getDescription());
        // Shown as text; toggleLove later parses this text back to an int to change the count.
        likesNumView.setText(bean.getInfo().getFavorite_num());
        h5Url = bean.getInfo().getH5_url();
        // Floor plans come first, then the other photos. setHeaderCount tells the adapter how many
        // leading items are floor plans: 2 plans and 5 photos give 7 items with a header count of
        // 2.
        List<CaseDetailImage> images = new ArrayList<>();
        images.addAll(bean.getHousemap());
        images.addAll(bean.getImageBox());
        houseMapAdapter.setHeaderCount(bean.getHousemap().size());
        houseMapAdapter.setItems(images);

        // Set again on every bind, replacing the previous share button, so the share always uses
        // the latest bean.
        headView.setRightOneBtn(R.mipmap.fenxiang, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(CaseDetailActivity2.this, ShareActivity.class);
                shareIntent.putExtra("sharetitle", bean.getInfo().getSubject());
                shareIntent.putExtra("shareLink", h5Url);
                shareIntent.putExtra("share_des", bean.getInfo().getDescription());
                shareIntent.putExtra("share_type", "case");
                shareIntent.putExtra("share_photo", bean.getInfo().getTitle_img());
                shareIntent.putExtra("ref_type", "default");
                shareIntent.putExtra("origin_item_id", "default");
                shareIntent.putExtra("origin_item_type", "1");
                shareIntent.putExtra("algorithmic", "default");
                startActivity(shareIntent);
            }
        });

        ImageLoaderManager.getInstance().show(bean.getInfo().getTitle_img(), titleImage);
    }

    /**
     * Without extras, subjectId, refType and algorithmic stay null. The similar-case paging always
     * starts at page "1".
     */
    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            subjectId = args.getString("subjectId");
            refType = args.getString("ref_type");
            algorithmic = args.getString("algorithmic");
        }
        subjectParams = new HashMap<>();
        similarParams = new HashMap<>();
        similarParams.put("page", "1");
        similarParams.put("page_size", Constants.PAGE_SIZE);
        similarParams.put("id", subjectId);
    }

    /**
     * Shows a blocking loading dialog. Completion and error both close it and stop the refresh
     * spinner.
     */
    private void loadCaseDetail() {
        ProgressDialogUtil.showLoadingDialog(CaseDetailActivity2.this, R.string.loading);
        subjectParams.put("id", subjectId);
        DecorationBiz.getInstance(getApplicationContext())
                .getSubjectInfo(subjectParams, new Subscriber<BaseResponse<CaseDetailBean>>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        refreshLayout.setRefreshing(false);
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse<CaseDetailBean> baseResponse) {
                        handleResponse(baseResponse);
                    }

                    // A success code with data binds the views and reloads page one of similar
                    // cases. A success code with no data changes nothing, and any other code shows
                    // the server's description.
                    public void handleResponse(BaseResponse<CaseDetailBean> result) {
                        if (Constants.RESPONE_SUCCESS.equals(result.getCode())) {
                            caseDetail = result.getData();
                            if (caseDetail != null) {
                                bindCaseDetail(caseDetail);
                                loadSimilarCases(SwipyRefreshLayoutDirection.TOP);
                            }
                        } else {
                            ToastView.showAutoDismiss(getApplicationContext(), result.getDescription());
                        }
                    }
                });
    }

    /**
     * Works out the page to request. A top load resets it to 1. A bottom load adds one to the
     * stored page ("2" becomes 3); if the stored value will not parse, page stays 1. The page end
     * is reported before "page" advances, so that report carries the previous page_index.
     */
    private void loadSimilarCases(final SwipyRefreshLayoutDirection direction) {
        int page = 1;
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            page = 1;
            similarParams.put("page", "1");
            analyParams.put("page_index", similarParams.get("page"));
        } else {
            try {
                page = Integer.parseInt(similarParams.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            reportPageEnd();
            similarParams.put("page", Integer.toString(page));
            analyParams.put("page_index", similarParams.get("page"));
        }
        DecorationBiz.getInstance(getApplicationContext())
                .getSimilarlySubjectList(similarParams, new Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>>() {
                    @Override
                    public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> baseResponse) {
                        handleResponse(baseResponse);
                    }

                    @Override
                    public void onCompleted() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        // A top load has no rollback because it always resets to page 1.
                        if (direction != SwipyRefreshLayoutDirection.TOP) {
                            // The failed page is asked for again on the next pull-up.
                            similarParams.put("page", Integer.toString(Integer.parseInt(similarParams.get("page")) - 1));
                        }
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    public void handleResponse(BaseResponse<BaseListResponseData<DecorationCase>> result) {
                        if (Constants.RESPONE_SUCCESS.equals(result.getCode())) {
                            List<DecorationCase> list = result.getData().getList();
                            // When a top load returns no cases, the "guess you like" section is
                            // hidden and refreshing is limited to the top, so pulling up no longer
                            // fires.
                            if (direction == SwipyRefreshLayoutDirection.TOP
                                    && (list == null || list.size() == 0)) {
                                guessLikeContainer.setVisibility(View.GONE);
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            // Checked before the new items are added: with a total of 20 and 20
                            // cases already shown, the no-more-data toast appears.
                            if (direction == SwipyRefreshLayoutDirection.BOTTOM
                                    && result.getData().getTotal() == caseList.size()) {
                                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                            }
                            // A top load replaces the list and a bottom load appends to it. The
                            // first returned item's algorithm is kept for the next page-end
                            // report.
                            if (list != null && list.size() > 0) {
                                if (direction == SwipyRefreshLayoutDirection.TOP) {
                                    caseList.clear();
                                }
                                caseList.addAll(list);
                                caseAdapter.notifyDataSetChanged();
                                analyParams.put("algorithmic", list.get(0).getRecommend_algorithm());
                            }
                        } else {
                            ToastView.showAutoDismiss(CaseDetailActivity2.this, result.getDescription());
                        }
                    }
                });
    }

    /**
     * The action comes from the local favourite store, not from the checkbox: a case stored as
     * liked sends "del", otherwise "add". The checkbox stays disabled until the request completes
     * or fails, so a second tap cannot send a second request.
     */
    private void toggleLove() {
        loveCheckBox.setEnabled(false);
        final HashMap<String, String> params = new HashMap<>();
        params.put("action", SubjectLoveSPUtil.isSubjectLoved(this, subjectId) ? "del" : "add");
        params.put("type", "1");
        params.put("collect_id", subjectId);

        final AnalyEventMap analyMap = new AnalyEventMap();
        analyMap.put("id", subjectId);
        analyMap.put("type", params.get("action"));

        DecorationBiz.getInstance(getApplicationContext())
                .operateUserFavoriteList(params, new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        loveCheckBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loveCheckBox.setEnabled(true);
                        revertLoveState(params.get("action"));
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    // On success the shown count goes up by one for "add" ("12" becomes "13"), or
                    // down by one but not below 0 for "del", and the local store is updated to
                    // match. The new count is then posted with the case id, logged and the
                    // like-user grid is reloaded.
                    public void handleResponse(BaseResponse result) {
                        if (Constants.RESPONE_SUCCESS.equals(result.getCode())) {
                            if ("add".equals(params.get("action"))) {
                                int num = Integer.parseInt(likesNumView.getText().toString().trim());
                                likesNumView.setText(String.valueOf(num + 1));
                                SubjectLoveSPUtil.putOneSubject(getApplicationContext(), params.get("collect_id"));
                            } else {
                                int num = Integer.parseInt(likesNumView.getText().toString().trim());
                                likesNumView.setText(String.valueOf(num > 0 ? num - 1 : 0));
                                SubjectLoveSPUtil.removeOneSubject(getApplicationContext(), params.get("collect_id"));
                            }
                            HashMap<String, Integer> likeCountMap = new HashMap<>();
                            likeCountMap.put(params.get("collect_id"), Integer.parseInt(likesNumView.getText().toString()));
                            EventBus.getDefault().post(new CaseFavChangedEvent(likeCountMap));
                            AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), analyMap);
                            loadLikeUsers();
                        } else if (Constants.RESPONSE_NEED_RELOGIN.equals(result.getCode())) {
                            LoginActivity.startLogin(CaseDetailActivity2.this);
                        } else {
                            revertLoveState(params.get("action"));
                            ToastView.showAutoDismiss(getApplicationContext(), result.getDescription());
                        }
                    }
                });
    }

    /**
     * Sets the checkbox back to its state before the tap: a failed "add" leaves it unchecked and a
     * failed "del" leaves it checked. The like-user grid is also reloaded.
     */
    private void revertLoveState(String action) {
        loadLikeUsers();
        if ("add".equals(action)) {
            loveCheckBox.setChecked(false);
        } else {
            loveCheckBox.setChecked(true);
        }
    }

    /**
     * Asks for up to 14 users who liked the case; failed requests are ignored. The grid is one
     * 80dp row for fewer than 8 users and two rows otherwise: 5 users give 80dp and 10 users give
     * 160dp.
     */
    private void loadLikeUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        params.put("page_size", "14");
        DecorationBiz.getInstance(getApplicationContext())
                .getFavoriteUserlist(params, new Subscriber<BaseResponse<BaseListResponseData<LikeUserBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse<BaseListResponseData<LikeUserBean>> baseResponse) {
                        handleResponse(baseResponse);
                    }

                    public void handleResponse(BaseResponse<BaseListResponseData<LikeUserBean>> result) {
                        if (Constants.RESPONE_SUCCESS.equals(result.getCode())) {
                            likeUsersAdapter.setItems(result.getData().getList());
                            int rows = result.getData().getList().size() < 8 ? 1 : 2;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) likeUsersGrid.getLayoutParams();
                            params.height = rows * DensityUtil.dp2px(CaseDetailActivity2.this, 80);
                            likeUsersGrid.setLayoutParams(params);
                        }
                    }
                });
    }

    /**
     * The extra keys written here are the ones readArguments reads back.
     */
    public static void start(Context context, String subjectId, String refType, String algorithmic) {
        Intent intent = new Intent(context, CaseDetailActivity2.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("ref_type", refType);
        intent.putExtra("algorithmic", algorithmic);
        context.startActivity(intent);
    }

    /**
     * Starts the analytics page and reloads the checkbox from the local store, so a change made
     * after login or on another screen shows here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        if (loveCheckBox != null) {
            if (SubjectLoveSPUtil.isSubjectLoved(this, subjectId)) {
                loveCheckBox.setChecked(true);
            } else {
                loveCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Fills the shared analyParams, adds the case ids from the adapter and reports the end of the
     * page under the current pageId. Any exception is logged and swallowed so that reporting
     * cannot interrupt the screen.
     */
    private void reportPageEnd() {
        try {
            analyParams.put("id", subjectId);
            analyParams.put("ref_type", refType);
            analyParams.put("origin_item_id", subjectId);
            analyParams.put("origin_item_type", "2");
            analyParams.put("algorithmic", algorithmic);
            analyParams.put("case_ids", caseAdapter.getRecommendAlgorithms());
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), "", analyParams);
        } catch (Exception e) {
            JLog.e("", e.toString());
        }
    }

    @Override
    protected void onPause() {
        // Reports the end of whichever section, detail or similar cases, was in view when the
        // screen left the foreground.
        super.onPause();
        reportPageEnd();
    }
}
