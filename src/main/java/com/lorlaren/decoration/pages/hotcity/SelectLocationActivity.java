/*
 * Hosts the city picker: a pull-to-refresh list of cities backed by CityListAdapter, with a side
 * letter bar that scrolls the list. Once setup is done it fetches the city list from the server
 * and restarts the application's location client. The location result arrives as a CityChoice
 * event over EventBus and updates the adapter's location row. Picking any city returns its id,
 * name and province as the activity result, saves it when save_city is set, and finishes.
 * Registering with EventBus in onCreate is paired with unregistering in onDestroy.
 */
package com.lorlaren.decoration.pages.hotcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.JApplication;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CityChoice;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class SelectLocationActivity extends BaseDecorationActivity {

    private HeadView headView;
    private SwipyRefreshLayout swipeContainer;
    private ListView listviewAllCity;
    private TextView tvLetterOverlay;
    private SideLetterBar sideLetterBar;
    private CityListAdapter mCityAdapter;
    /**
     * Request code used by startActivityForResult, for callers to match in onActivityResult.
     */
    public static final int SELECT_CITY_REQUEST = 0x113;
    /**
     * True only when the intent carries save_city=true, as startActivityForResult sets. A picked
     * list, hot or located city is then also saved to LocationSPUtil.
     */
    boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        // setStatusBarColor exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_theme));
        }
        initView();
        // Registration lets onLocaionSuccess receive location events. It must stay matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            isSave = b.getBoolean("save_city");
        }

        // Posting to headView defers the fetch and the location restart to a later pass of the UI
        // thread's queue, after onCreate has finished setting up the list and spinner.
        headView.post(new Runnable() {
            @Override
            public void run() {
                fetchData();
                JApplication.getInstance().locationClient.reStart();
            }
        });

    }

    @Override
    public String getPageId() {
        // Page id passed to the analytics agent in onPause.
        return "page_select_city";
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the picker with save_city set, so the chosen city is saved as well as returned.
     */
    public static void startActivityForResult(Activity context) {
        Intent intent = new Intent(context, SelectLocationActivity.class);
        intent.putExtra("save_city", true);
        context.startActivityForResult(intent, SELECT_CITY_REQUEST);
    }

    private void initView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headView.setTitle(getString(R.string.text_select_location));
        headView.setTitleColor(R.color.color_white);

        swipeContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
        //设置下拉刷新的进度圈颜色
        swipeContainer.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.color_theme));
        // Pull-to-refresh in either direction repeats the full fetch.
        swipeContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                fetchData();
            }
        });

        listviewAllCity = (ListView) findViewById(R.id.listview_all_city);
        mCityAdapter = new CityListAdapter(getApplicationContext());
        mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(City city) {
                Intent intent = new Intent();
                intent.putExtra("city_id", city.getCity_id());
                intent.putExtra("cityName", city.getCity_name());
                intent.putExtra("province_name", city.getProvince_name());
                intent.putExtra("province_id", city.getProvince_id());
                setResult(RESULT_OK, intent);
                if (isSave) {
                    LocationSPUtil.saveSelectCity(SelectLocationActivity.this, city);
                }
                finish();
            }

            @Override
            public void onLocateClick() {
                // Only restarts location. The adapter has already switched itself back to the
                // locating state.
                JApplication.getInstance().locationClient.reStart();
            }

            @Override
            public void onLocateCityClick(City city) {
                Intent intent = new Intent();
                intent.putExtra("city_id", city.getCity_id());
                intent.putExtra("cityName", city.getCity_name());
                intent.putExtra("province_name", city.getProvince_name());
                intent.putExtra("province_id", city.getProvince_id());
                setResult(RESULT_OK, intent);
                if (isSave) {
                    LocationSPUtil.saveSelectCity(SelectLocationActivity.this, city);
                }
                finish();
            }
        });
        listviewAllCity.setAdapter(mCityAdapter);

        tvLetterOverlay = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(tvLetterOverlay);
        // Scrolls the list to the first row of the touched label. The header labels map to rows 0
        // and 1.
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                if (mCityAdapter != null) {
                    listviewAllCity.setSelection(mCityAdapter.getLetterPosition(letter));
                }

            }
        });
    }

    private void fetchData() {
        // The spinner is shown before the request, and both onCompleted and onError clear it.
        swipeContainer.setRefreshing(true);

        MineBiz.getInstance(getApplicationContext()).getCityList(new Subscriber<BaseResponse<CityData>>() {
            @Override
            public void onCompleted() {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeContainer.setRefreshing(false);
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CityData> cityDataBaseResponse) {
                // The adapter is filled and the data cached in LocationSPUtil only when the
                // response code equals the success constant. Otherwise its description is shown as
                // a toast and the list stays as it was.
                if (Constants.RESPONE_SUCCESS.equals(cityDataBaseResponse.getCode())) {
                    mCityAdapter.addDatas(cityDataBaseResponse.getData().getCity_list(), cityDataBaseResponse.getData().getHot_city_list());
                    LocationSPUtil.saveAllCity(SelectLocationActivity.this, cityDataBaseResponse.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), cityDataBaseResponse.getDescription());
                }
            }
        });
    }

    @Subscribe
    public void onLocaionSuccess(final CityChoice event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCityAdapter.updateLocateState(event.getPosition(), event.getCity());
            }
        });
    }

}
