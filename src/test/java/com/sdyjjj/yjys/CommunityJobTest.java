/*
 * Opens home on the community tab for a fresh account, then checks the first listed material's
 * views and that a known material title is in the list.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The community tab lists the materials of the merchant, from every user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityJobTest {
    @Test
    public void theCommunityTabListsTheMerchantsMaterials() {
        HomeActivity home = Accounts.home("13800000124", R.id.community);
        View pager = home.findViewById(R.id.viewPager);
        // The recycler view is inflated inside the pager only after the tab loads, so the wait
        // checks that it exists before casting it and reading its child count.
        Await.until(() -> pager.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) pager.findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView list = pager.findViewById(R.id.recyclerView);
        View item = list.getChildAt(0);
        Screens.assertUsable(item.findViewById(R.id.tvName), item.findViewById(R.id.tvContent),
                item.findViewById(R.id.tvCommodityName), item.findViewById(R.id.btnForward));
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("好物推荐6"));
    }
}
