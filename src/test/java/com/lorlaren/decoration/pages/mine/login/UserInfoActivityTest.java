/*
 * Drives the profile screen through an avatar change by camera and by gallery, then a nickname and
 * city change and a save. Both avatar paths go through the crop screen; the cropped image is
 * uploaded to the stub server, and its upload name must end up in the saved profile. The camera
 * path is checked only as far as the crop screen being opened with the photo's path. The final
 * assertions compare the stored user and the server row.
 */
package com.lorlaren.decoration.pages.mine.login;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.mine.avatorselect.ClipImageActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.CameraUtils;
import com.lorlaren.decoration.utils.LoginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Writes a real 90x60 PNG so that the screens reading the picture get a decodable image.
     */
    private static void writePicture(File file) throws IOException {
        // The camera's photo path may point into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the avatar row and the chooser's item (0 camera, 1 gallery); returns what that started. */
    private static Intent chooseAvatar(UserInfoActivity profile, int item) {
        profile.findViewById(R.id.rl_logo).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ViewGroup) chooser.findViewById(com.raltetor.base.common.R.id.base_dialog_items)).getChildAt(item).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void profileSavesCroppedAvatarNicknameAndCity() throws IOException {
        StubServer server = AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front so the avatar flows are not stopped by runtime
        // permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fake camera activity is registered so that ACTION_IMAGE_CAPTURE resolves in
        // Robolectric's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        smsLogin("13911180401");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        AppTestSupport.waitFor("profile", () -> "13911180401".equals(text(profile, R.id.text_phone)));
        // An SMS user's default nickname is "用户" followed by the last four digits of the phone,
        // here 0401.
        assertEquals("用户0401", text(profile, R.id.text_nickname));

        // camera: the photo it wrote goes to the crop screen
        Intent shoot = chooseAvatar(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The photo is written to CameraUtils.photoPath before the result arrives; the result
        // carries no data, so the crop screen gets its picture from that path.
        writePicture(new File(CameraUtils.photoPath));
        shadowOf(profile).receiveResult(shoot, Activity.RESULT_OK, null);
        assertEquals(CameraUtils.photoPath, shadowOf(profile).getNextStartedActivity().getStringExtra("image_path"));

        // gallery: picked, cropped, uploaded
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        Intent pick = chooseAvatar(profile, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        // The count is taken before the crop result is delivered, so exactly one new upload shows
        // that the crop was uploaded once.
        int uploads = server.uploads().size();
        shadowOf(profile).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The loading dialog shown during the upload is kept, and its dismissal marks the upload's
        // end.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor("upload", () -> !loading.isShowing());
        assertEquals(uploads + 1, server.uploads().size());
        // The new upload's entry is what the saved profile must carry as imgfile.
        String avatar = server.uploads().get(uploads);

        profile.findViewById(R.id.rl_nickname).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("装修达人");
        editor.findViewById(R.id.dialog_left_btn).performClick();
        profile.findViewById(R.id.rl_location).performClick();
        Intent city = shadowOf(profile).getNextStartedActivity();
        // The city screen's result is given as extras; the label joins province and city names
        // with a space, giving "上海 上海".
        shadowOf(profile).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city_id", "2")
                .putExtra("cityName", "上海").putExtra("province_id", "2").putExtra("province_name", "上海"));
        assertEquals("上海 上海", text(profile, R.id.text_location));

        profile.findViewById(R.id.btn_save_userInfo).performClick();
        AppTestSupport.waitFor("saved", () -> "保存成功".equals(toast()));
        assertEquals("装修达人", LoginUtil.getUserInfo(profile).getNickname());
        assertEquals(avatar, LoginUtil.getUserInfo(profile).getImgfile());
        // The server row is found by phone, because the user id is never read in this test.
        Map<String, Object> stored = user("phone", "13911180401");
        assertEquals("装修达人", stored.get("nickname"));
        assertEquals(avatar, stored.get("imgfile"));
        assertEquals("2", stored.get("city_id"));
    }
}
