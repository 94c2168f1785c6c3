/*
 * Shows decoration photos in a two-column staggered grid that pages through
 * DecorationBiz.getPhotoList, with filter tabs built from the saved photo types. requestParams is
 * the shared query state: initRequestParams seeds page and page_size, each filter selection writes
 * its type key, and loadPhotos sets or advances page before every request. analyticsParams mirrors
 * that state for AnalyzeAgent, holding page_index and one value per filter key, and is reported
 * each time an analytics page ends. initView builds the views, loads page 1 and only then adds the
 * filter tabs; later loads come from swipe gestures and filter picks, while favourite and image
 * events arrive through an EventBus subscription held from onAttach to onDetach.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.RefreshImageEvent;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeIndex;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.GalleryAdapter;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.decoration.view.expandtab.ExpandTabView;
import com.lorlaren.decoration.view.expandtab.PopOneGridView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class ListGalleryFragment extends AppBaseFragment {
    private SwipyRefreshLayout swipeRefreshLayout;
    private GalleryAdapter photoAdapter;

    private RecyclerView recyclerView;

    private ExpandTabView expandTabView;

    /**
     * Query sent with every photo request; all values are strings, so page is parsed and stored
     * back as text on each pull-up.
     */
    private HashMap<String, String> requestParams;

    private EmptyView emptyView;

    /**
     * For each filter key, the tab position and the position of each option id in that tab; filled
     * by initTypeFilters and read by onRefreshImageEvent to select a tab item.
     */
    private Map<String, TypeIndex> typeIndexMap = new HashMap<>();
    /**
     * Reported at each analytics page end and with the filter event: page_index plus one entry per
     * filter key, where "0" stands for the option with an empty id.
     */
    private AnalyEventMap analyticsParams = new AnalyEventMap();
    private ImageView selectCityView;

    @Override
    public String getPageId() {
        // Serves both as the analytics page id and as the page name passed to UserLoveModuleUtil.
        return "page_main_tab_photo_list";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Starts an analytics page when the tab is shown and ends it with the current
        // analyticsParams when it is hidden.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_gallery;
    }

    @Override
    protected void initView(View rootView) {
        // Must run before loadPhotos below, which reads and writes both requestParams and
        // analyticsParams.
        initRequestParams();

        // Built in code and added to the root last, so it is drawn above the grid; the root must
        // be a ViewGroup for the cast, and the centering rule applies only inside a
        // RelativeLayout.
        emptyView = new EmptyView(mContext);
        RelativeLayout.LayoutParams lpEmpty = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpEmpty.addRule(RelativeLayout.CENTER_VERTICAL);
        emptyView.setLayoutParams(lpEmpty);
        ((ViewGroup) rootView).addView(emptyView);

        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expand_tab);
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_container);
        selectCityView = (ImageView) rootView.findViewById(R.id.iv_select_city);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down closes the current analytics page and starts a new one before
                // page_index goes back to 1. A pull-up does its own end and start inside loadPhotos.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadPhotos(direction);
            }
        });

        selectCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SelectLocationActivity.class);
                // Request code 257; onActivityResult here only passes results on to the base
                // class.
                startActivityForResult(intent, 257);
            }
        });

        photoAdapter = new GalleryAdapter(mContext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        // Two vertical columns in which items of different heights are packed column by column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(new GalleryAdapter.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                if (view.getId() == R.id.iv_cover) {
                    // Opens the pager with the adapter's whole model list, starting at the tapped
                    // position.
                    PhotoPageActivity.start(mContext, photoAdapter.getModels(), pos);
                } else if (view.getId() == R.id.iv_user_fav) {
                    // Toggling a favourite needs a logged-in user; otherwise the login screen
                    // opens and the tap does nothing else.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operatePhotoFav(mContext, view, photoAdapter, pos, getPageId());
                    }
                }

            }
        });

        // initData is empty here. The first load asks for page 1 before initTypeFilters runs, so
        // it carries no filter keys.
        initData();
        loadPhotos(SwipyRefreshLayoutDirection.TOP);
        initTypeFilters();
    }

    @Override
    protected void initData() {
    }

    private void initRequestParams() {
        requestParams = new HashMap<>();
        // Pages count from 1; loadPhotos resets this to "1" for every direction except BOTTOM.
        requestParams.put("page", "1");
        requestParams.put("page_size", Constants.PAGE_SIZE);
        analyticsParams.put("page_index", "1");
    }


    private void initTypeFilters() {
        // Without saved types no tabs are added, and typeIndexMap stays empty.
        final List<TypeBean> typeBeans = TypeSPUtils.getPhotoType(mContext);
        if (typeBeans == null) {
            return;
        }
        for (int i = 0; i < typeBeans.size(); i++) {
            final TypeBean typeBean = typeBeans.get(i);
            // layout of the filter grid items
            int layoutId = R.layout.expand_tab_popview_item1_layout;
            // The style_id type uses the item_find_case cell layout; every other type uses the
            // default layout.
            if (typeBean.getKey().equals("style_id")) {
                layoutId = R.layout.item_find_case;
            }
            // add first object
            TypeList allOption = new TypeList();
            allOption.setName("全部");
            allOption.setId("");
            allOption.setIcon("assets://bg_all_type.png");
            // Inserted at index 0 of the list held by the TypeBean, so the empty-id option leads
            // every tab and the real options shift up by one.
            typeBean.getList().add(0, allOption);


            TypeIndex typeIndex = new TypeIndex();
            typeIndex.setPos(i);
            // Maps each option id to its index, counting the added option: a type with two options
            // gets the empty id at 0 and its own options at 1 and 2.
            for (int j = 0; j < typeBean.getList().size(); j++) {
                TypeList subTypeBean = typeBean.getList().get(j);
                typeIndex.setSub_index(subTypeBean.getId(), j);
            }
            typeIndexMap.put(typeBean.getKey(), typeIndex);
            // Each filter starts at "0" in analytics, the same value the empty-id option reports
            // when it is picked.
            analyticsParams.put(typeBean.getKey(), "0");
            expandTabView.addItemToExpandTab(typeBean.getName(), typeBean.getList(), layoutId, new PopOneGridView.OnSelectListener() {
                @Override
                public void getValue(TypeList typeBeanItem, int position) {
                    // Ends the analytics page with the old filter values before they change;
                    // onFilterChanged then logs the new ones.
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
                    if (TextUtils.isEmpty(typeBeanItem.getId())) {
                        analyticsParams.put(typeBean.getKey(), "0");
                    } else {
                        analyticsParams.put(typeBean.getKey(), typeBeanItem.getId());
                    }
                    // The raw id is sent, so the leading option sends an empty value for this key
                    // instead of removing it.
                    requestParams.put(typeBean.getKey(), typeBeanItem.getId());
                    onFilterChanged();
                }

                @Override
                public void onPopShow() {

                }

            });
        }
    }


    public void onFilterChanged() {
        // Analytics failures are caught and printed so they cannot stop the reload below.
        try {
            // A new filter choice starts again at page 1, so page_index is reset before the event
            // is logged.
            analyticsParams.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent("filter_photo_list", getPageId(), analyticsParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadPhotos(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadPhotos(final SwipyRefreshLayoutDirection direction) {
        // Turns the spinner on for loads started in code as well as for those started by a pull
        // gesture.
        swipeRefreshLayout.setRefreshing(true);
        // A pull-up moves the page forward, for example "2" to "3", and reports it as a new
        // analytics page with page_index "3".
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                int page = Integer.parseInt(requestParams.get("page"));
                requestParams.put("page", String.valueOf(page + 1));
            } catch (Exception e) {
                // If page is missing or not a number, as after onRefreshImageEvent clears
                // requestParams, the parse throws and loading restarts at "1".
                requestParams.put("page", "1");
            }

            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
            AnalyzeAgent.getInstance().onPageStart();
            analyticsParams.put("page_index", requestParams.get("page"));
        } else {
            // Every direction other than BOTTOM, TOP included, reloads from page 1.
            requestParams.put("page", "1");
            analyticsParams.put("page_index", requestParams.get("page"));
        }

        DecorationBiz.getInstance(mContext.getApplicationContext()).getPhotoList(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // The failed page is asked for again on the next pull-up.
                    requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) - 1));
                }
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setFetchError();
                swipeRefreshLayout.setRefreshing(false);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object responseData) {
                // The raw Subscriber receives an Object, which is cast to BaseResponse and passed
                // on without a check.
                handleResponse((BaseResponse) responseData);
            }


            public void handleResponse(BaseResponse<CaseBaseAttrsList<ImageModel>> responseData) {
                if (Constants.RESPONE_SUCCESS.equals(responseData.getCode())) {
                    // A first page replaces the whole list. A pull-up appends and notifies only
                    // the new range, for example 20 old items plus 20 new ones gives
                    // notifyItemRangeInserted(20, 20).
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        photoAdapter.clearModels();
                        photoAdapter.addModels(responseData.getData().getList());
                        photoAdapter.notifyDataSetChanged();
                    } else {
                        int oldPosition = photoAdapter.getItemCount();
                        photoAdapter.addModels(responseData.getData().getList());
                        photoAdapter.notifyItemRangeInserted(oldPosition, photoAdapter.getItemCount() - oldPosition);
                    }

                    // Once the adapter holds as many models as the server total, only pull-down
                    // stays enabled; otherwise pull-up can fetch the next page.
                    if (photoAdapter.getModelCount() == responseData.getData().getTotal()) {
                        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // The empty view shows only when the grid has no items after this response.
                    if (photoAdapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setNoDataError();
                        emptyView.setEmptyViewTitle("很抱歉，暂时还没有装修效果图");
                    }

                } else {
                    // A non-success code keeps the current items and shows the server's
                    // description.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, responseData.getDescription());
                }
            }

        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds every item on resume, but only after some items have loaded.
        if (recyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subscription lasts from attach to detach, longer than the views, so the subscribers
        // below check the views or adapter before using them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(PhotoFavChangedEvent event) {
        if (photoAdapter != null) {
            // Passes the event's counts to the adapter; nothing happens before initView has
            // created it.
            photoAdapter.updateFavoriteCount(event.getCounts());
        }
    }

    // resets the filters and selects the type and sub item carried by the event
    @Subscribe
    public void onRefreshImageEvent(RefreshImageEvent event) {
        // Does nothing before initView. This clears every filter value and page and restores only
        // page_size. The tab position is looked up by event.key and the sub index by event.id.
        if (expandTabView != null) {
            requestParams.clear();
            // This also removes page_index and every filter key from analytics until later
            // selections put them back.
            analyticsParams.getMap().clear();
            requestParams.put("page_size", Constants.PAGE_SIZE);
            expandTabView.resetViewOther(typeIndexMap.get(event.key).pos);
            expandTabView.setCurrentItem(typeIndexMap.get(event.key).pos, typeIndexMap.get(event.key).getSub_map(event.id));
        }
    }


}
