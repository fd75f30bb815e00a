/*
 * End-to-end tests of saving media to the device album through the app's screens, recorded by an
 * Album installed per test. makeMaterial opens the material-making screen once its videos have
 * loaded. shareSheet fetches the merchant's first commodity material and shows the share sheet for
 * it. The tests cover saving a listed video, saving a video captured from a pasted link, and
 * saving a material's images from the share sheet. A final test checks that a share sheet restored
 * by the system after recreation removes itself.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rensatro.tklive.activity.CaptureVideoActivity;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.TemplateActivity;
import com.rensatro.tklive.dialog.ShareMaterialDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.CommodityMaterial;
import com.rensatro.tklive.util.PrefsHelper;
import com.landalin.xlib.http.ApiClient;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Saving to the album: a listed video material, a video captured from a link, a material's images on the way to WeChat Moments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumSaveJobsTest {

    /** Mine → 制作素材, once the merchant's videos are listed. */
    private static Activity makeMaterial(String phone) {
        // Opens the screen from the mine page of a freshly logged-in home, waits for the
        // merchant's video list, then lets pending layout work run.
        Activity make = Accounts.openFromMine(Accounts.home(phone), R.id.flSpsc);
        assertTrue(String.valueOf(make), make instanceof TemplateActivity);
        Await.until(() -> Screens.describe(make).contains("华东一号店视频素材1"));
        AppStart.idle(100);
        return make;
    }

    /** The first commodity material of the merchant, forwarded as its 转发 button does (CommodityMaterialsTypeAFragment). */
    private static ShareMaterialDialog shareSheet(FragmentActivity host) {
        // Uses the merchant and UNID stored by the login, so the caller must be logged in first.
        String wid = PrefsHelper.getPref("merchant_id", ""), unid = PrefsHelper.getPref("UNID", "");
        CommodityMaterial material = ApiClient.getInstance().createService(Api.class)
                .getMaterialList(1, wid, "0", 0).blockingFirst().getList().get(0);
        ShareMaterialDialog dialog = ShareMaterialDialog.Companion.newInstance(wid, unid);
        dialog.setMaterial(material);
        dialog.show(host.getSupportFragmentManager(), "ShareMaterialDialog");
        // Gives the sheet time to commit its transaction and lay out before callers look up its
        // views.
        AppStart.idle(500);
        return dialog;
    }

    @Test
    public void aListedVideoMaterialIsSavedToTheAlbum() throws Exception {
        // Installed first so every save made during the test is recorded.
        Album album = Album.install();
        Activity make = makeMaterial("13800000046");
        Screens.assertUsable(make.findViewById(R.id.tvMerchant), make.findViewById(R.id.tvWXPublish),
                make.findViewById(R.id.tvName), make.findViewById(R.id.btn));
        // Tapping the download entry saves the video and copies the material's text, which is
        // reported by the toast awaited below.
        assertTrue(Screens.click(make.findViewById(R.id.rvWXPublish), "下载"));
        // the result dialog closes itself after 2 s; the toast posted with it stays
        Await.until(() -> "素材文案已复制到粘贴版".equals(Toasts.latest()));
        // Exactly one file is saved, as an MP4 video.
        assertEquals(Collections.singletonList("video/mp4"), album.types());
        assertTrue(new String(album.bytes(0), "UTF-8").startsWith("stand-in video vm-"));
    }

    @Test
    public void aVideoCapturedFromALinkIsSavedToTheAlbum() throws Exception {
        Album album = Album.install();
        Activity make = makeMaterial("13800000041");
        Screens.assertUsable(make.findViewById(R.id.viewGetVideo), make.findViewById(R.id.tv1));
        make.findViewById(R.id.viewGetVideo).performClick();
        Activity capture = AppStart.next(make);
        assertTrue(String.valueOf(capture), capture instanceof CaptureVideoActivity);
        Screens.assertUsable(capture.findViewById(R.id.tvTips), capture.findViewById(R.id.etLink),
                capture.findViewById(R.id.btnExecute));
        ((EditText) capture.findViewById(R.id.etLink)).setText("今天的好物 https://v.example/s/abc123");
        capture.findViewById(R.id.btnExecute).performClick();
        // The screen's own text reports the save once the capture is done.
        Await.until(() -> Screens.describe(capture).contains("视频已保存至相册"));
        assertEquals(Collections.singletonList("video/mp4"), album.types());
        assertTrue(new String(album.bytes(0), "UTF-8").startsWith("stand-in video octopus-"));
    }

    @Test
    public void aMaterialsImagesAreSavedToTheAlbumForMoments() {
        Album album = Album.install();
        HomeActivity home = Accounts.home("13800000042");
        Dialog share = shareSheet(home).requireDialog();
        View wxCircle = share.findViewById(R.id.btnWXCircle);
        Await.until(wxCircle::isShown);
        // the sheet opens at its peek height; the user drags it up to its full height, where the share buttons are
        BottomSheetBehavior.from(share.findViewById(com.google.android.material.R.id.design_bottom_sheet))
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        // Lets the expanded sheet settle before its height and buttons are measured.
        LiveScreen.settle(wxCircle);
        View sheet = share.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Fully expanded, the sheet may take at most 80% of the screen height.
        assertTrue(sheet.getHeight() + " px", sheet.getHeight() <= 0.8f * ScreenUtils.getScreenHeight());  // its full height, at most
        Screens.assertUsable(share.findViewById(R.id.tabLayout), share.findViewById(R.id.scrollView),
                share.findViewById(R.id.tvName), share.findViewById(R.id.tvPrice),
                share.findViewById(R.id.ivQrCode), share.findViewById(R.id.btnWX), wxCircle);
        assertTrue(Screens.texts(share.getWindow().getDecorView()).containsAll(List.of("单图", "多图", "微信好友", "朋友圈")));

        // Switching to the multi-image tab shows the image list and its change-image button.
        assertTrue(Screens.click(share.findViewById(R.id.tabLayout), "多图"));
        AppStart.idle(500);
        Screens.assertUsable(share.findViewById(R.id.recyclerView), share.findViewById(R.id.btnChangeImage));
        wxCircle.performClick();
        Await.until(() -> Screens.describe(home).contains("图片已保存到相册"));
        // At least one image must have been saved, and every saved file is a PNG.
        assertTrue(String.valueOf(album.types()), !album.types().isEmpty());
        for (String type : album.types()) assertEquals("image/png", type);
    }

    @Test
    public void aShareSheetTheSystemRestoresClosesItself() {
        // Logs in so the stored merchant and UNID that shareSheet reads are present.
        Accounts.home("13800000047");
        // a screen that restores its fragments, as the user's material home (its pages) does
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        shareSheet(controller.get());
        controller.recreate();
        AppStart.idle(500);
        // After recreation the restored share sheet has removed itself, so no fragment remains
        // under its tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ShareMaterialDialog"));
    }
}
