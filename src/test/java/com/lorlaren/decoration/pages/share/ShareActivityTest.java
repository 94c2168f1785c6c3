/*
 * Tests the share screen from two starting points. From a case detail, with a QQ package
 * installed, sharing through QQ finishes the screen and fills shareParams with the case's title,
 * summary, link and a locally saved image. From the photo pager, the share intent carries the
 * photo's title, link, description and picture. The WeChat and QQ Zone buttons say the app is
 * missing and keep the screen open, "more" hands the link to the system chooser, and Weibo
 * completes.
 */
package com.lorlaren.decoration.pages.share;

import static com.lorlaren.decoration.FlowSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Storage access is granted so the share image can be written to and read from local storage.
     */
    private static Application grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    @Test
    public void caseDetailSharesItsTitleTextImageAndLinkThroughQq() {
        StubServer server = AppTestSupport.server();
        Application app = grantStorage();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package under QQ's name is what lets the QQ button share instead of
        // reporting QQ missing.
        shadowOf(app.getPackageManager()).installPackage(qq);
        Intent open = new Intent(app, CaseDetailActivity2.class).putExtra("subjectId", "101");
        CaseDetailActivity2 detail = Robolectric.buildActivity(CaseDetailActivity2.class, open).setup().get();
        View shareButton = detail.findViewById(com.raltetor.base.common.R.id.base_head_right_one_img);
        // The share button only shows once the case has loaded, so its visibility marks the load.
        AppTestSupport.waitFor("case", shareButton::isShown);
        shareButton.performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        share.findViewById(R.id.qqBtn).performClick();
        AppTestSupport.waitFor("shared", share::isFinishing);
        assertEquals("分享成功", toast());
        assertEquals("120㎡现代简约三居", share.shareParams.getString("title"));
        assertEquals("开放式厨房连通客餐厅，整体以白灰为主。", share.shareParams.getString("summary"));
        // The link is built from the stub server's base URL, "h5/case/" and the subject id 101.
        assertEquals(server.baseUrl() + "h5/case/101", share.shareParams.getString("targetUrl"));
        // The image is saved to a local file before sharing; a non-empty file shows the download
        // completed.
        assertTrue(new File(share.shareParams.getString("imageLocalUrl")).length() > 0);
        assertEquals(0, share.shareParams.getInt("cflag"));
    }

    @Test
    public void photoPagerSharesThePhotoLinkToWeiboAndTheMissingAppsSaySo() {
        AppTestSupport.server();
        Application app = grantStorage();
        final List<ImageModel> photos = new ArrayList<>();
        HashMap<String, String> page = new HashMap<>();
        page.put("page", "1");
        // The photo list is fetched directly so the pager is opened with real ImageModels from the
        // server.
        DecorationBiz.getInstance(app).getPhotoList(page, new Subscriber<BaseResponse<CaseBaseAttrsList<ImageModel>>>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
            }

            public void onNext(BaseResponse<CaseBaseAttrsList<ImageModel>> response) {
                photos.addAll(response.getData().getList());
            }
        });
        // onNext fills the list asynchronously, so the test waits for it.
        AppTestSupport.waitFor("photos", () -> !photos.isEmpty());
        // the gallery list the pager is opened from
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPageActivity.start(list, photos, 0);
        PhotoPageActivity pager = Robolectric.buildActivity(PhotoPageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pager.findViewById(R.id.iv_share).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        // The expected link joins the photo's id with the fixed app_identifier query.
        String link = "http://m.decoration.example/pic/" + photos.get(0).getId() + "?app_identifier=zx_wjkj_android";
        assertEquals("分享一张装修美图", intent.getStringExtra("sharetitle"));
        assertEquals(link, intent.getStringExtra("shareLink"));
        assertEquals(photos.get(0).getDes(), intent.getStringExtra("share_des"));
        assertEquals(photos.get(0).getImgurl_big(), intent.getStringExtra("share_photo"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        share.findViewById(R.id.wexinBtn).performClick();
        assertEquals("您还没有安装微信", toast());
        // The toast record is cleared so the next assertion sees the moments button's own toast
        // rather than the one just shown.
        ShadowToast.reset();
        share.findViewById(R.id.weChatMomentBtn).performClick();
        assertEquals("您还没有安装微信", toast());
        share.findViewById(R.id.qqZoneBtn).performClick();
        assertEquals("您还没有安装QQ", toast());
        // A missing app does not close the share screen.
        assertFalse(share.isFinishing());
        share.findViewById(R.id.more_Btn).performClick();
        // The more button starts a system chooser; the wrapped intent inside it carries the link
        // as its text.
        Intent chooser = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, chooser.getStringExtra(Intent.EXTRA_TEXT));

        // Unlike the WeChat and QQ Zone buttons, the Weibo button needs no installed package here
        // to report success.
        share.findViewById(R.id.sinaBtn).performClick();
        AppTestSupport.waitFor("shared", share::isFinishing);
        assertEquals("分享成功", toast());
    }
}
