/*
 * A fragment base that inflates getLayoutId() without attaching it to the container, then hands
 * the root view to initView before returning it. onAttach stores the context in mContext through
 * onAttachToContext, which subclasses can override. initData is never called here.
 */
package com.raltetor.base.common.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    /**
     * 加载数据，由子类自行调用
     */
    protected void initData() {
    }

    protected void onAttachToContext(Context context) {
        mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }
}
