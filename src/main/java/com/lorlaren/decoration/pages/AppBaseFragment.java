/*
 * Base fragment that keeps one inflated root view for its whole life and reports page visibility
 * to Umeng analytics. Lifecycle calls and setUserVisibleHint are forwarded to a
 * UserVisibleController, which calls back through onVisibleToUserChanged and
 * callSuperSetUserVisibleHint. Subclasses supply the layout id, the page id and initView.
 */
package com.lorlaren.decoration.pages;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetor.base.common.pages.BaseFragment;
import com.raltetor.base.common.utils.JLog;
import com.umeng.analytics.MobclickAgent;

public abstract class AppBaseFragment extends BaseFragment implements UserVisibleController.VisibilityListener {
    public Context mContext;
    protected View mView;
    /**
     * Receives this fragment in both of its roles, so the controller can hold visibility state and
     * report changes back.
     */
    private UserVisibleController userVisibleController = new UserVisibleController(this, this);
    protected boolean isDataInitiated;

    public abstract String getPageId();

    @Override
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because onCreateView, which runs after onCreate, inflates with it.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated and initView is called only once. When the view is recreated the
        // same root is reused, so state set on it survives.
        if (mView == null) {
            mView = View.inflate(mContext, getLayoutId(), null);
            initView(mView);
        } else {
            // A reused root may still be attached to its previous container. It is detached first
            // because a view that has a parent cannot be added to another one.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userVisibleController.activityCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        userVisibleController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisibleController.pause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleController.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        // Lets the controller reach the base setUserVisibleHint without re-entering the override
        // above, which would forward back to the controller.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // A null page id means no analytics events, so a page opts out by returning null.
        if (isVisibleToUser) {
            if (getPageId() != null) {
                JLog.e("page start====>", getPageId());
                MobclickAgent.onPageStart(getPageId());
            }
        } else {
            if (getPageId() != null) {
                JLog.e("page end  ====>", getPageId());
                MobclickAgent.onPageEnd(getPageId());
            }
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getPageIdForTouchDown(){
        return null;
    }


    @Override
    protected abstract void initView(View parentView);
}
