/*
 * Shows one company's designers in a paged list that refreshes by pull-down and loads more by
 * pull-up. initParams builds the request map from the fragment arguments, and loadDesigners sends
 * it through DecorationBiz; the subscriber replaces or appends adapter items, limits the swipe
 * directions once everything is loaded, and restores the page number on failure. While the tab is
 * visible, the list's attach state from AttachUtil is posted as a CanDragEvent so the host's drag
 * layout can follow it. initData uses refreshLayout, so initView must already have run.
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
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.lorlaren.decoration.utils.Constants;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;
import rx.Subscriber;

public class CompanyDesignerFragment extends AppBaseFragment {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;

    private DesignerAdapter designerAdapter;
    private EmptyView emptyView;
    /**
     * Taken from the "company_id" argument and stays null when that argument is absent.
     */
    private String companyId;

    /**
     * The request parameters, kept between loads; "page" holds the last requested page number as a
     * decimal string, and loadDesigners reads and rewrites it.
     */
    private HashMap<String, String> params;

    @Override
    public String getPageId() {
        // Reported to analytics when the tab is hidden.
        return "page_company_detail_designer";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Becoming visible posts the current drag state and starts page analytics; becoming hidden
        // ends them with no extra map.
        if(isVisibleToUser) {
            // tell the drag layout whether the list allows dragging
            EventBus.getDefault().post(new CanDragEvent(AttachUtil.isAdapterViewAttach(listView)));
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_designer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initParams();
        initData();
    }

    private void initParams() {
        params = new HashMap<>();
        // Without a company_id argument, the request is sent with no company filter key at all.
        if (getArguments() != null && getArguments().get("company_id") != null) {
            companyId = getArguments().getString("company_id");
            params.put("company_id", companyId);
        }

        params.put("page_size", Constants.PAGE_SIZE);
        // Starts at page 1, the same value a TOP load writes.
        params.put("page", "1");
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_designer);
        designerAdapter = new DesignerAdapter(mContext);

        emptyView = new EmptyView(mContext);
        // The adapter owns the empty view, and each load result switches it between the no-data
        // and fetch-error states.
        designerAdapter.setEmptyView(emptyView);

        listView.setAdapter(designerAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is posted on every scroll callback while the tab is shown, so the host's
                // drag flag follows the list position as it changes.
                if (isVisibleToUser()) {
                    EventBus.getDefault().post(new CanDragEvent(AttachUtil.isAdapterViewAttach(view)));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the id of the designer in the tapped row.
                DesignerDetailActivity.start(getActivity(), designerAdapter.getItem(position).getId());
            }
        });
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The gesture's direction selects the load: TOP reloads and any other direction
                // appends.
                loadDesigners(direction);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load is a TOP load, so it always starts from page 1.
        loadDesigners(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * TOP reloads page 1 and replaces the items. Any other direction requests the next page and
     * appends. The page number is changed before the request is sent, so every failure path must
     * call revertPage with the page of the items still shown.
     */
    private void loadDesigners(final SwipyRefreshLayoutDirection direction) {
        // Loads started from code show the spinner too, while a load started by a gesture already
        // has it running.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // Saved before the map changes. With page "2" and a pull-up, "3" is requested and a
        // failure restores "2"; a TOP load from "3" requests "1" and a failure restores "3".
        final String shownPage = params.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            params.put("page", "1");
        } else {
            // Integer.parseInt throws if "page" ever holds something that is not a decimal number.
            params.put("page", String.valueOf(Integer.parseInt(params.get("page")) + 1));
        }
        DecorationBiz.getInstance(mContext).getDesignerList(params, new Subscriber() {
            @Override
            public void onNext(Object response) {
                // The subscriber is raw, so the response is cast to reach the typed handler.
                onDesignerResponse((BaseResponse) response);
            }

            @Override
            public void onCompleted() {
                // The success path clears the spinner here, because onDesignerResponse does not
                // touch it.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // This undoes the page change made in loadDesigners, so the next pull-up asks for
                // the page after the items still shown.
                revertPage(shownPage);
                emptyView.setFetchError();

                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            public void onDesignerResponse(BaseResponse<BaseListResponseData<DesignerDetail>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        designerAdapter.setItems(response.getData().getList());
                    } else {
                        designerAdapter.appendItems(response.getData().getList());
                    }
                    // When the adapter holds every item the server counts, only pull-down remains.
                    // With a total of 25, 25 loaded items give TOP and 20 give BOTH.
                    if (designerAdapter.getDataSize() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // A successful but empty result then shows the no-data state instead of a
                    // leftover fetch error.
                    emptyView.setNoDataError();
                } else {
                    // A non-success code from the server is handled like a network error: the page
                    // is restored, the error state is shown, and the server's description is
                    // toasted.
                    revertPage(shownPage);
                    emptyView.setFetchError();

                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    // put back the page number of the items shown after a failed load
    private void revertPage(String shownPage) {
        params.put("page", shownPage);
    }
}
