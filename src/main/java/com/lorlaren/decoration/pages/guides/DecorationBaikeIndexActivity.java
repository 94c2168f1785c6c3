/*
 * Shows the decoration encyclopedia index. onCreate sets the layout, prepares the title bar and a
 * list bound to BaikeIndexAdapter, then requests the index from DecorationBiz. On a success code,
 * a header holding the hot stories is placed above the list and the main entries go to the
 * adapter; other codes and errors show a toast. Page start and end are reported to AnalyzeAgent on
 * resume and pause.
 */
package com.lorlaren.decoration.pages.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.adapter.BaikeIndexAdapter;
import com.lorlaren.decoration.pages.adapter.BaikeStoryAdapter;
import com.lorlaren.decoration.utils.Constants;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 装修百科首页
 */
public class DecorationBaikeIndexActivity extends BaseDecorationActivity {
    private HeadView headView;
    private ListView listView;
    private BaikeIndexAdapter adapter;

    @Override
    public String getPageId() {
        return "page_baike_index";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_decoration_baike_index);

        // The list and adapter must exist before loadBaikeIndex, because its success path adds the
        // header to listView and sets items on adapter.
        initListView();

        loadBaikeIndex();
    }

    private void initListView() {
        initHeadView();

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        adapter = new BaikeIndexAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("装修百科");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadBaikeIndex() {
        // The dialog is closed in onCompleted or onError. The argument map stays empty, so no
        // query values are sent.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        HashMap<String, String> args = new HashMap<>();
        DecorationBiz.getInstance(getApplicationContext()).getBaikeIndex(args, new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
            }

            @Override
            public void onNext(Object response) {
                handleResponse((BaseResponse<BaikeIndexBean>) response);
            }

            public void handleResponse(BaseResponse<BaikeIndexBean> response) {
                if (!Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    return;
                }

                showBaikeIndex(response.getData());
            }
        });

    }

    /**
     * Builds a header with its own story list filled from data.hot and places it above the main
     * rows from data.list. Each call adds another header, and loadBaikeIndex runs only from
     * onCreate, so one header is added per activity instance.
     */
    private void showBaikeIndex(BaikeIndexBean data) {
        View headerView = getLayoutInflater().inflate(R.layout.view_baike_index_header, null);
        NoScrollListView storyListView = (NoScrollListView) headerView.findViewById(R.id.list_view);
        BaikeStoryAdapter storyAdapter = new BaikeStoryAdapter(this);
        storyListView.setAdapter(storyAdapter);
        storyAdapter.setItems(data.hot);
        listView.addHeaderView(headerView);

        adapter.setItems(data.list);
    }

    /**
     * Launches this page from any context; it takes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DecorationBaikeIndexActivity.class));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported on every pause and page start on every resume, so each return to
        // the page counts as a new visit.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }
}
