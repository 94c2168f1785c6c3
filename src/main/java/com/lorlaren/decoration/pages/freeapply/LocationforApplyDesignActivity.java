/*
 * A two-level province and city picker. Each onResume hides the list and fetches all provinces
 * with their cities through MineBiz. The Subscriber only stores a successful response in
 * provinces, and refreshList copies it into provinceList, the list backing the adapter. Tapping a
 * city returns the province and city ids and names to the caller with RESULT_OK and finishes with
 * a slide-out animation, while tapping a province only toggles its expansion.
 */
package com.lorlaren.decoration.pages.freeapply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.Province;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.ProvinceCityAdapter;
import com.lorlaren.decoration.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 选择地址（省份与城市两级）
 */
public class LocationforApplyDesignActivity extends BaseDecorationActivity {

    @Override
    public String getPageId() {
        return null;
    }

    private HeadView headView;
    private Map cityCache;
    /**
     * Holds the latest successful response; it stays null until one arrives, and a later failed
     * load keeps the earlier data.
     */
    private List<Province> provinces;
    private View emptyView;
    private ExpandableListView listView;
    private ProvinceCityAdapter cityAdapter;
    /**
     * The same list instance is handed to ProvinceCityAdapter, so refreshList must clear and
     * refill it rather than replace it, or the adapter would keep showing stale data.
     */
    private List<Province> provinceList = new ArrayList<Province>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_4_apply_design);
        setStatusBar(R.color.color_theme);
        initCache();
        setupList();
    }

    private void setupList() {
        initHead();
        // Inflated without a parent and added, hidden, beside the list, so refreshList can
        // register it as the list's empty view when no data has loaded.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        listView = (ExpandableListView) findViewById(R.id.pull_to_refresh_province_city_expandable);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        cityAdapter = new ProvinceCityAdapter(this, provinceList);
        listView.setAdapter(cityAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Result extras use the keys "province", "province_name", "city" and "city_name",
                // read from the same provinceList entries the adapter displays.
                Intent intent = new Intent();
                intent.putExtra("province", provinceList.get(groupPosition).getProvince_id());
                intent.putExtra("province_name", provinceList.get(groupPosition).getProvince_name());
                intent.putExtra("city", provinceList.get(groupPosition).getCity_list().get(childPosition).getCity_id());
                intent.putExtra("city_name", provinceList.get(groupPosition).getCity_list().get(childPosition).getCity_name());
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the tap, so the list's default group handling does not
                // run and this toggle is the only expand or collapse.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
                return true;
            }
        });
    }

    private void initCache() {
        cityCache = new HashMap();
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle(getString(R.string.select_location));
        headView.setLeftBtn(R.mipmap.back_white,
                new HeadView.OnButtonClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means every return to this screen fetches the list
        // again.
        loadProvinces();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so every way out uses the slide-out exit, including the header
        // back button and a city pick.
        overridePendingTransition(0, R.anim.translate_dialog_out);
    }

    private void refreshList() {
        // With no data, the list stays hidden from loadProvinces and only gets emptyView attached.
        if (provinces != null) {
            listView.setVisibility(View.VISIBLE);
            provinceList.clear();
            provinceList.addAll(provinces);

            cityAdapter.notifyDataSetChanged();
        } else {
            listView.setEmptyView(emptyView);
        }
    }

    private void loadProvinces() {
        // Hidden until refreshList shows it again, so a slow request never shows a half-filled
        // list.
        listView.setVisibility(View.GONE);
        MineBiz.getInstance(this).getProvinceCity(new Subscriber<BaseResponse<List<Province>>>() {
            @Override
            public void onCompleted() {
                // The list is refreshed on both completion and error, since onNext only stores the
                // data.
                refreshList();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                refreshList();
            }

            @Override
            public void onNext(BaseResponse<List<Province>> response) {
                handleProvinceResponse(response);
            }

            public void handleProvinceResponse(BaseResponse<List<Province>> response) {
                // A non-success code shows the server's description and leaves provinces as it
                // was, so refreshList shows any earlier data or the empty view.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    provinces = response.getData();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }
}
