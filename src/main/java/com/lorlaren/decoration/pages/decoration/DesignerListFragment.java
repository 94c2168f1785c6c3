/*
 * Shows a paged, pull-to-refresh list of designers filtered by city, an optional company id and an
 * optional name keyword, and opens a detail screen when a row is tapped. The map requestParams
 * holds the query that every load shares. initParams seeds it once the views exist, and
 * loadDesigners rewrites page and name before each request. The city picker result or a
 * LocationChangeEvent swaps city_id and reloads from page 1. pageEventMap mirrors city, page and
 * keyword for the analytics reports sent on hide, on top refresh and for each further page.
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
import com.lorlaren.decoration.event.LocationChangeEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class DesignerListFragment extends AppBaseFragment implements View.OnClickListener {

	/**
	 * Holds the rows shown; its size is compared with the server total to decide whether pulling
	 * up may fetch more.
	 */
	private DesignerAdapter designerAdapter;

	public AppCompatAutoCompleteTextView searchEdit;//auto_complete_search_content

	public ImageView searchButton;//iv_search

	public TextView locationText;

	public ListView designerListView;

	public SwipyRefreshLayout refreshLayout;

	/**
	 * Query sent with each designer request: city_id, page_size and page are present after
	 * initParams, company_id only when the arguments carry one, and name only while the search box
	 * had text at the last top load.
	 */
	private HashMap<String, String> requestParams;

	private EmptyView emptyView;

	private String cityId;
	private String cityName;

	/**
	 * Analytics attributes sent with each onPageEnd; kept in step with requestParams so reports
	 * carry the current city, page index and keyword.
	 */
	private AnalyEventMap pageEventMap = new AnalyEventMap();
	//--------------------------------埋点
	@Override
	public String getPageId() {
		return "page_main_tab_designer_list";
	}

	/**
	 * Starts page timing when the tab becomes visible and reports it, with the current attributes,
	 * when the tab is hidden.
	 */
	@Override
	public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
		super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
		if (isVisibleToUser) {
			AnalyzeAgent.getInstance().onPageStart();
		} else {
			AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_designer_list;
	}

	@Override
	protected void initView(View rootView) {
		initSearchViews(rootView);
		designerListView = (ListView) rootView.findViewById(R.id.lv_designer);

		// Hides the soft keyboard as soon as the user starts dragging the list, so the search
		// keyboard does not stay over the rows.
		designerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					ActivityUtil.hideSoft(getActivity());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		designerAdapter = new DesignerAdapter(mContext);
		emptyView = new EmptyView(mContext);
		designerAdapter.setEmptyView(emptyView);
		designerListView.setAdapter(designerAdapter);
		designerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the adapter directly and only the designer's id is passed
				// to the detail screen.
				DesignerDetailActivity.start(getActivity(), designerAdapter.getItem(position).getId());
			}
		});

		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
				// A pull from the top closes the current analytics page before the reload restarts
				// at page 1; a bottom pull reports inside loadDesigners instead.
				if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP){
					AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
				}
				loadDesigners(swipyRefreshLayoutDirection);
			}

		});
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parameters are built before the first load because loadDesigners reads and rewrites
        // requestParams, and initParams writes to locationText, so the views must already be
        // found.
        initParams();
        initData();
    }

    /**
     * Rebuilds the query from the stored city. A saved city with a non-empty id is used and its
     * name shown; otherwise city_id "0" is sent with the fixed fallback label. company_id is added
     * only when the fragment arguments hold a non-empty one, and paging starts at page "1".
     */
    private void initParams(){
        requestParams = new HashMap<>();
        City city = LocationSPUtil.getSelectCity(mContext);
        if (city != null && !TextUtils.isEmpty(city.getCity_id())) {
            requestParams.put("city_id", city.getCity_id());
            pageEventMap.put("city_id", city.getCity_id());

            locationText.setText(city.getCity_name());
        }else{
            requestParams.put("city_id", "0");
            pageEventMap.put("city_id", "0");
            locationText.setText("全国");
        }

        Bundle arg = this.getArguments();
        if (arg != null && !TextUtils.isEmpty(arg.getString("company_id"))){
            requestParams.put("company_id", arg.getString("company_id"));
        }

        // page_size stays fixed; page is a decimal string that loadDesigners parses and
        // increments.
        requestParams.put("page_size", Constants.PAGE_SIZE);
        requestParams.put("page", "1");
        pageEventMap.put("page_index", "1");
        pageEventMap.put("page_id", getPageId());
    }

	private void initSearchViews(View rootView){
		locationText = (TextView) rootView.findViewById(R.id.tv_location);
		locationText.setOnClickListener(this);

		searchEdit = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.auto_complete_search_content);
		searchEdit.setHint("搜索设计师");
		// Any editor action, such as the keyboard's search key, takes the same path as tapping the
		// search icon; returning true consumes the action.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// searchButton is assigned a few lines below, and this listener only runs later on
				// user input.
				searchButton.performClick();
				return true;
			}

		});
		searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case SelectLocationActivity.SELECT_CITY_REQUEST:
					cityId = data.getStringExtra("city_id");
					cityName = data.getStringExtra("cityName");
					locationText.setText(cityName);
					// Cleared before the load because a top load takes its keyword from
					// searchEdit.
					searchEdit.setText("");
					requestParams.put("city_id", cityId);
					pageEventMap.put("city_id", cityId);
					requestParams.remove("name");
					loadDesigners(SwipyRefreshLayoutDirection.TOP);
					break;
			}
		}
	}

	@Override
	protected void initData() {
		loadDesigners(SwipyRefreshLayoutDirection.TOP);
	}

	/**
	 * The direction picks the mode. TOP resets page to "1" and reads the keyword from the search
	 * box, removing name when it is empty. Any other direction moves to the next page, for example
	 * "2" becomes "3", reports the previous analytics page and keeps the name from the last top
	 * load. The response then replaces or appends rows and sets which pulls are allowed.
	 */
	private void loadDesigners(final SwipyRefreshLayoutDirection direction) {
	    // Leaves the spinner alone when the user's own pull already shows it.
	    if (!refreshLayout.isRefreshing()) {
	        refreshLayout.setRefreshing(true);
	    }
        // Page of the rows on screen before this request; both failure paths restore it.
        final String shownPage = requestParams.get("page");
        if (direction == SwipyRefreshLayoutDirection.TOP){
            requestParams.put("page", "1");
            pageEventMap.put("page_index", requestParams.get("page"));
            if (TextUtils.isEmpty(searchEdit.getText())) {
                pageEventMap.put("keyword", "");
                requestParams.remove("name");
            } else {
                pageEventMap.put("keyword", searchEdit.getText().toString());
                requestParams.put("name", searchEdit.getText().toString());
            }
        }else{
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
            pageEventMap.put("page_index", requestParams.get("page"));
        }
        DecorationBiz.getInstance(mContext).getDesignerList(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // Undoes the page change so the next pull-up asks for the page after the rows shown.
                rollbackPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object o) {
                BaseResponse<BaseListResponseData<DesignerDetail>> response = (BaseResponse<BaseListResponseData<DesignerDetail>>) o;
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        designerAdapter.setItems(response.getData().getList());
                    } else {
                        designerAdapter.appendItems(response.getData().getList());
                    }
                    // When the adapter size after the update equals the server total, for example
                    // 40 of 40, only top pulls stay enabled; at 20 of 40, bottom pulls fetch the
                    // next page.
                    if (designerAdapter.getDataSize() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // After a success the empty view is set to the no-data state, so an empty
                    // result shows the no-designer message rather than a fetch error.
                    emptyView.setNoDataError();
                    emptyView.setEmptyViewTitle("很抱歉，暂时还没有设计师信息");
                }else{
                    // A non-success code keeps the rows already shown, restores the page and shows
                    // the server's description.
                    rollbackPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    /**
     * 回滚页数
     */
    private void rollbackPage(String shownPage){
        // Back to the page of the rows shown: a failed "4" becomes "3", a failed reload too.
        requestParams.put("page", shownPage);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_search:
				// Hides the keyboard, then reloads from page 1 with whatever text the search box
				// holds.
				ActivityUtil.hideSoft(getActivity());
				loadDesigners(SwipyRefreshLayoutDirection.TOP);
				break;
			case R.id.tv_location:
				// The chosen city comes back through onActivityResult under SELECT_CITY_REQUEST.
				startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class), SelectLocationActivity.SELECT_CITY_REQUEST);
				// Gives the picker the dialog-style enter animation; exit animation 0 means no
				// animation for this screen.
				getActivity().overridePendingTransition(R.anim.translate_dialog_in, 0);
				break;
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered while attached and unregistered in onDetach, so location events only reach an
        // attached fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
	public void onLocationChange(LocationChangeEvent event){
		City city = LocationSPUtil.getSelectCity(mContext);
		if (!TextUtils.isEmpty(city.getCity_id()) && !requestParams.get("city_id").equals(city.getCity_id())) {
			cityId = city.getCity_id();
			cityName = city.getCity_name();
			requestParams.put("city_id", city.getCity_id());
			pageEventMap.put("city_id", city.getCity_id());
			locationText.setText(city.getCity_name());
			loadDesigners(SwipyRefreshLayoutDirection.TOP);
		}
	}
}
