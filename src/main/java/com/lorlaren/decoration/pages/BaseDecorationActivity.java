/*
 * Supplies the shared base for the decoration screens. On create, it asks for the phone-state
 * permission on the start-up-after screen only; when that is granted, it stores the device IMEI in
 * RunTimeConstant. Each resume and pause is reported to MobclickAgent, and page start/end events
 * are added when the subclass's getPageId() returns a non-empty id. A local-broadcast receiver can
 * close the free-apply web screen, and it is unregistered in onDestroy. The status-bar tint is
 * also applied here.
 */
package com.lorlaren.decoration.pages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.raltetor.base.common.pages.BaseActivity;
import com.raltetor.base.common.utils.DeviceManager;
import com.raltetor.base.common.utils.SystemBarTintManager;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseDecorationActivity extends BaseActivity {
    /**
     * Static and set to this base class's simple name, so subclasses that log with TAG also log as
     * "BaseDecorationActivity".
     */
    public static String TAG = BaseDecorationActivity.class.getSimpleName();

    private static boolean isForeground = false;

    /**
     * Ties the request sent in initPermissionRequest to the result handled in
     * onRequestPermissionsResult.
     */
    private static final int READ_PHONE_STATE_REQUEST_CODE = 0x1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass, so the class-name test inside initPermissionRequest decides
        // which screen asks for the permission.
        initPermissionRequest();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private String getTouchPageId() {
        // Uses the touch-down id when it is non-null and non-empty, and falls back to getPageId()
        // otherwise; with the default null override, the result is always getPageId().
        return TextUtils.isEmpty(getPageIdForTouchDown()) ? getPageId() : getPageIdForTouchDown();
    }

    /**
     * Override to give touch events a page id that differs from the one used for page tracking.
     */
    protected String getPageIdForTouchDown() {
        return null;
    }

    @Override
    public void setStatusBar(int colorResId) {
        // 设置状态栏透明
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, the status bar becomes translucent so that the tint view added below
            // shows through.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // colorResId must name a color resource, because getColor throws for an id that does not
        // resolve to one.
        tintManager.setStatusBarTintColor(getResources().getColor(colorResId));
    }

    private void initPermissionRequest() {
        // Runtime permissions exist only from API 23. Only a local class name containing
        // "StartUpAfterActivity" qualifies, so StartUpActivity itself never asks.
        if (getLocalClassName().contains("StartUpAfterActivity") && Build.VERSION.SDK_INT >= 23) {
            //检测是否有读取电话状态的权限（Manifest.permission.READ_PHONE_STATE）
            int permitState = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());

            // 没有权限时申请
            if (permitState != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, and the user's answer arrives in
                // onRequestPermissionsResult with READ_PHONE_STATE_REQUEST_CODE.
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        READ_PHONE_STATE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST_CODE:
                // Only one permission was requested, so only index 0 is checked. An interrupted
                // request gives empty arrays, and the length test skips that case.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果获取读取电话状态的权限成功就获取IMEI号码
                    RunTimeConstant.DEVICE_IMEI = DeviceManager.getIMEI(getApplicationContext());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Unregistering a receiver that was never registered is tolerated by
        // LocalBroadcastManager, so this runs for every subclass.
        lbm.unregisterReceiver(mToServiceReceiver);
    }

    private BroadcastReceiver mToServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Finishes only when both tests pass: the action must equal the package name with
            // "wjapp_backapp" appended, and the local class name must contain
            // "FreeApplyWebViewActivity". Any other subclass ignores the broadcast.
            if ((getPackageName() + "wjapp_backapp").equals(intent.getAction()) && getLocalClassName().contains("FreeApplyWebViewActivity")) {
                finish();
            }
        }
    };

    private void initBroadCastReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter itFilter = new IntentFilter();
        // Builds the same action string that onReceive compares against, so the two must stay in
        // step.
        itFilter.addAction(getPackageName() + "wjapp_backapp");
        lbm.registerReceiver(mToServiceReceiver, itFilter);
    }

    /**
     * A null or empty id turns off MobclickAgent page start/end tracking in onResume and onPause.
     */
    public abstract String getPageId();

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with MobclickAgent.onPause in onPause, and the page start here pairs with the page
        // end there for the same id.
        MobclickAgent.onResume(this);
        if (!TextUtils.isEmpty(getPageId())) {
            MobclickAgent.onPageStart(getPageId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (!TextUtils.isEmpty(getPageId())) {
            MobclickAgent.onPageEnd(getPageId());
        }
    }
}
