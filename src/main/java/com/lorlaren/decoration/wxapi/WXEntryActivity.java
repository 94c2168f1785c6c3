/*
 * Receives the WeChat SDK callback. A fresh launch and a reused instance both pass their intent to
 * handleIntent, which calls back onReq or onResp. Only an auth response is acted on, by writing
 * static fields on LoginActivity, and the activity finishes after any response.
 */
package com.lorlaren.decoration.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：把授权码交给登录页，由登录页在 onResume 中完成微信登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the newest intent for this reused instance.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Any errCode other than ERR_OK stores an empty code instead of the response's code.
            // The pending flag is set either way, so the login page reacts in both cases.
            LoginActivity.weChatCode = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            LoginActivity.weChatLoginPending = true;
        }
        finish();
    }
}
