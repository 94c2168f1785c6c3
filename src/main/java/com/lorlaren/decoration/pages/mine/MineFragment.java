/*
 * Backs the "mine" tab: it shows the signed-in user's avatar and nickname, routes taps to the
 * profile, favourites, customer-service call and feedback screens, and offers logout behind the
 * settings icon. refreshUserInfo redraws the header from LoginUtil's stored user data. It runs on
 * every onResume, after a logout, and whenever an EventBus UserStateChangeEvent arrives while the
 * fragment is attached. Taps that need an account fall back to LoginActivity when no one is signed
 * in. Visibility changes start and end analytics page timing under the id returned by getPageId.
 */
package com.lorlaren.decoration.pages.mine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.widget.AlertDialogUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.UserStateChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.mine.login.UserInfoActivity;
import com.lorlaren.decoration.utils.AppUtils;
import com.lorlaren.decoration.utils.ImageLoaderManager;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * 用户个人中心
 */

public class MineFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Shown only while user info is stored; tapping it opens the logout dialog.
     */
    private ImageView settingsView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private RelativeLayout favoriteLayout;
    private RelativeLayout editUserLayout;
    private RelativeLayout contactCsLayout;
    private RelativeLayout feedbackLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageId() {
        // Page id reported to AnalyzeAgent when the tab stops being visible.
        return "page_main_tab_mine";
    }

    @Override
    public void onVisibleToUserChanged(boolean visible, boolean invokeViaPager) {
        super.onVisibleToUserChanged(visible, invokeViaPager);
        // Becoming visible starts page timing and becoming hidden ends it under this fragment's
        // page id, so the two calls pair up for each visible period.
        if (visible) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected void initView(View contentView) {
        settingsView = (ImageView) contentView.findViewById(R.id.iv_settings);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.iv_user_photo);
        nicknameView = (TextView) contentView.findViewById(R.id.tv_user_name);
        favoriteLayout = (RelativeLayout) contentView.findViewById(R.id.rl_user_favorite);
        editUserLayout = (RelativeLayout) contentView.findViewById(R.id.rl_edit_user);
        contactCsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_contact_cs);
        feedbackLayout = (RelativeLayout) contentView.findViewById(R.id.rl_feedback);

        // Every view shares this fragment's onClick, which dispatches on the view id.
        settingsView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        editUserLayout.setOnClickListener(this);
        contactCsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    private void showLogoutDialog() {
        // Two-button dialog in which only the left button acts, by logging the user out; the right
        // button's handler does nothing.
        AlertDialogUtil.showTwoButtonDialog(getActivity(), getString(R.string.text_confirm_logout_title),
                null, new AlertDialogUtil.OnClickListener() {
                    @Override
                    public void onLeftButtonClickListener() {
                        // Logout steps run only while a session exists, since they read the login
                        // result and user info.
                        if (LoginUtil.isUserLogin(mContext)) {
                            // Analytics reads the user's id and login name here, before the local
                            // data is deleted below.
                            String user_base_id = LoginUtil.getLoginResult(mContext).getUser_base_id();
                            AnalyzeAgent.getInstance().onUserLogout(LoginUtil.getChannel(mContext),
                                    user_base_id, LoginUtil.getUserInfo(mContext).getLoginname());
                            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "login_out");
                            // Local login data is cleared and the header redrawn before the server
                            // call, so the screen shows the logged-out state without waiting for
                            // the network.
                            LoginUtil.deleteAllWithoutLastUserName(mContext);
                            refreshUserInfo();
                            LoginActivity.start(getActivity());
                            // None of the callbacks change state: onNext forwards to an empty
                            // handleResponse, and the others are empty.
                            LoginBiz.getInstance(mContext).userLogout(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResponse((BaseResponse) o);
                                }

                                public void handleResponse(BaseResponse response) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onRightButtonClickListener() {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each return to the fragment, which picks up changes made in the login or
        // profile screens.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Null user info is treated as logged out.
        UserInfo userInfo = LoginUtil.getUserInfo(mContext);
        if (userInfo != null) {
            settingsView.setVisibility(View.VISIBLE);
            // Loads the avatar through ImageLoaderManager with a default placeholder, and the
            // branch below also sets the URI directly on the Drawee view.
            new ImageLoaderManager(R.mipmap.ic_avatar_default, 200).show(userInfo.getImgfile(),avatarView);
            if (!TextUtils.isEmpty(userInfo.getImgfile())) {
                avatarView.setImageURI(Uri.parse(userInfo.getImgfile()));
            } else {
                // An empty URI clears any previous avatar when the stored user has no image.
                avatarView.setImageURI("");
            }
            nicknameView.setText(userInfo.getNickname());
        } else {
            // The logged-out state hides the settings icon, so the logout dialog cannot be
            // reached.
            settingsView.setVisibility(View.GONE);
            avatarView.setImageURI("");
            nicknameView.setText("登录");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Avatar, nickname and the edit row share one action: the profile screen when signed
            // in, the login screen otherwise.
            case R.id.iv_user_photo:
            case R.id.tv_user_name:
            case R.id.rl_edit_user:
                if (LoginUtil.isUserLogin(mContext)) {
                    UserInfoActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.iv_settings:
                showLogoutDialog();
                break;
            case R.id.rl_user_favorite:
                if (LoginUtil.isUserLogin(mContext)) {
                    UserFavoriteActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.rl_contact_cs:
                // Dials the phone number kept in the stored app info.
                String app_tel = AppInfoSPUtil.getAppInfo(mContext).getApp_tel();
                AppUtils.callPhone(mContext, app_tel);
                break;
            case R.id.rl_feedback:
                SuggestionActivity.start(mContext);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so user-state events can redraw the header only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserStateChange(UserStateChangeEvent event) {
        refreshUserInfo();
    }
}
