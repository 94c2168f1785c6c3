/*
 * Lists building cases with pull-to-refresh paging, filtered by city, the stored latitude and
 * longitude, and an optional name keyword; tapping a row opens the case detail screen with the
 * whole item. initView wires the views, builds requestParams and issues the first load. Every
 * later load goes through loadBuildings, which refreshes lat and lng and rewrites page and name in
 * that shared map. The city picker result and LocationChangeEvent change city_id and reload from
 * page 1, and pageEventMap carries city, page and keyword to analytics.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.LocationChangeEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.BuildingCaseAdapter;
import com.lorlaren.decoration.pages.cases.BuildingCaseDetailActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class ListBuildingFragment extends AppBaseFragment implements View.OnClickListener {

	/**
	 * Used both as the page_id attribute and as the identifier in each onPageEnd report.
	 */
	@Override
	public String getPageId() {
		return "page_main_tab_building_case_list";
	}

	/**
	 * Analytics attributes updated alongside requestParams and sent with every onPageEnd.
	 */
	private AnalyEventMap pageEventMap = new AnalyEventMap();
	@Override
	public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
		super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
		if (isVisibleToUser) {
			AnalyzeAgent.getInstance().onPageStart();
		} else {
			AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
		}
	}

	private AppCompatAutoCompleteTextView searchEdit;//auto_complete_search_content

	private ImageView searchButton;//iv_search

	private TextView locationText;

	private ListView buildingListView;

	private BuildingCaseAdapter buildingAdapter;

	private SwipyRefreshLayout refreshLayout;

	private EmptyView emptyView;

	/**
	 * Query shared by every load: city_id, page_size and page after initParams, lat and lng
	 * overwritten on each load, and name only while the search box had text at the last non-bottom
	 * load.
	 */
	private HashMap<String, String> requestParams;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list_building;
	}


	@Override
	protected void initView(View rootView) {
		initSearchViews(rootView);
		buildingListView = (ListView) rootView.findViewById(R.id.list_view);
		// Dragging the list hides the soft keyboard opened by the search box.
		buildingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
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
		buildingAdapter = new BuildingCaseAdapter(mContext);
		emptyView = new EmptyView(mContext);
		buildingAdapter.setEmptyView(emptyView);
		buildingListView.setAdapter(buildingAdapter);
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Passes the tapped BuildingCaseBean itself to the detail screen rather than only
				// an id.
				BuildingCaseDetailActivity.start(mContext, buildingAdapter.getItem(position));
			}
		});

		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_container);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
				// A top pull closes the current analytics page; a bottom pull reports inside
				// loadBuildings after the page number moves.
				if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP){
					AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
				}
				loadBuildings(swipyRefreshLayoutDirection);
			}

		});
		// initParams writes locationText and loadBuildings reads requestParams, so both run only
		// after the search views and the list are set up above.
		initParams();
		loadBuildings(SwipyRefreshLayoutDirection.TOP);
	}

	/**
	 * Rebuilds the query from the stored city: a saved city with a non-empty id is sent and shown;
	 * otherwise city_id "0" is sent with the fixed fallback label. Paging starts at page "1".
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

		requestParams.put("page_size", Constants.PAGE_SIZE);
		requestParams.put("page", "1");
		pageEventMap.put("page_index", "1");
		pageEventMap.put("page_id", getPageId());
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_location:
				// The result is matched under SELECT_CITY_REQUEST in onActivityResult.
				startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class), SelectLocationActivity.SELECT_CITY_REQUEST);
				break;
			case R.id.iv_search:
				ActivityUtil.hideSoft(getActivity());
				loadBuildings(SwipyRefreshLayoutDirection.TOP);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case SelectLocationActivity.SELECT_CITY_REQUEST:
					String cityName = data.getStringExtra("cityName");
					String cityId = data.getStringExtra("city_id");
					locationText.setText(cityName);
					searchEdit.setText("");
					requestParams.put("city_id", cityId);
					pageEventMap.put("city_id", cityId);
					requestParams.remove("name");
					loadBuildings(SwipyRefreshLayoutDirection.TOP);
					break;
			}
		}
	}

	private void initSearchViews(View rootView) {
		locationText = (TextView) rootView.findViewById(R.id.tv_location);
		locationText.setOnClickListener(this);

		searchEdit = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.auto_complete_search_content);
		searchEdit.setHint("搜索楼盘");
		// The keyboard's action key behaves like tapping the search icon, and returning true
		// consumes it.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				searchButton.performClick();
				return true;
			}
		});
		searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);

	}
	private void loadBuildings(final SwipyRefreshLayoutDirection direction) {
		// Position is reread from LocationSPUtil on every load, so each new page carries the
		// latest stored coordinates.
		requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
		requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
		refreshLayout.setRefreshing(true);
		// Only BOTTOM appends. Any other direction resets to page 1 and takes the keyword from the
		// search box; a bottom load keeps the last "name". A failed load puts the page back.
		final String shownPage = requestParams.get("page");
		if (direction == SwipyRefreshLayoutDirection.BOTTOM){
			try{
				// A page value that fails to parse starts again at "1" instead of stopping the
				// load.
				requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
			}catch (Exception e){
				requestParams.put("page", "1");
			}
			// The finished page is reported before page_index moves to the new number, so each
			// page gets its own analytics entry.
			AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageEventMap);
			pageEventMap.put("page_index", requestParams.get("page"));
		}else{
			requestParams.put("page", "1");
			pageEventMap.put("page_index", requestParams.get("page"));

			if (TextUtils.isEmpty(searchEdit.getText())) {
				pageEventMap.put("keyword", "");
				requestParams.remove("name");
			} else {
				pageEventMap.put("keyword", searchEdit.getText().toString());
				requestParams.put("name", searchEdit.getText().toString());
			}
		}

		DecorationBiz.getInstance(mContext.getApplicationContext()).getBuildingList(requestParams, new Subscriber() {
			@Override
			public void onCompleted() {
				// Closes any loading dialog and stops the spinner once the request stream
				// finishes.
				ProgressDialogUtil.dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(Throwable e) {
				ProgressDialogUtil.dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
				// Restores the page of the rows already shown, so the next bottom pull asks for
				// the right page again.
				requestParams.put("page", shownPage);
				emptyView.setFetchError();
				ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
			}

			@Override
			public void onNext(Object o) {
				BaseResponse<BaseListResponseData<BuildingCaseBean>> response = (BaseResponse<BaseListResponseData<BuildingCaseBean>>) o;
				if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
					List<BuildingCaseBean> list = response.getData().getList();
					// Any direction other than BOTTOM replaces the rows, matching the page reset
					// to "1" above.
					if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
						buildingAdapter.setItems(list);
					} else {
						buildingAdapter.appendItems(list);
					}
					// Comparing the adapter size after the update with the server total, for
					// example 30 of 30, turns off pulling up; 10 of 30 leaves both directions on.
					if (buildingAdapter.getDataSize() == response.getData().getTotal()) {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					} else {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
					}
					// After a success the empty view switches to the no-data state, so an empty
					// result shows the no-building message instead of a fetch error.
					emptyView.setNoDataError();
					emptyView.setEmptyViewTitle("很抱歉，暂时还没有楼盘信息");
				}else{
					// A non-success code keeps the current rows, restores the page and shows the
					// server's description.
					requestParams.put("page", shownPage);
					emptyView.setFetchError();
					ToastView.showAutoDismiss(mContext, response.getDescription());
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onLocationChange(LocationChangeEvent event) {
		City city = LocationSPUtil.getSelectCity(mContext);
		if (!TextUtils.isEmpty(city.getCity_id()) && !requestParams.get("city_id").equals(city.getCity_id())) {
			requestParams.put("city_id", city.getCity_id());
			pageEventMap.put("city_id", city.getCity_id());
			locationText.setText(city.getCity_name());
			loadBuildings(SwipyRefreshLayoutDirection.TOP);
		}
	}
}
