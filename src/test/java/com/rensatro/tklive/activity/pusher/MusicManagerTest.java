/*
 * Sets a MusicManager as the request task of a fresh event code with a list as its receiver, then
 * posts MusicEvents and checks the play state and the requests sent to a local MockWebServer. The
 * cases cover loading an album's first page, stepping through tracks with a page request once
 * three or fewer remain, wrapping at the end, playing a picked list, answering list queries,
 * emptying a one-track queue, and dropping uncollected favorites.
 */
package com.rensatro.tklive.activity.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.activity.pusher.MusicManager.MusicEvent;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.Music;
import com.sdyjjj.yjys.Await;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play queue, driven by MusicEvents as PusherMusicOverlay registers it (the MUSIC_PLAY request). */
@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    /**
     * Starts at 5000, apart from the codes EventBusTest uses, and advances for each test instance.
     */
    private static int nextCode = 5000;
    private final MockWebServer server = new MockWebServer();
    private final MusicManager manager = new MusicManager();
    private final List<EventMessage> received = new ArrayList<>();
    private final int code = nextCode++;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ApiClient.getInstance().setBaseUrl(server.url("/platform/api/").toString());
        // Each posted MusicEvent is handled by the manager before the receiver gets the message.
        EventBus.registrar(code).setRequest(manager);
        EventBus.registrar(code).register((EventReceiver) received::add);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A page of the music-play answer: tracks u{from}.., "offset" = the next page to ask for. */
    private static MockResponse page(int from, int count, int offset, int total, boolean hasMore) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            list.append(i == from ? "" : ",").append("{\"title\":\"t").append(i).append("\",\"url\":\"u").append(i).append("\"}");
        }
        // For example, page(0, 2, 1, 2, false) lists t0/u0 and t1/u1 with offset 1, total 2 and
        // hasMore false.
        return new MockResponse().setBody("{\"ok\":true,\"list\":[" + list + "],\"offset\":" + offset
                + ",\"total\":" + total + ",\"hasMore\":" + hasMore + "}");
    }

    /**
     * Returns only once exactly one more message has arrived, so posts are handled strictly one
     * after another.
     */
    private EventMessage send(MusicEvent event) {
        EventSender sender = EventBus.sender(code);
        sender.setValues(event, ProgressTag.EMPTY);
        sender.post();
        int count = received.size() + 1;
        Await.until(() -> received.size() == count);
        return received.get(count - 1);
    }

    private void playAlbum(String albumId, MockResponse answer) {
        server.enqueue(answer);
        // The argument pattern the tests use to start an album at its first page.
        send(new MusicEvent(albumId, 2, 0));
    }

    private Set<String> form() throws InterruptedException {
        // the fields the manager sends (the app's common params, once the app has started, come with them)
        Set<String> fields = new java.util.HashSet<>(Set.of(server.takeRequest().getBody().readUtf8().split("&")));
        // Drops every field except album_id and offset, so common params and signatures don't
        // affect the comparison.
        fields.removeIf(f -> !f.startsWith("album_id=") && !f.startsWith("offset="));
        return fields;
    }

    private String current() {
        return manager.getCurrentMusic().getUrl();
    }

    @Test
    public void playingAnAlbumLoadsItsFirstPageAndStartsAtItsFirstTrack() throws Exception {
        playAlbum("7", page(0, 6, 1, 20, true));
        assertEquals(Set.of("album_id=7", "offset=0"), form());
        MusicEvent state = manager.getPlayState();
        assertEquals("7", state.getAlbumId());
        assertEquals(6, state.getMusicList().size());
        assertEquals(1, state.getOffset());
        assertEquals(20, state.getTotal());
        assertEquals("u0", current());
    }

    @Test
    public void nextTrackAsksForTheNextPageWhenThreeOrFewerAreLeft() throws Exception {
        playAlbum("7", page(0, 6, 1, 9, true));
        manager.getCurrentMusic().setPlaying(true);
        // Moving from u0 to u1 still leaves four tracks ahead, so no page is requested, and the
        // playing flag of u0 is cleared.
        assertNull(manager.nextMusic());
        assertFalse(manager.getPlayState().getMusicList().get(0).isPlaying());
        assertEquals("u1", current());
        // At u2 only u3 to u5 remain, three tracks, so nextMusic returns a refresh event for the
        // next page instead of null.
        MusicEvent more = manager.nextMusic();
        assertEquals("u2", current());
        assertTrue(more.isRefresh());
        assertEquals("7", more.getAlbumId());
        assertEquals(1, more.getOffset());
        server.enqueue(page(6, 3, 2, 9, false));
        send(more);
        // Discards the album's first request, still queued on the server, so form reads the page
        // request.
        server.takeRequest();
        assertEquals(Set.of("album_id=7", "offset=1"), form());
        // The three new tracks are appended to make 9 without moving the current track.
        assertEquals(9, manager.getPlayState().getMusicList().size());
        assertFalse(manager.getPlayState().isHasMore());
        assertEquals("u2", current());
    }

    @Test
    public void nextTrackAfterTheLastOfAFullyLoadedAlbumIsTheFirst() {
        playAlbum("7", page(0, 2, 1, 2, false));
        // With two tracks and no more pages, the first step goes to u1 and the second wraps to u0,
        // and neither asks for a page.
        assertNull(manager.nextMusic());
        assertNull(manager.nextMusic());
        assertEquals("u0", current());
    }

    @Test
    public void pickingATrackInTheListPlaysItWithoutARequest() throws Exception {
        playAlbum("7", page(0, 4, 1, 4, false));
        server.takeRequest();
        List<Music> shown = new ArrayList<>(manager.getPlayState().getMusicList().subList(0, 3));
        // The event brings its own track list, so the manager adopts album 8, that list and its
        // third track, u2, without asking the server; hasMore comes from the event.
        send(new MusicEvent("8", 1, 1, true, 30, shown, 2));
        // Clearing the caller's list afterwards must leave the queue at three tracks.
        shown.clear();
        assertEquals("8", manager.getPlayState().getAlbumId());
        assertEquals(3, manager.getPlayState().getMusicList().size());
        assertEquals("u2", current());
        assertTrue(manager.getPlayState().isHasMore());
        // No request may arrive within 200 ms.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void listOfThePlayingAlbumIsAnsweredFromTheQueueOthersFromTheServer() throws Exception {
        playAlbum("7", page(0, 4, 1, 4, false));
        server.takeRequest();
        // A list query for the playing album is answered from the queue, so the count stays at the
        // one album load.
        ListModel<?> cached = send(new MusicEvent("7", 0, 0)).getValue(ListModel.class);
        assertEquals(4, cached.getList().size());
        assertEquals(1, server.getRequestCount());
        server.enqueue(page(0, 2, 1, 2, false));
        // A list for another album comes from the server and leaves the play state at album 7 with
        // four tracks.
        ListModel<?> other = send(new MusicEvent("9", 0, 0)).getValue(ListModel.class);
        assertEquals(2, other.getList().size());
        assertEquals("7", manager.getPlayState().getAlbumId());
        assertEquals(4, manager.getPlayState().getMusicList().size());
    }

    @Test
    public void aSingleTrackPlaysOnceAndThenTheQueueIsEmpty() {
        playAlbum("7", page(0, 1, 1, 1, false));
        // After this event the manager must report an empty album, no next track and no current
        // track.
        send(new MusicEvent("", 1, 0, false, 0, new ArrayList<>(manager.getPlayState().getMusicList()), 0));
        assertTrue(manager.isAlbumEmpty());
        assertNull(manager.nextMusic());
        assertNull(manager.getCurrentMusic());
    }

    @Test
    public void uncollectingInTheFavoritesRemovesTheTrackAndKeepsTheNextInLine() {
        playAlbum("favorite", page(0, 4, 1, 4, false));
        manager.nextMusic();
        manager.nextMusic();
        Music playing = manager.getCurrentMusic();
        playing.setCollected(false);
        // Removing the playing u2 shrinks both the list and the total from 4 to 3, and the next
        // step still lands on u3.
        manager.updateCollected(playing);
        assertEquals(3, manager.getPlayState().getMusicList().size());
        assertEquals(3, manager.getPlayState().getTotal());
        manager.nextMusic();
        assertEquals("u3", current());
    }

    @Test
    public void uncollectingAFavoriteNotYetLoadedKeepsTheQueueAndTheTrackPlaying() {
        playAlbum("favorite", page(0, 4, 1, 10, true));
        manager.nextMusic();
        manager.nextMusic();
        // Track u8 lies beyond the four loaded tracks, so the list stays at 4 while the total
        // drops from 10 to 9 and u2 keeps playing.
        Music later = new Music("t8", "", "", 0, "", "", 0, "u8", false, false);
        manager.updateCollected(later);
        assertEquals(4, manager.getPlayState().getMusicList().size());
        assertEquals(9, manager.getPlayState().getTotal());
        assertEquals("u2", current());
    }
}
