/*
 * Tests the live screen's background music sheet and beauty panel. The music test opens an album
 * and plays a track. It then drives the music bar on the live screen with LiveScreen.tap, because
 * the bar works out which button was hit from the touch position. The beauty test picks a level,
 * opens its tunes and moves the smoothing seek bar. Effects are read back through preview from the
 * text under the video view. The row and find helpers locate a list row by its visible text.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live screen's background music and beauty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveMusicBeautyJobsTest {

    @Test
    public void anAnchorPlaysATrackOfAnAlbumAndControlsItFromTheMusicBar() throws InterruptedException {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000061");
        LivePusherActivity live = controller.get();
        live.findViewById(R.id.btnMusic).performClick();
        // The sheet counts as loaded once the latest dialog shows 流行热歌, and that dialog is kept
        // for the rest of the test.
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("流行热歌"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sheet = dialog.getWindow().getDecorView();
        RecyclerView albums = sheet.findViewById(R.id.recyclerView);
        // The album list's second child is the row checked for its name and play button.
        View album = albums.getChildAt(1);
        Screens.assertUsable(sheet.findViewById(R.id.tvTitle), sheet.findViewById(R.id.btnRightImg),
                album.findViewById(R.id.tvName), album.findViewById(R.id.btnPlay));

        assertTrue(Screens.click(sheet, "流行热歌"));
        Await.until(() -> {
            AppStart.idle(100);
            // Clicking the album name opens its tracks, and 流行热歌 3 appearing means the track list
            // has replaced the albums.
            return Screens.texts(sheet).contains("流行热歌 3");
        });
        View track = row(sheet, "流行热歌 3");
        Screens.assertUsable(sheet.findViewById(R.id.btnBack), track.findViewById(R.id.tvName),
                track.findViewById(R.id.tvSinger), track.findViewById(R.id.ivFavoriteTag));
        // The play-all header counts the album's tracks, 12 here.
        assertTrue(Screens.texts(sheet).contains("播放全部12首"));

        assertTrue(Screens.click(sheet, "流行热歌 3"));
        // Playing a track adds tvMusicName to the live screen, so the lookup may return null until
        // then.
        Await.until(() -> live.findViewById(R.id.tvMusicName) != null
                && "流行热歌 3".contentEquals(((TextView) live.findViewById(R.id.tvMusicName)).getText()));
        // Dismissing the sheet leaves the music bar on the live screen.
        dialog.dismiss();
        AppStart.idle(300);
        // The bar is the parent of viewBtns and holds the cover, the name and the control buttons.
        View bar = (View) live.findViewById(R.id.viewBtns).getParent();
        Screens.assertUsable(bar.findViewById(R.id.ivCover), bar.findViewById(R.id.tvMusicName), bar.findViewById(R.id.btnPlay),
                bar.findViewById(R.id.btnPlayNext), bar.findViewById(R.id.btnFavorite), bar.findViewById(R.id.btnExit));

        // the bar's one click listener finds the button under the finger (and ignores a second tap within a second)
        LiveScreen.tap(bar.findViewById(R.id.btnPlayNext));
        AppStart.idle(100);
        // Play next moves from track 3 to track 4.
        assertEquals("流行热歌 4", ((TextView) bar.findViewById(R.id.tvMusicName)).getText().toString());
        Thread.sleep(1000);                               // (the clock of that check is the wall clock)
        LiveScreen.tap(bar.findViewById(R.id.btnExit));
        AppStart.idle(100);
        // Exit removes the bar, so tvMusicName can no longer be found.
        assertNull(live.findViewById(R.id.tvMusicName));
        LiveScreen.close(controller);
    }

    @Test
    public void anAnchorPicksABeautyLevelAndTunesItsSmoothing() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000062");
        LivePusherActivity live = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        live.findViewById(R.id.btnBeauty).performClick();
        AppStart.idle(300);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View panel = popup.getContentView();
        RecyclerView levels = panel.findViewById(R.id.rvLevel);
        // Level rows 0 and 3 are checked: the first by its icon, the fourth by its label.
        Screens.assertUsable(levels.getChildAt(0).findViewById(R.id.ivIcon), levels.getChildAt(3).findViewById(R.id.tvLevel));

        levels.getChildAt(3).performClick();
        AppStart.idle(300);
        // Choosing the fourth level sets the preview to beauty 7/3/3, and the first number is the
        // smoothing value tuned below.
        assertTrue(preview(live), preview(live).contains("beauty 7/3/3"));
        levels.getChildAt(3).performClick();             // a second tap opens the level's tunes
        AppStart.idle(600);
        // 磨皮 is the smoothing tune, and picking it shows the seek bar and its value label.
        assertTrue(Screens.click(panel, "磨皮"));
        AppStart.idle(300);
        SeekBar seekBar = panel.findViewById(R.id.seekbar);
        TextView value = panel.findViewById(R.id.tvValue);
        Screens.assertUsable(panel.findViewById(R.id.viewBack), row(panel, "磨皮").findViewById(R.id.tvName), seekBar, value);

        // A tap moves the seek bar. The preview's first number must then equal the shown value,
        // and the other two must stay at 3.
        LiveScreen.tap(seekBar);
        AppStart.idle(100);
        assertTrue(preview(live), preview(live).contains("beauty " + value.getText() + "/3/3"));
        panel.findViewById(R.id.viewBack).performClick();
        AppStart.idle(600);
        popup.dismiss();                                   // the seek bar goes, the panel stays for the next time
        AppStart.idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The seek bar's container is hidden, while the panel itself stays visible.
        assertEquals(View.GONE, ((View) seekBar.getParent()).getVisibility());
        LiveScreen.close(controller);
    }

    /**
     * Collects the texts under the video view, where the applied beauty settings appear.
     */
    private static String preview(LivePusherActivity live) {
        return Screens.texts(live.findViewById(R.id.txVideoView)).toString();
    }

    /** The list row that shows the text. */
    static View row(View root, String text) {
        // Walks up from the matching text view to the first view whose parent is a RecyclerView,
        // which is the row item.
        for (View view = find(root, text); view != null; view = (View) view.getParent()) {
            if (view.getParent() instanceof RecyclerView) return view;
        }
        // Reached when no shown text view matches, or when the match has no ancestor inside a
        // RecyclerView.
        throw new AssertionError("no row shows " + text);
    }

    private static View find(View view, String text) {
        // contentEquals compares CharSequence content, so spanned text matches too; the root
        // itself is returned without an isShown check.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                // Depth-first search in which a match that is not shown is skipped and the search
                // moves on to the next child.
                if (found != null && found.isShown()) return found;
            }
        }
        return null;
    }
}
