/*
 * Checks LiveSession's static room state: save and restore through a Bundle carry the IDs and
 * flags across a reset, buildParams maps them into request parameters, and a VIP-level lookup with
 * no list posts a LIVE_INIT event. The fields are static and shared by every test in the process,
 * so each test sets what it reads.
 */
package com.rensatro.tklive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventReceiver;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.model.VipLev;
import com.sdyjjj.yjys.Await;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    @Test
    public void roomIdsSurviveARecreatedScreenAndGoIntoEveryRoomRequest() {
        // liveId is sent twice by buildParams, as both "video_id" and "live_id".
        LiveSession.liveId = "L9";
        LiveSession.wid = "W1";
        LiveSession.unid = "U2";
        LiveSession.groupId = "G3";
        LiveSession.isBroadcast = true;
        LiveSession.isLiving = true;
        Bundle state = new Bundle();
        LiveSession.save(state);
        // The reset clears the live flag and sets liveId to an empty string, so the values checked
        // after `restore` can only come from the Bundle.
        LiveSession.reset();
        assertFalse(LiveSession.isLiving);
        assertEquals("", LiveSession.liveId);
        LiveSession.restore(state);
        Map<String, String> expected = new HashMap<>();
        expected.put("wid", "W1");
        expected.put("video_id", "L9");
        expected.put("live_id", "L9");
        expected.put("group_id", "G3");
        expected.put("unid", "U2");
        // The map must hold exactly these five keys and no others.
        assertEquals(expected, LiveSession.buildParams());
        assertEquals(true, LiveSession.isBroadcast);
    }

    @Test
    public void vipLevelsAreFetchedOnFirstUseThenLookedUpFromGradeOne() {
        int[] fetches = {0};
        // Counts LIVE_INIT posts. The fetch is asked for asynchronously, so `Await.until` polls
        // for it.
        EventBus.registrar(EventCodes.LIVE_INIT).register((EventReceiver) m -> fetches[0]++);
        LiveSession.vipLevels = null;
        // With no levels loaded, the lookup returns null and asks for a fetch instead.
        assertNull(LiveSession.getVipLev(2));
        Await.until(() -> fetches[0] == 1);
        VipLev gold = new VipLev("黄金", 2, "2", "", "", "", "", "");
        LiveSession.vipLevels = Arrays.asList(new VipLev("白银", 1, "1", "", "", "", "", ""), gold);
        // Grade 2 returns the second entry itself, not a copy, and grade 0, below the lowest
        // grade, finds nothing.
        assertSame(gold, LiveSession.getVipLev(2));
        assertNull(LiveSession.getVipLev(0));
    }
}
