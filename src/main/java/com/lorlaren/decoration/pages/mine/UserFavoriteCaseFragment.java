/*
 * Shows the user's favourited decoration cases in a pull-to-refresh list. Rows can open the case
 * or its designer, or toggle a single favourite, and in edit mode several selected cases can be
 * removed at once. initView wires the adapter, the click handlers and the refresh listener, and
 * onViewCreated then calls initData, which loads the list through loadFavoriteCases. That method
 * uses refreshLayout, so initView must have run first. A successful favourite change updates
 * SubjectLoveSPUtil, posts a CaseFavChangedEvent with the new counts and reloads from the top, and
 * this fragment also listens for that event while attached.
 */
package com.lorlaren.decoration.pages.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.raltetor.base.common.widget.AlertDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.NoFavEmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * The adapter holds the case list, the selection and the edit-mode flag, and the fragment reads
 * them back through getItem, getCases, getSelectedIds and isEditMode.
 */
public class UserFavoriteCaseFragment extends AppBaseFragment {

    private ListView listView;
    private DecorationCaseAdapter adapter;
    /**
     * Empty view used while loading or after a failed fetch; its state is switched between fetch
     * error and no data by the load callbacks.
     */
    private EmptyView emptyView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Bulk-remove button, made visible only while edit mode is on.
     */
    private View removeFavView;
    /**
     * Empty view with a shortcut elsewhere in the app, shown instead of emptyView when a load
     * returns no cases.
     */
    private NoFavEmptyView noFavEmptyView;

    /**
     * The page id is also passed to the analytics page-end call and to the custom collection
     * event, so changing it changes how those are reported.
     */
    @Override
    public String getPageId() {
        return "page_mine_case_list";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        // Page start and end are reported as the fragment's visibility flips, not on creation or
        // destruction.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_case;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initData runs only after super, which leaves the view setup to the base class before the
        // first load starts.
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    protected void initView(View view) {
        removeFavView = view.findViewById(R.id.tv_remove_fav);
        listView = (ListView) view.findViewById(R.id.lv_cases);
        adapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(mContext);
        noFavEmptyView = new NoFavEmptyView(getActivity());
        // The tv_go button inside noFavEmptyView opens MainActivity with fixed arguments.
        noFavEmptyView.findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.start(getActivity(), 3, 0);
            }
        });
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // One listener serves every clickable child of a row, and the clicked view's id
                // chooses the action.
                if (view.getId() == R.id.iv_cover) {
                    // In edit mode a cover tap toggles the case's id in the adapter's selection
                    // instead of opening the detail page.
                    if (adapter.isEditMode()) {
                        adapter.toggleSelected(adapter.getItem(position).getId());
                    } else {
                        CaseDetailActivity2.start(getActivity(), adapter.getItem(position).getId(),
                            adapter.getItem(position).getIs_recommended(),
                            adapter.getItem(position).getRecommend_algorithm());
                    }
                } else if (view.getId() == R.id.iv_designer) {
                    // The designer page opens only when the case has a designer with a non-empty
                    // id, so other taps do nothing.
                    if (adapter.getItem(position).designer != null && !TextUtils.isEmpty(adapter.getItem(position).designer.getId())) {
                        DesignerDetailActivity.start(getActivity(), adapter.getItem(position).designer.getId());
                    }
                } else if (view.getId() == R.id.iv_user_fav) {

                    // The tapped view stays disabled while the request is in flight, so repeated
                    // taps don't send duplicate requests, and onCompleted or onError enables it
                    // again.
                    view.setEnabled(false);
                    final Map<String, String> params = new HashMap<>();
                    // The action follows the locally stored favourite state: "del" if the case is
                    // already loved, otherwise "add".
                    params.put("action", (SubjectLoveSPUtil.isSubjectLoved(mContext, adapter.getItem(position).getId()) ? "del" : "add"));
                    params.put("type", "1");
                    params.put("collect_id", adapter.getItem(position).getId());

                    // The analytics map records the chosen action before the request, and it is
                    // sent only on success.
                    final AnalyEventMap eventMap = new AnalyEventMap();
                    eventMap.put("id", adapter.getCases().get(position).getId());
                    eventMap.put("type", params.get("action"));

                    DecorationBiz.getInstance(mContext.getApplicationContext()).operateUserFavoriteList(params, new Subscriber() {
                        @Override
                        public void onCompleted() {
                            view.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.setEnabled(true);
                            ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                        }

                        @Override
                        public void onNext(Object baseResponse) {
                            handleResponse((BaseResponse) baseResponse);
                        }

                        private void handleResponse(BaseResponse baseResponse) {
                            // Every response is toasted with its description, whatever its code.
                            ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                            if (Constants.RESPONE_SUCCESS.equals(baseResponse.getCode())) {
                                if ("add".equals(params.get("action"))) {
                                    SubjectLoveSPUtil.putOneSubject(mContext, params.get("collect_id"));
                                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                                    // Adding reports the row's count plus one, e.g. 5 becomes 6.
                                    map.put(params.get("collect_id"), adapter.getItem(position).getFavorite_num() + 1);
                                    // EventBus delivers to subscribers as part of this post, and
                                    // since this fragment is registered, the post can also reach
                                    // OnUserFavChanged and start a reload.
                                    EventBus.getDefault().post(new CaseFavChangedEvent(map));
                                } else {
                                    SubjectLoveSPUtil.removeOneSubject(mContext, params.get("collect_id"));
                                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                                    // Removing reports the count minus one, floored at zero, so 5
                                    // becomes 4 and 0 stays 0.
                                    map.put(params.get("collect_id"), adapter.getItem(position).getFavorite_num() > 0 ? adapter.getItem(position).getFavorite_num() - 1 : 0);
                                    EventBus.getDefault().post(new CaseFavChangedEvent(map));
                                }
                                AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), eventMap);
                                // The selection is cleared before the list is reloaded from the
                                // top, so no stale ids survive the refresh.
                                adapter.clearSelected();
                                loadFavoriteCases(SwipyRefreshLayoutDirection.TOP);
                            } else if (Constants.RESPONSE_NEED_RELOGIN.equals(baseResponse.getCode())) {
                                // The relogin code sends the user to login, and the local
                                // favourite state stays unchanged.
                                LoginActivity.startLogin(getActivity());
                            } else {
                                ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                            }
                        }
                    });
                }
            }
        });

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadFavoriteCases(direction);
            }
        });

        removeFavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the user only gets a toast and no dialog appears.
                if (adapter.getSelectedIds().size() > 0) {
                    AlertDialogUtil.showTwoButtonDialog(getActivity(), "取消收藏？", "", new AlertDialogUtil.OnClickListener() {
                        @Override
                        public void onLeftButtonClickListener() {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("action", "del");
                            map.put("type", "1");
                            // All selected ids go in one request as a comma-separated list, e.g.
                            // ids a and b become "a,b".
                            map.put("collect_id", TextUtils.join(",", adapter.getSelectedIds()));
                            DecorationBiz.getInstance(mContext).operateUserFavoriteList(map, new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                                }

                                @Override
                                public void onNext(Object response) {
                                    handleResponse((BaseResponse) response);
                                }

                                private void handleResponse(BaseResponse response) {

                                    if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                                        // This reads the selection before clearSelected below
                                        // empties it, so that order must be kept.
                                        for (String id : adapter.getSelectedIds()) {
                                            SubjectLoveSPUtil.removeOneSubject(mContext, id);
                                        }
                                        HashMap<String, Integer> map = new HashMap<String, Integer>();
                                        // Only cases both listed and selected are reported, each
                                        // with its count minus one, e.g. 3 becomes 2.
                                        for (DecorationCase dc : adapter.getCases()) {
                                            if (adapter.getSelectedIds().contains(dc.getId())) {
                                                map.put(dc.getId(), dc.getFavorite_num() - 1);
                                            }
                                        }
                                        EventBus.getDefault().post(new CaseFavChangedEvent(map));
                                        adapter.clearSelected();
                                        loadFavoriteCases(SwipyRefreshLayoutDirection.TOP);
                                    } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
                                        LoginActivity.startLogin(getActivity());
                                    } else {
                                        ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRightButtonClickListener() {

                        }
                    });
                } else {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "您还未选择案例");
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadFavoriteCases(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * TOP replaces the adapter's items with the response list, and any other direction appends to
     * them.
     */
    private void loadFavoriteCases(final SwipyRefreshLayoutDirection direction) {

        // The spinner is turned on only if it isn't already showing, e.g. on the first load or on
        // a programmatic reload.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        DecorationBiz.getInstance(mContext).getUserSubjectList(new Subscriber() {

            @Override
            public void onCompleted() {
                // The spinner is stopped in both onCompleted and onError, so it clears whichever
                // way the request ends.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object data) {
                handleResponse((BaseResponse<BaseListResponseData<DecorationCase>>) data);
                // After each response, an empty adapter swaps in noFavEmptyView, and any data
                // restores emptyView for later loads.
                if (adapter.getDataSize() == 0) {
                    adapter.setEmptyView(noFavEmptyView);
                } else {
                    adapter.setEmptyView(emptyView);
                }
            }

            private void handleResponse(BaseResponse<BaseListResponseData<DecorationCase>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        adapter.setItems(response.getData().getList());
                    } else {
                        adapter.appendItems(response.getData().getList());
                    }
                    // Pull-up stays enabled only while fewer items are loaded than the server's
                    // total, e.g. 20 of 25 gives BOTH and 25 of 25 gives TOP only.
                    if (adapter.getDataSize() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // After a successful load the empty view shows the no-data state instead of an
                    // error.
                    emptyView.setNoDataError();
                } else {
                    // A non-success code marks the empty view as a fetch error and toasts the
                    // server's description.
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    /**
     * Edit mode lives only in the adapter, so this must not be called before initView has created
     * it.
     */
    public Boolean isEditMode() {
        return adapter.isEditMode();
    }

    /**
     * Switching the mode also shows or hides the bulk-remove button, keeping it in step with the
     * adapter.
     */
    public void setEditMode(boolean mode) {
        adapter.setEditMode(mode);
        if (mode) {
            removeFavView.setVisibility(View.VISIBLE);
        } else {
            removeFavView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebound on resume only when there is data, so they redraw from the current
        // state after the user returns from a detail page.
        if (listView != null && adapter != null && adapter.getDataSize() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in onAttach and unregistering in onDetach keeps the EventBus subscription to
        // exactly the attached period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    // Reloads the list when the favourite count of any listed case changed.
    @Subscribe
    public void OnUserFavChanged(CaseFavChangedEvent event) {
        // The guard skips events that arrive before the adapter exists or while the list is empty.
        if (adapter != null && adapter.getCases().size() > 0) {
            for (DecorationCase dc : adapter.getCases()) {
                // One listed case found among the event's ids is enough for a single reload from
                // the top, and the break stops further reloads for this event.
                if (event.getCounts().get(dc.getId()) != null) {
                    loadFavoriteCases(SwipyRefreshLayoutDirection.TOP);
                    break;
                }
            }
        }
    }
}
