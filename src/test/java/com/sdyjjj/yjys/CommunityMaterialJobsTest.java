/*
 * Robolectric tests of HomeActivity's community tab, driven through its real views: each test
 * opens the home screen through Accounts.home with its own phone number, then clicks views, reads
 * their texts and, where the screen needs data, posts it straight through LiveScreen.api().
 * Robolectric records activities started for a result but does not launch them. The tests
 * therefore take each started intent from the shadow, build or fake the target screen, and hand
 * the result back with receiveResult. That makes the order pick, answer, next pick binding.
 * writePicture supplies the image files behind both the gallery pick and the crop output.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.rensatro.tklive.activity.CommodityMaterialPublishActivity;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.MaterialCommodityListActivity;
import com.rensatro.tklive.activity.UserMaterialHomeActivity;
import com.rensatro.tklive.model.CommodityMaterial;
import com.rensatro.tklive.model.Merchant;
import com.rensatro.tklive.util.PrefsHelper;
import com.rensatro.tklive.util.FileProviderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The community tab: publishing a commodity material with a picture, and picking the merchant (every label then lists its materials). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityMaterialJobsTest {

    /**
     * Writes a 40×40 ARGB_8888 bitmap as PNG. The parent folders are made first because the cache
     * or provider folder may not exist yet. mkdirs' result is not checked, so a folder that cannot
     * be made surfaces as the FileOutputStream's IOException in the test.
     */
    private static void writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aCommodityMaterialWithAPictureIsPublishedToTheCommunityList() throws IOException {
        // Waiting for the "商品素材" label first means the publish button is looked up only once the
        // community fragment has filled in.
        HomeActivity home = Accounts.home("13800001006", R.id.community);
        Await.until(() -> Screens.texts(home.findViewById(R.id.fragmentContainer)).contains("商品素材"));   // the labels are in
        View publish = home.findViewById(R.id.btnPublish);
        Await.until(publish::isShown);
        publish.performClick();
        // The menu is the shown dialog found by its "发布商品素材" text; the assertion on Screens.click
        // fails the test if it reports nothing clicked.
        View menu = LiveScreen.dialogShowing("发布商品素材");
        Screens.assertUsable(menu.findViewById(R.id.btnCancel));
        assertTrue(Screens.click(menu, "发布商品素材"));

        // the commodity picker
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // getNextStartedActivityForResult has consumed the intent the menu started. The picker is
        // built from that same intent so it sees the extras home gave it.
        Activity picker = Robolectric.buildActivity(MaterialCommodityListActivity.class, pick.intent).setup().get();
        RecyclerView commodities = LiveScreen.shownList(picker.getWindow().getDecorView(), R.id.recyclerView, 1);
        View item = commodities.findViewHolderForAdapterPosition(0).itemView;
        // The first commodity's title is kept to check later that the publish screen names the
        // same commodity.
        String commodity = ((TextView) item.findViewById(R.id.tvTitle)).getText().toString();
        Screens.assertUsable(item, item.findViewById(R.id.tvTitle), item.findViewById(R.id.ivCheck),
                picker.findViewById(R.id.btnCancel), picker.findViewById(R.id.btnConfirm), picker.findViewById(R.id.etSearch));
        item.performClick();
        picker.findViewById(R.id.btnConfirm).performClick();
        assertTrue(picker.isFinishing());
        // receiveResult matches pick.intent to the request home made and calls home's
        // onActivityResult with the picker's code and data. Without it home would never learn the
        // pick or open the publish screen.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the publish screen: a picture (picked, then cropped square), a text
        Activity page = AppStart.next(home);
        // The activity itself is the failure message, so a wrong screen shows which one opened.
        assertTrue(String.valueOf(page), page instanceof CommodityMaterialPublishActivity);
        TextView commodityName = page.findViewById(R.id.tvCommodityName);
        Screens.assertUsable(commodityName, page.findViewById(R.id.etContent), page.findViewById(R.id.btnCancel),
                page.findViewById(R.id.btnConfirm));
        assertTrue(commodityName.getText().toString(), commodityName.getText().toString().equals(commodity));
        RecyclerView pictures = LiveScreen.shownList(page.getWindow().getDecorView(), R.id.recyclerView, 1);
        // Position 0 is the add tile; the later wait for two items means one picture plus this
        // tile.
        View add = pictures.findViewHolderForAdapterPosition(0).itemView;
        Screens.assertUsable(add.findViewById(R.id.ivPic));
        add.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        File picked = new File(page.getCacheDir(), "picked.png");
        // The file is written before the result is handed back, so it already exists at the Uri
        // the page receives.
        writePicture(picked);
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No crop screen runs. The test reads the "output" Uri the page put in the crop intent,
        // maps it to a file through the ".file.provider" authority, and writes the cropped picture
        // there itself. An empty result intent then suffices, since the picture is where the page
        // asked for it.
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("output");
        writePicture(new File(FileProviderHelper.getPath(page, output, page.getPackageName() + ".file.provider")));
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Await.until(() -> pictures.getAdapter().getItemCount() == 2);

        ((EditText) page.findViewById(R.id.etContent)).setText("今天的好物推荐");
        page.findViewById(R.id.btnConfirm).performClick();
        Await.until(page::isFinishing);
        // Each poll runs AppStart.idle(50) before reading the texts, so the home list gets a
        // chance to reload between checks.
        Await.until(() -> {
            AppStart.idle(50);
            return Screens.texts(home.findViewById(R.id.fragmentContainer)).contains("今天的好物推荐");
        });

        // its picture opens full screen, and a tap on it closes it again
        ViewGroup pictureGrid = home.findViewById(R.id.fragmentContainer).findViewById(R.id.viewImages);
        // The first child of the picture grid is the picture just published.
        pictureGrid.getChildAt(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The viewer is checked only after AppStart.idle(500), not right after the click.
        AppStart.idle(500);
        assertTrue(viewer.isShowing());
        // A tap anywhere on the viewer's decor view is expected to dismiss it; the 100 ms idle
        // lets that happen before isShowing is read.
        LiveScreen.tap(viewer.getWindow().getDecorView());
        AppStart.idle(100);
        assertFalse(viewer.isShowing());
    }

    @Test
    public void aMerchantIsPickedFromTheListUnderTheTitle() {
        HomeActivity home = Accounts.home("13800001007", R.id.community);
        View merchantView = home.findViewById(R.id.viewMerchant);
        Await.until(merchantView::isEnabled);                     // more than one merchant to pick from
        TextView merchant = home.findViewById(R.id.tvMerchant);
        String before = merchant.getText().toString();
        merchantView.performClick();
        AppStart.idle(300);
        // ShadowApplication keeps the last PopupWindow shown; its content view holds the merchant
        // list.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = LiveScreen.shownList(popup, R.id.recyclerView, 2);
        String other = null;
        // The loop stops at the first row whose name differs from the current merchant and clicks
        // it. Rows are checked usable until then.
        for (int i = 0; i < list.getAdapter().getItemCount() && other == null; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.tvText);
            Screens.assertUsable(row, name);
            if (!name.getText().toString().equals(before)) {
                other = name.getText().toString();
                row.performClick();
            }
        }
        // other is reassigned in the loop, so it is copied to an effectively final local that the
        // lambda below may capture.
        String picked = other;
        Await.until(() -> picked.equals(merchant.getText().toString()));

        // the other label's page, opened for the first time after the switch, lists the picked merchant's materials
        Merchant now = GsonUtils.fromJson(PrefsHelper.getPref("community_curr_merchant", ""), Merchant.class);
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "2");
        fields.put("wid", now.getWid());
        fields.put("content", picked + "的图文");
        // blockingFirst waits for the server's answer, so the material exists before the second
        // label is opened.
        LiveScreen.api().postMaterial(fields).blockingFirst();
        TabLayout labels = home.findViewById(R.id.tabLayout);
        Await.until(() -> labels.getTabCount() > 1);
        // Tab 1 is the label other than the one shown; it has not loaded yet, so its first load
        // must use the new merchant.
        TabLayout.Tab tab = labels.getTabAt(1);
        Screens.assertUsable(tab.view);
        tab.view.performClick();
        Await.until(() -> {
            AppStart.idle(50);
            return Screens.texts(home.findViewById(R.id.viewPager)).contains(picked + "的图文");
        });
    }

    @Test
    public void onlyTheirOwnMaterialHomeOffersAUserToPublish() {
        HomeActivity home = Accounts.home("13800001008", R.id.community);
        // The merchant id preference, default "0", is the wid for every call below.
        String wid = PrefsHelper.getPref("merchant_id", "0");
        // the user has published a commodity material
        Map<String, String> hot = new HashMap<>();
        hot.put("wid", wid);
        hot.put("isMaterial", "1");
        Map<String, String> post = new HashMap<>();
        post.put("type", "1");
        // The goods_id is the first hot product listed with isMaterial "1", so the post names a
        // commodity the server offers.
        post.put("goods_id", LiveScreen.api().getHotProducts(hot).blockingFirst().getList().get(0).id);
        post.put("pictures", "[\"" + AppHarness.server().webUrl() + "/static/a.png\"]");
        post.put("content", "我的第一条素材");
        // The post's info is parsed as a CommodityMaterial to learn the poster's user id, which is
        // the logged-in user's.
        String mine = GsonUtils.fromJson(LiveScreen.api().postMaterial(post).blockingFirst().getInfo(), CommodityMaterial.class).getUser_id();

        // another user's home, as a material of the community list opens it
        String other = null;
        // The loop keeps the last listed material by someone else; that user's home is then opened
        // directly with the wid and userId extras.
        for (CommodityMaterial m : LiveScreen.api().getMaterialList(1, wid, "0", 0).blockingFirst().getList()) {
            if (!m.getUser_id().equals(mine)) other = m.getUser_id();
        }
        Intent intent = new Intent(home, UserMaterialHomeActivity.class).putExtra("wid", wid).putExtra("userId", other);
        Activity others = Robolectric.buildActivity(UserMaterialHomeActivity.class, intent).setup().get();
        TextView name = others.findViewById(R.id.tvName);
        // A non-empty name is taken as the sign that the other user's profile has loaded before
        // the publish button is checked.
        Await.until(() -> name.length() > 0);
        Screens.assertUsable(others.findViewById(R.id.ivAvatar), name, others.findViewById(R.id.tabLayout));
        assertFalse(others.findViewById(R.id.btnPublish).isShown());

        // their own, from the avatar beside the merchant
        home.findViewById(R.id.ivUser).performClick();
        Activity own = AppStart.next(home);
        View publish = own.findViewById(R.id.btnPublish);
        Await.until(publish::isShown);
        Screens.assertUsable(publish);
        assertTrue(Screens.click(publish, "发布素材"));
        Screens.assertUsable(LiveScreen.dialogShowing("发布图文素材").findViewById(R.id.btnCancel));
    }

    @Test
    public void aMaterialHomeWithASingleLabelShowsThatLabel() {
        HomeActivity home = Accounts.home("13800001009", R.id.community);
        // The server is told about this account's material-home labels with a count of 2 before
        // the own home is opened. That home must then show exactly one page and one tab, "图文素材",
        // with its empty text.
        AppHarness.server().materialHomeLabels("13800001009", 2);
        home.findViewById(R.id.ivUser).performClick();
        Activity own = AppStart.next(home);
        TabLayout labels = own.findViewById(R.id.tabLayout);
        ViewPager2 pages = own.findViewById(R.id.viewPager);
        Await.until(() -> Screens.texts(pages).contains("暂无图文素材"));
        assertEquals(1, pages.getAdapter().getItemCount());
        assertEquals(1, labels.getTabCount());
        assertEquals("图文素材", labels.getTabAt(0).getText().toString());
        Screens.assertUsable(labels.getTabAt(0).view, own.findViewById(R.id.tvName));
    }
}
