/*
 * Covers the anchor's commodity workflow. The shared addProducts helper opens the commodity dialog
 * and moves into the manager. There it selects the first two items, saves, and returns their
 * titles so each test can find the same products later. One test checks that the dialog lists them
 * in that order. The other goes live, explains the first one and checks through the Api's product
 * slide that it is shown. It then ends the explanation and checks that the explain list records
 * it. The server clock is moved forward to pass the minimum explanation time and moved back before
 * the screen closes.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommodityExplain;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The live screen's commodities: adding them from the commodity dialog, explaining one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveCommodityJobsTest {

    /**
     * Clicks the bar's commodity button and returns the dialog found by its 添加商品 text; it is
     * called again whenever a test needs the dialog anew.
     */
    private static View commodityDialog(LivePusherActivity live) {
        live.findViewById(R.id.btnCommodity).performClick();
        return LiveScreen.dialogShowing("添加商品");
    }

    /** Picks the first two commodities of the first tab in the commodity manager and saves; their names. */
    private static List<String> addProducts(LivePusherActivity live) {
        View dialog = commodityDialog(live);
        Screens.assertUsable(dialog.findViewById(R.id.btn));
        assertTrue(Screens.click(dialog, "添加商品"));
        // The manager's confirm label carries the selection count, so looking it up by 确定 0 also
        // asserts that nothing is preselected.
        View manager = LiveScreen.dialogShowing("确定 0");
        RecyclerView list = LiveScreen.shownList(manager, R.id.recyclerView, 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = item.findViewById(R.id.tvTitle);
            Screens.assertUsable(item, title, item.findViewById(R.id.ivCheck), item.findViewById(R.id.tvSellingPrice));
            names.add(title.getText().toString());
            // Each click toggles the item's check, and two selections should raise the count on
            // the confirm button to 2.
            item.performClick();
        }
        TextView confirm = manager.findViewById(R.id.btnConfirm);
        Await.until(() -> "确定 2".equals(confirm.getText().toString()));
        Screens.assertUsable(confirm, manager.findViewById(R.id.btnCancel), manager.findViewById(R.id.etSearch));
        confirm.performClick();
        // The 保存成功 toast marks the end of the save, so the caller can reopen the dialog and find
        // the products listed there.
        Await.until(() -> "保存成功".equals(Toasts.latest()));
        return names;
    }

    @Test
    public void productsAddedInTheCommodityManagerAreListedInTheCommodityDialog() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800001001");
        LivePusherActivity live = controller.get();
        List<String> names = addProducts(live);

        View dialog = commodityDialog(live);
        RecyclerView list = LiveScreen.shownList(dialog, R.id.recyclerView, 2);
        for (int i = 0; i < 2; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // Titles are compared by position, so the dialog must keep the order in which the
            // products were picked.
            assertEquals(names.get(i), ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
            Screens.assertUsable(item.findViewById(R.id.tvTitle), item.findViewById(R.id.tvNo),
                    item.findViewById(R.id.btnPinUp), item.findViewById(R.id.btnManager));
        }
        LiveScreen.close(controller);
    }

    @Test
    public void anExplanationStartsFromTheCommodityListAndEndsOnItsCard() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800001002");
        LivePusherActivity live = controller.get();
        LiveScreen.goLive(live);
        List<String> names = addProducts(live);

        View dialog = commodityDialog(live);
        View item = LiveScreen.shownList(dialog, R.id.recyclerView, 1).findViewHolderForAdapterPosition(0).itemView;
        // btnManager on the first listed product opens a dialog with a 讲解 action. Clicking that
        // action starts explaining the product whose title is names.get(0).
        item.findViewById(R.id.btnManager).performClick();
        assertTrue(Screens.click(LiveScreen.dialogShowing("讲解"), "讲解"));
        Await.until(() -> "开始讲解成功".equals(Toasts.latest()));

        // the stand-in was told (liveClass-showProduct, force_show=1) what is explained
        Map<String, String> params = new HashMap<>();
        params.put("wid", LiveSession.wid);
        params.put("live_id", LiveSession.liveId);
        // The slide is polled until is_show turns true, then read once more to compare its first
        // product's name.
        Await.until(() -> LiveScreen.api().getProductSlide(params).blockingFirst().is_show());
        ListModel<Commodity> slide = LiveScreen.api().getProductSlide(params).blockingFirst();
        assertEquals(names.get(0), slide.getList().get(0).name);

        TextView end = live.findViewById(R.id.btnEnd);
        Screens.assertUsable(end, live.findViewById(R.id.tvName));
        assertEquals("结束讲解", end.getText().toString());
        // Moving the server clock 11 000 ms ahead makes the explanation appear longer than ten
        // seconds without actually waiting.
        CommonUtils.setServerTime(CommonUtils.getServerTime() + 11_000);     // explained for more than 10 s
        end.performClick();
        // Ending asks for confirmation in a dialog that mentions 直播结束后, and 确定 accepts it.
        assertTrue(Screens.click(LiveScreen.dialogShowing("直播结束后"), "确定"));
        // The ended explanation must appear exactly once in the explain list, and it must be for
        // the first added product.
        Await.until(() -> {
            List<CommodityExplain> explains = LiveScreen.api().getExplainList(params).blockingFirst().getList();
            return explains.size() == 1 && names.get(0).equals(explains.get(0).getProduct().name);
        });
        // Once the explanation has ended, the slide reports is_show false.
        assertTrue(!LiveScreen.api().getProductSlide(params).blockingFirst().is_show());
        // Undoes the 11 s shift before the screen is closed.
        CommonUtils.setServerTime(CommonUtils.getServerTime() - 11_000);
        LiveScreen.close(controller);
    }
}
