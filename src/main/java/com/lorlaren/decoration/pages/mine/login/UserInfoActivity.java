/*
 * Shows and edits the logged-in user's profile: avatar, nickname, location and phone. Once the
 * header view is attached, onCreate fetches the profile from the server, caches it through
 * LoginUtil and fills the screen from that cache. Nickname and location edits stay on screen and
 * in fields until the save button sends them in one update. Camera and gallery picks go through a
 * permission request, then a crop screen, and the cropped image is uploaded at once; the value the
 * server returns is what save later sends. Row and save clicks do nothing unless LoginUtil reports
 * a logged-in user.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.AlertDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.UserStateChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.avatorselect.ClipImageActivity;
import com.lorlaren.decoration.utils.CameraUtils;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.ImageLoaderManager;
import com.lorlaren.decoration.utils.LoginUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 用户信息Activity
 */
public class UserInfoActivity extends BaseDecorationActivity implements View.OnClickListener {

    /**
     * Log tag passed to JLog.
     */
    private static String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Built once when the class is first loaded, so every instance in the same process sees the
     * same name.
     */
    public static final String photoFileName = System.currentTimeMillis() + ".png";

    private HeadView headView;

    private ImageView userLogoView;

    private TextView nicknameText;

    private TextView locationText;

    private TextView phoneText;

    private RelativeLayout logoLayout, nicknameLayout, locationLayout, phoneLayout, modifyPwdLayout;

    private TextView saveButton;

    /**
     * Copy of the cached user, re-read from LoginUtil by showUserInfo and again after a successful
     * save.
     */
    private UserInfo userInfo;

    /**
     * provinceId and cityId come from the location result; imgFile is set only after a successful
     * avatar upload; imagePath tracks the local image being cropped or uploaded.
     */
    private String provinceName, cityName, imgFile, provinceId, cityId, imagePath;

    /**
     * Re-inflated on each nickname dialog, so each dialog gets a fresh editor.
     */
    private View editorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setStatusBar(R.color.color_theme);
        initViews();

        // Posting through headView defers the network load until onCreate has returned and the
        // view is attached.
        headView.post(new Runnable() {
            @Override
            public void run() {
                loadUserInfo();
            }
        });
    }

    //统计代码
    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    //统计代码
    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    public String getPageId() {
        return "page_account_user_info";
    }

    /**
     * Needs no extras, since all data comes from the cache or the server.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }


    /**
     * Both right header buttons are hidden; the left button only closes the screen.
     */
    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);

        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setTitle(getString(R.string.text_user_info));

        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // The five rows and the save button share this activity as their listener, and onClick
        // tells them apart by reference.
        initHead();
        logoLayout = (RelativeLayout) findViewById(R.id.rl_logo);
        userLogoView = (ImageView) findViewById(R.id.img_user_logo);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        locationText = (TextView) findViewById(R.id.text_location);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneText = (TextView) findViewById(R.id.text_phone);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        saveButton = (TextView) findViewById(R.id.btn_save_userInfo);
        logoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // When no user is logged in, every row and the save button are silently ignored.
        if(LoginUtil.isUserLogin(getApplicationContext())){
            if (v == logoLayout) {
                showAvatarChooser();
            } else if (v == nicknameLayout) {
                showNicknameDialog();
            } else if (v == locationLayout) {
                //城市选择
                SelectLocationActivity.startActivityForResult(this);
            } else if (v == phoneLayout) {
                ResetPhoneActivity.start(UserInfoActivity.this);
            } else if (v == modifyPwdLayout) {
                UpdatePwdActivity.start(UserInfoActivity.this);
            } else if (v == saveButton) {
                submitUserInfo();
            }
        }
    }


    /**
     * Only the nickname is required; the optional keys are left out rather than sent blank. If
     * only the nickname was edited, the map holds just "nickname".
     */
    private void submitUserInfo() {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (TextUtils.isEmpty(nicknameText.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), "用户名不能为空");
        } else {
            paramsMap.put("nickname", nicknameText.getText().toString());
            if (!TextUtils.isEmpty(imgFile))
                paramsMap.put("imgfile", imgFile);
            if (!TextUtils.isEmpty(cityId))
                paramsMap.put("city_id", cityId);
            if (!TextUtils.isEmpty(provinceId))
                paramsMap.put("province_id", provinceId);
            // The loading dialog is closed in onCompleted or onError.
            ProgressDialogUtil.showLoadingDialog(UserInfoActivity.this, R.string.loading);
            LoginBiz.getInstance(getApplicationContext()).updateUserInfo(paramsMap, new Subscriber() {
                @Override
                public void onCompleted() {
                    ProgressDialogUtil.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    ProgressDialogUtil.dismissLoadingDialog();
                }

                @Override
                public void onNext(Object o) {
                    // The subscriber is raw, so the response must be cast here.
                    BaseResponse<String> response = (BaseResponse) o;
                    if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                        // The cache is re-read, then only the nickname and, if one was uploaded,
                        // the image key are written back; city and province are not stored in the
                        // cache here.
                        userInfo = LoginUtil.getUserInfo(getApplicationContext());
                        userInfo.setNickname(nicknameText.getText().toString());
                        if (!TextUtils.isEmpty(imgFile))
                            userInfo.setImgfile(imgFile);
                        LoginUtil.saveUserInfo(getApplicationContext(), userInfo);
                        // Any EventBus subscriber to UserStateChangeEvent is told the cached user changed.
                        EventBus.getDefault().post(new UserStateChangeEvent());
                    }
                    // The server's description is shown whether or not the update succeeded.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            });
        }
    }

    /**
     * The left button applies the typed text to the nickname label; the right button only closes
     * the dialog. Empty input leaves the label unchanged, and nothing reaches the server until
     * save.
     */
    private void showNicknameDialog() {
        editorView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.layout_change_nickname_editor, null);
        final EditText nicknameEditText = (EditText) editorView.findViewById(R.id.et_nickname);
        nicknameEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView left = (TextView) editorView.findViewById(R.id.dialog_left_btn);
        TextView right = (TextView) editorView.findViewById(R.id.dialog_right_btn);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtil.dismissDialog();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(nicknameEditText.getText().toString()))
                    nicknameText.setText(nicknameEditText.getText().toString());
                AlertDialogUtil.dismissDialog();
            }
        });
        AlertDialogUtil.showCustomViewDialog(UserInfoActivity.this, editorView);
    }


    /**
     * A success response replaces the cached user. A failure shows its description, and the
     * relogin code opens the login screen and closes this one. Every other case falls through to
     * showUserInfo.
     */
    private void loadUserInfo() {

        LoginBiz.getInstance(getApplicationContext()).getUserInfo(new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(),e);
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onNext(Object object) {
                BaseResponse<UserInfo> response = (BaseResponse<UserInfo>) object;
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    LoginUtil.saveUserInfo(getApplicationContext(), response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    if (response.getCode().equals(Constants.RESPONSE_NEED_RELOGIN)) {
                        LoginActivity.startLogin(UserInfoActivity.this);
                        finish();
                        return;
                    }
                }
                // After a non-relogin failure the screen is still filled from whatever user was
                // cached before.
                showUserInfo();
            }
        });


    }

    /**
     * The location label joins province and city with a space and trims it. Province "Guangdong"
     * with city "Shenzhen" gives "Guangdong Shenzhen", and a city alone, " Shenzhen", becomes
     * "Shenzhen". With no cached user every field is reset.
     */
    private void showUserInfo() {
        userInfo = LoginUtil.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            new ImageLoaderManager(R.mipmap.ic_avatar_default, 100).show(userInfo.getImgfile(), userLogoView);
            phoneText.setText(userInfo.getPhone());
            nicknameText.setText(userInfo.getNickname());
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(userInfo.getProvince_name()))
                builder.append(userInfo.getProvince_name());
            if (!TextUtils.isEmpty(userInfo.getCity_name()))
                builder.append(" " + userInfo.getCity_name());
            locationText.setText(builder.toString().trim());
        } else {
            userLogoView.setImageResource(R.mipmap.ic_avatar_default);
            phoneText.setText("");
            nicknameText.setText("");
            locationText.setText("");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled child returns here before any request code is checked.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The ids are kept for the next save, while the names feed only the label.
        if (requestCode == SelectLocationActivity.SELECT_CITY_REQUEST) {
            if (data != null) {
                cityId = data.getStringExtra("city_id");
                provinceId = data.getStringExtra("province_id");
                cityName = data.getStringExtra("cityName");
                provinceName = data.getStringExtra("province_name");
                // The trim covers only the city part, so with no province the label starts with a
                // space.
                String location = (TextUtils.isEmpty(provinceName) ? "" : provinceName) + " "
                        + (TextUtils.isEmpty(cityName) ? "" : cityName).trim();
                locationText.setText(location);
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // 隐藏手机号中间四位
                String phone = data.getStringExtra("phone");
                // Characters at indexes 3 to 6 inclusive are replaced: "13812345678" becomes
                // "138****5678". The masked form is written to both the label and the cached user.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < phone.toCharArray().length; i++) {
                    if (i >= 3 && i <= 6) {
                        builder.append('*');
                    } else {
                        builder.append(phone.charAt(i));
                    }
                }
                phoneText.setText(builder.toString());
                UserInfo userInfo = LoginUtil.getUserInfo(getApplicationContext());
                userInfo.setPhone(builder.toString());
                LoginUtil.saveUserInfo(getApplicationContext(), userInfo);
            }
        } else if (requestCode == CameraUtils.REQUEST_TAKE_PHOTO) {
            // The photo path comes from CameraUtils and not from the returned intent, so this
            // branch runs even when data is null. Cropping starts only if the file exists.
            imagePath = CameraUtils.photoPath;
            File file = new File(imagePath);
            if (file.exists()) {
                ClipImageActivity.startForResult(this, imagePath, 36);
            }

        } else {
            // Every other request code needs a result intent.
            if (data == null) {
                return;
            } else {
                // The gallery result's URI path is used directly when it names an existing file.
                // Otherwise it is resolved through MediaStore, and the path is handed to the crop
                // screen under request code 36.
                if (requestCode == 34) {
                    Uri selectedImg = data.getData();

                    File file = new File(selectedImg.getPath());
                    if (file.exists()) {
                        imagePath = selectedImg.getPath();
                    } else {
                        imagePath = getImagePath(selectedImg);
                    }
                    ClipImageActivity.startForResult(this, imagePath, 36);

                } else if (requestCode == 36) {
                    // The loading dialog opens before the path is checked, and only the upload
                    // callbacks close it.
                    ProgressDialogUtil.showLoadingDialog(this, R.string.loading);

                    imagePath = data.getStringExtra("crop_image");
                    if (!TextUtils.isEmpty(imagePath)) {
                        LoginBiz.getInstance(getApplicationContext()).updateUserImg(imagePath, new Subscriber() {
                            @Override
                            public void onCompleted() {
                                ProgressDialogUtil.dismissLoadingDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                ProgressDialogUtil.dismissLoadingDialog();
                                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                            }

                            @Override
                            public void onNext(Object o) {
                                BaseResponse<String> response = (BaseResponse) o;
                                if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                                    new ImageLoaderManager(R.mipmap.ic_avatar_default, 100).show("file://" + imagePath, userLogoView);
                                    imgFile = response.getData().toString();
                                } else {
                                    // The relogin code opens the login screen, but this screen
                                    // stays open and the description is still shown.
                                    if (response.getCode().equals(Constants.RESPONSE_NEED_RELOGIN)) {
                                        LoginActivity.startLogin(UserInfoActivity.this);
                                    }
                                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 图片组选择对话框
     */
    private void showAvatarChooser() {
        // Position 0 is the camera and any other position is the gallery. Denied permissions are
        // requested with codes 37 and 38, which onRequestPermissionsResult routes back to
        // takePhoto or openGallery.
        ArrayList<String> dataSource = new ArrayList<>();
        dataSource.add("相机");
        dataSource.add("图库");

        AlertDialogUtil.showMultiItemDialog(UserInfoActivity.this, "", "", dataSource,
                new AlertDialogUtil.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {//相机
                            // Below Android M, permissions are granted at install time, so the
                            // camera opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!ActivityUtil.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 37);
                                } else {
                                    takePhoto();
                                }
                            } else {
                                takePhoto();
                            }

                        } else {//图库

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Either storage permission missing triggers a request for both.
                                if (!ActivityUtil.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        || !ActivityUtil.hasPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 38);

                                } else {
                                    openGallery();
                                }
                            } else {
                                openGallery();
                            }
                        }

                        // The chooser is closed after either branch runs, including when a
                        // permission request was started.
                        AlertDialogUtil.dismissDialog();
                    }
                });
    }

    /*
    * 获取图片路径
    * */
    private String getImagePath(Uri uri) {
        // Reads the DATA column of the first row of the query. Any exception, including one from a
        // null cursor, is logged and the method returns null.
        String imgPath = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imgPath = cursor.getString(columnIndex);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }

        return imgPath;
    }

    /**
     * The pick result comes back in onActivityResult under request code 34.
     */
    protected void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 34);
    }

    /**
     * onActivityResult finds the captured image through CameraUtils.photoPath.
     */
    protected void takePhoto() {
        CameraUtils.takePhoto(UserInfoActivity.this, getApplicationContext().getPackageName());
    }

    /**
     * For the camera (37), only the first grant result is checked. For storage (38), either grant
     * is enough to open the gallery. A denial closes any loading dialog and shows the matching
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 37) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_no_camera_permission));
            }
        } else if (requestCode == 38) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                openGallery();
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_no_storage_permission));
            }
        }
    }
}
