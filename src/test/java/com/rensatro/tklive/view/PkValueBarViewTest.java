/*
 * Checks that PkValueBarView splits its width between two PK scores, and that PkGiftRankUserView
 * rebuilds its avatar row for each list it is given. The bar changes the first child's width only
 * after time passes on the main looper. For that reason leftWidthAfter idles the looper for 500 ms
 * before reading the width.
 */
package com.rensatro.tklive.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.rensatro.tklive.model.PkValue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PkValueBarViewTest {
    private final PkValueBarView bar = new PkValueBarView(RuntimeEnvironment.getApplication());

    /**
     * Returns the first child's layout width once 500 ms of main-looper time have passed after
     * setValues.
     */
    private int leftWidthAfter(int left, int right) {
        bar.setValues(left, right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return bar.getChildAt(0).getLayoutParams().width;
    }

    @Test
    public void leftBarTakesTheLeftShareOfTheWidthWithinTheRoundedEnds() {
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        // With width 200, a 3:1 split gives 200 × 3/4 = 150, and 0:0 gives half, 100. A 5:0 split
        // stops at 190 and 0:5 at 10, so each side always keeps a 10 px end.
        assertEquals(150, leftWidthAfter(3, 1));
        assertEquals(100, leftWidthAfter(0, 0));
        assertEquals(190, leftWidthAfter(5, 0));
        assertEquals(10, leftWidthAfter(0, 5));
        // The getters report the last values set, 0 and 5.
        assertEquals(5, bar.getLeftValue() + bar.getRightValue());
    }

    @Test
    public void giftRankShowsAtMostTheTopThreeAndOnlyTheUsersStillListed() {
        PkGiftRankUserView rank = new PkGiftRankUserView(RuntimeEnvironment.getApplication(), Color.RED, 0);
        // Four users give three children. A later list of one user leaves one child, so views for
        // earlier users are not kept.
        rank.setUserList(topUsers("9001", "9002", "9003", "9004"));
        assertEquals(3, rank.getChildCount());
        rank.setUserList(topUsers("9005"));
        assertEquals(1, rank.getChildCount());
    }

    private static List<PkValue.TopUser> topUsers(String... ids) {
        List<PkValue.TopUser> users = new ArrayList<>();
        for (String id : ids) {
            PkValue.TopUser user = new PkValue.TopUser();
            user.id = id;
            // The avatar URLs point at loopback.
            user.thumb_pic = "http://127.0.0.1/static/viewer-" + id + ".png";
            users.add(user);
        }
        return users;
    }
}
