package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The live screen's audience list: a viewer's card, following them from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveAudienceJobsTest {

    @Test
    public void followingAViewerFromTheirCardUpdatesTheirRow() {
        ActivityController<LivePusherActivity> controller = Pusher.open("13800001003");
        LivePusherActivity live = controller.get();
        live.findViewById(R.id.viewUsers).performClick();
        View dialog = Pusher.dialogShowing("在线观众");
        ViewPager pages = dialog.findViewById(R.id.viewPager);
        Await.until(() -> pages.getCurrentItem() == 1);          // the dialog opens on its second page, 在线观众
        Await.until(() -> {                                       // its scroll there (Robolectric draws no frames to run it)
            AppStart.idle(50);
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        });
        View page = (View) dialog.findViewById(R.id.viewInfo).getParent();
        RecyclerView list = Pusher.shownList(page, R.id.recyclerView, 1);
        View mine = ((ViewGroup) page).getChildAt(((ViewGroup) page).getChildCount() - 1);     // the anchor's own row
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView name = row.findViewById(R.id.tvName);
        View follow = row.findViewById(R.id.ivAdd);
        Screens.assertUsable(row.findViewById(R.id.ivAvatar), name, follow, row.findViewById(R.id.tvRank),
                page.findViewById(R.id.tvCount), mine.findViewById(R.id.tvName), mine.findViewById(R.id.tvValue));

        row.findViewById(R.id.ivAvatar).performClick();
        View card = Pusher.dialogShowing("粉丝");
        TextView add = card.findViewById(R.id.btnAdd);
        assertEquals(name.getText().toString(), ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        Screens.assertUsable(add, card.findViewById(R.id.tvFans), card.findViewById(R.id.tvFansCount),
                card.findViewById(R.id.tvAttention), card.findViewById(R.id.tvZan), card.findViewById(R.id.tvID));
        add.performClick();
        Await.until(() -> "已关注".equals(add.getText().toString()));
        // the card's follow reaches the row (FOCUS_CHANGED): its "+关注" goes
        Await.until(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAdd).getVisibility() == View.GONE);
        Pusher.close(controller);
    }
}
