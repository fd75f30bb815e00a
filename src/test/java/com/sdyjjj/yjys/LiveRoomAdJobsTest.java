/*
 * Tests the caption ad path on the live screen. The more menu's room-ad dialog opens on its
 * product tab, and the test switches to the caption tab and picks the full-width choice. That
 * opens the caption config, where text, size and color are set, and the typed text shows at once
 * in the live screen's marquee. After going back, the test polls the live init API until the
 * server holds the caption with style 1, then checks the full-width choice reads selected.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.LiveInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Room ads on the live screen: a full-width caption ad, written, styled and kept by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomAdJobsTest {

    @Test
    public void anAnchorPutsUpACaptionAd() {
        LiveScreen screen = LiveScreen.goLive("13800000762");
        screen.more("房间广告");
        View ads = screen.shown("LiveADCategoryDialog");
        // The tab titles must come in exactly this order.
        assertEquals(java.util.List.of("商品广告", "字幕广告", "图片广告", "联盟主播"),
                Screens.texts(ads.findViewById(R.id.tabLayout)));
        // The first child of the first tab's list is the add-product tile.
        View addCommodity = ((RecyclerView) ads.findViewById(R.id.recyclerView)).getChildAt(0);   // the first tab's list
        assertEquals("添加商品", ((TextView) addCommodity.findViewById(R.id.tvName)).getText().toString());
        Screens.assertUsable(addCommodity.findViewById(R.id.flBuild), addCommodity.findViewById(R.id.tvName));
        assertTrue(Screens.click(ads.findViewById(R.id.tabLayout), "字幕广告"));
        // Settling lets the tab switch finish before the caption choices are looked up.
        LiveScreen.settle(ads);
        View full = ads.findViewById(R.id.llAllStreamer);
        Screens.assertUsable(ads.findViewById(R.id.llNone), full, ads.findViewById(R.id.llMoveStreamer));
        full.performClick();

        View config = screen.shown("StreamerConfigDialog");
        ViewGroup sizes = config.findViewById(R.id.llTextSize);
        ViewGroup textColors = config.findViewById(R.id.llTextColor);
        ViewGroup backgrounds = config.findViewById(R.id.llBackgroundColor);
        assertEquals("长条广告", ((TextView) config.findViewById(R.id.tvDialogTitle)).getText().toString());
        Screens.assertUsable(config.findViewById(R.id.btnBack), config.findViewById(R.id.tvDialogTitle),
                config.findViewById(R.id.etContent), config.findViewById(R.id.tvContentCount), sizes.getChildAt(0),
                sizes.getChildAt(2), textColors.getChildAt(0), textColors.getChildAt(5), backgrounds.getChildAt(5));
        // The size row's middle child starts selected.
        assertTrue(sizes.getChildAt(1).isSelected());            // medium, until one is picked
        ((EditText) config.findViewById(R.id.etContent)).setText("全场商品八折");
        // The counter shows the length over a maximum of 60, so six characters give 6/60.
        assertEquals("6/60", ((TextView) config.findViewById(R.id.tvContentCount)).getText().toString());
        sizes.getChildAt(0).performClick();
        textColors.getChildAt(3).performClick();
        // The picks move the selection to the first size and the fourth text color.
        assertTrue(sizes.getChildAt(0).isSelected() && textColors.getChildAt(3).isSelected());
        // The marquee takes the typed text while the config is still open.
        assertEquals("全场商品八折", ((TextView) screen.live.findViewById(R.id.marquee)).getText().toString());

        // back to the ad tabs: the caption is kept by the server
        config.findViewById(R.id.btnBack).performClick();
        // The server is polled through getLiveInit with blockingFirst until its streamer carries
        // the typed content and style 1.
        Await.until(() -> {
            LiveInit init = LiveScreen.api().getLiveInit(LiveSession.buildParams()).blockingFirst();
            return init.streamer != null && "全场商品八折".equals(init.streamer.content) && init.streamer.style == 1;
        });
        View again = screen.shown("LiveADCategoryDialog");
        // Back in the ad dialog, the first child of the full-width choice must read selected.
        assertTrue(((ViewGroup) again.findViewById(R.id.llAllStreamer)).getChildAt(0).isSelected());
        screen.close();
    }
}
