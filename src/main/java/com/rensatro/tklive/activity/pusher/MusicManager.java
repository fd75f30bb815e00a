/*
 * Keeps the play queue for an album of tracks and fetches its pages from the "music/music-play"
 * endpoint. doExecute either answers a repeat request for the cached album from playState or posts
 * album_id and offset. It then hands the request and its result to updatePlayState, which
 * replaces, appends to or overwrites the cached list depending on the event type. nextMusic,
 * updateCollected and getCurrentMusic work on that same cached list and index. Near the end of the
 * loaded list, nextMusic returns a refresh event that the caller runs back through doExecute to
 * append the next page. The current album id and play tag are static and shared by every instance,
 * while playState belongs to one instance.
 */
package com.rensatro.tklive.activity.pusher;

import android.text.TextUtils;

import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.Music;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.ApiException;
import com.landalin.xlib.http.BaseResponse;
import com.landalin.xlib.http2.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MusicManager extends PostRequest {
    /**
     * Single holder instance; its private constructor means no other can be made, and it only
     * forwards to the static accessors below.
     */
    public static final NowPlayingHolder companion = new NowPlayingHolder();
    private static String currentAlbumId;
    private static String currentPlayTag;
    /**
     * Cached play state for this instance: album id, list, index, offset, total and hasMore. It
     * starts with an empty album id and a null list, which getCurrentMusic and updateCollected
     * check for.
     */
    private final MusicEvent playState = new MusicEvent("", 0, 0, false, 0, null, 0);

    public MusicManager() {
        // doExecute parses responses as ListModel<Music>, and updatePlayState casts results back
        // to ListModel.
        super("music/music-play", new TypeToken<ListModel<Music>>() {}.getType());
    }

    public static final String getCurrentAlbumId() {
        return currentAlbumId;
    }

    public static final String getCurrentPlayTag() {
        return currentPlayTag;
    }

    public static final void setCurrentAlbumId(String albumId) {
        currentAlbumId = albumId;
    }

    public static final void setCurrentPlayTag(String playTag) {
        currentPlayTag = playTag;
    }

    /**
     * Merges a finished request into playState. Type 1 copies the whole event, including a copy of
     * its list. Type 2 takes the parsed page on success. Type 0 only counts when it is a
     * successful refresh, and any other case leaves the state as it was.
     */
    private final void updatePlayState(MusicEvent musicEvent, EventMessage eventMessage) {
        if (musicEvent.getType() == 1) {
            playState.setAlbumId(musicEvent.getAlbumId());
            playState.setType(musicEvent.getType());
            playState.setOffset(musicEvent.getOffset());
            playState.setHasMore(musicEvent.isHasMore());
            playState.setTotal(musicEvent.getTotal());
            MusicEvent state = playState;
            List musicList = musicEvent.getMusicList();
            // The list is copied so later appends and removals on playState do not change the
            // caller's list.
            state.setMusicList(new ArrayList(musicList));
            playState.setIndex(musicEvent.getIndex());
            return;
        }
        if (musicEvent.getType() == 2 && eventMessage.isSuccess()) {
            Object processed = eventMessage.getData(this.responseType);
            ListModel listModel = (ListModel) processed;
            // A response offset of 1 starts a fresh list; any other offset appends to the list
            // already held, so pages must arrive in order.
            if (listModel.getOffset() == 1) {
                playState.setMusicList(listModel.getList());
            } else {
                List currentList = playState.getMusicList();
                if (currentList != null) {
                    currentList.addAll(listModel.getList());
                }
            }
            // With a total of 0 the list has already been replaced, but album id, index, offset
            // and total keep their old values.
            if (listModel.getTotal() == 0) {
                return;
            }
            playState.setAlbumId(musicEvent.getAlbumId());
            playState.setType(musicEvent.getType());
            playState.setIndex(musicEvent.getIndex());
            playState.setOffset(listModel.getOffset());
            playState.setHasMore(listModel.getHasMore());
            playState.setTotal(listModel.getTotal());
            return;
        }
        // A type 0 request that was not a refresh, such as one for a different album, was fetched
        // by doExecute but does not change playState here.
        if (musicEvent.getType() != 0 || !musicEvent.isRefresh() || !eventMessage.isSuccess()) {
            return;
        }
        Object processed = eventMessage.getData(this.responseType);
        ListModel listModel = (ListModel) processed;
        // Refresh pages come from nextMusic for the album already held, so only the paging fields
        // move while album id, index and total stay.
        playState.setOffset(listModel.getOffset());
        playState.setHasMore(listModel.getHasMore());
        List musicList = playState.getMusicList();
        if (musicList != null) {
            musicList.addAll(listModel.getList());
        }
    }

    @Override
    protected void doExecute(EventMessage eventMessage) throws IOException {
        MusicEvent musicEvent = eventMessage.getValue(MusicEvent.class);
        // Same album requested again: answer from the cached play state
        if (musicEvent.getType() == 0 && !musicEvent.isRefresh() && !musicEvent.isLoading() && TextUtils.equals(musicEvent.getAlbumId(), this.playState.getAlbumId())) {
            // Edits to the returned copy do not touch the cache; a set loading or refresh flag
            // skips this branch and forces a fetch instead.
            List musicList = playState.getMusicList();
            ArrayList arrayList = new ArrayList(musicList);
            int offset = playState.getOffset();
            int total = playState.getTotal();
            boolean isHasMore = playState.isHasMore();
            ListModel listModel = new ListModel(arrayList, offset, total, isHasMore);
            eventMessage.setSuccess(true);
            eventMessage.addValue(listModel);
            return;
        }
        // Type 1 skips the network and goes straight to updatePlayState with the list the event
        // carries.
        if (musicEvent.getType() == 0 || musicEvent.getType() == 2) {
            Response response = send(ApiClient.getInstance().getBaseUrl(this.dataClass) + this.url, new FormBody.Builder().add("album_id", musicEvent.getAlbumId()).add("offset", String.valueOf(musicEvent.getOffset())).build());
            // When skipResponse is set the body is discarded and the message is marked failed, so
            // updatePlayState then ignores it for types 0 and 2.
            if (this.skipResponse) {
                response.close();
                eventMessage.setSuccess(false);
            } else if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // The body is parsed into ListModel<Music>, and its BaseResponse success flag
                // decides whether the message succeeds.
                Object parsed = GsonUtils.getGson().fromJson(body.string(), this.responseType);
                BaseResponse baseResponse = (BaseResponse) parsed;
                eventMessage.setSuccess(baseResponse.isSuccess());
                eventMessage.addValue(baseResponse);
            } else {
                response.close();
                // An HTTP error status throws before updatePlayState runs, so playState is left
                // unchanged.
                throw new ApiException(response.code(), response.message());
            }
        }
        updatePlayState(musicEvent, eventMessage);
    }

    public final MusicEvent getPlayState() {
        return this.playState;
    }

    /**
     * Returns null when there is no list or it is empty; otherwise it reads the element at index
     * without a range check.
     */
    public final Music getCurrentMusic() {
        List musicList = this.playState.getMusicList();
        Music music = null;
        if (!(musicList == null || musicList.isEmpty())) {
            List currentList = this.playState.getMusicList();
            music = (Music) currentList.get(this.playState.getIndex());
        }
        return music;
    }

    /**
     * Tracks are matched by URL; position ends as the index of the first match, or -1 when none
     * matches.
     */
    public final void updateCollected(Music music) {
        if (this.playState.getMusicList() == null) {
            return;
        }
        List musicList = this.playState.getMusicList();
        Iterator iterator = musicList.iterator();
        int position = 0;
        while (true) {
            if (!iterator.hasNext()) {
                position = -1;
                break;
            } else if (TextUtils.equals(((Music) iterator.next()).getUrl(), music.getUrl())) {
                break;
            } else {
                position++;
            }
        }
        // In the favorites album, collecting adds the entry and uncollecting removes it
        if (TextUtils.equals(this.playState.getAlbumId(), "favorite")) {
            if (music.getCollected()) {
                List favorites = this.playState.getMusicList();
                favorites.add(music);
                MusicEvent state = this.playState;
                state.setTotal(state.getTotal() + 1);
                return;
            }
            // Removing an entry at or before the current one moves index back by one so it keeps
            // pointing at the same track. For example, list a,b,c with index 2 and b removed gives
            // index 1, still on c. If the current track itself is removed, index lands on the one
            // before it, so nextMusic moves to the track that took its place. Removing position 0
            // while on it gives -1, which nextMusic treats as nothing playing.
            if (position != -1 && position <= this.playState.getIndex()) {
                MusicEvent state = this.playState;
                state.setIndex(state.getIndex() - 1);
            }
            List favorites = this.playState.getMusicList();
            if (position != -1) {
                favorites.remove(position);
            }
            MusicEvent state = this.playState;
            // Total is decremented even when no entry matched.
            state.setTotal(state.getTotal() - 1);
        } else if (position != -1) {
            musicList.get(position);
            ((Music) musicList.get(position)).setCollected(music.getCollected());
        }
    }

    /**
     * Advances index by one, wrapping to 0 past the last entry. It returns a refresh event when
     * more pages exist and few tracks remain; otherwise it returns null.
     */
    public final MusicEvent nextMusic() {
        // Index -1 means no entry is marked playing, for example after updateCollected removed the
        // first track.
        if (this.playState.getIndex() != -1) {
            List musicList = this.playState.getMusicList();
            ((Music) musicList.get(this.playState.getIndex())).setPlaying(false);
        }
        if (isAlbumEmpty()) {
            List musicList = this.playState.getMusicList();
            musicList.clear();
            return null;
        }
        int index = this.playState.getIndex() + 1;
        List musicList = this.playState.getMusicList();
        if (index == musicList.size()) {
            index = 0;
        }
        this.playState.setIndex(index);
        List currentList = this.playState.getMusicList();
        // remaining counts tracks after the new index. With 10 loaded and index 6 it is 3, which
        // triggers a request; index 5 gives 4 and returns null.
        int remaining = (currentList.size() - 1) - index;
        // Close to the end of the loaded list: request the next page
        if (remaining > 3 || !this.playState.isHasMore()) {
            return null;
        }
        // Type 0 with refresh set bypasses the cache in doExecute and is appended by
        // updatePlayState; the stored offset is sent as the page position.
        MusicEvent musicEvent = new MusicEvent(this.playState.getAlbumId(), 0, this.playState.getOffset(), false, 0, null, 0);
        musicEvent.setRefresh(true);
        return musicEvent;
    }

    /**
     * True only when the album id is empty and exactly one entry is loaded; nextMusic then clears
     * the list and returns null.
     */
    public final boolean isAlbumEmpty() {
        return this.playState.getAlbumId().length() == 0 && this.playState.getMusicList().size() == 1;
    }

    /**
     * Serves both as the request carried in an EventMessage (album id, type, offset, refresh,
     * loading) and as the cached state in playState. Type 0 is a page request that may be answered
     * from the cache, 1 hands in a ready list, and 2 is a page request whose result replaces or
     * extends the list.
     */
    public static final class MusicEvent {
        private String albumId;
        private boolean hasMore;
        private int index;
        private boolean loading;
        private List<Music> musicList;
        private int offset;
        private boolean refresh;
        private int total;
        private int type;

        /**
         * Starts with no list, hasMore false, total 0 and index 0.
         */
        public MusicEvent(String albumId, int type, int offset) {
            this(albumId, type, offset, false, 0, null, 0);
        }

        /**
         * refresh and loading are not parameters and start false.
         */
        public MusicEvent(String albumId, int type, int offset, boolean hasMore, int total, List<Music> musicList, int index) {
            this.albumId = albumId;
            this.type = type;
            this.offset = offset;
            this.hasMore = hasMore;
            this.total = total;
            this.musicList = musicList;
            this.index = index;
        }

        public final String getAlbumId() {
            return this.albumId;
        }

        public final boolean isHasMore() {
            return this.hasMore;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final int getType() {
            return this.type;
        }

        public final int getIndex() {
            return this.index;
        }

        public final List<Music> getMusicList() {
            return this.musicList;
        }

        public final int getTotal() {
            return this.total;
        }

        public final boolean isRefresh() {
            return this.refresh;
        }

        public final boolean isLoading() {
            return this.loading;
        }

        public final void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public final void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public final void setLoading(boolean loading) {
            this.loading = loading;
        }

        public final void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public final void setOffset(int offset) {
            this.offset = offset;
        }

        public final void setType(int type) {
            this.type = type;
        }

        public final void setIndex(int index) {
            this.index = index;
        }

        public final void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
        }

        public final void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Forwards to MusicManager's static album id and play tag, so reads and writes through it
     * share one value with every MusicManager instance.
     */
    public static final class NowPlayingHolder {
        private NowPlayingHolder() {
        }

        public final String getCurrentAlbumId() {
            return MusicManager.getCurrentAlbumId();
        }

        public final String getCurrentPlayTag() {
            return MusicManager.getCurrentPlayTag();
        }

        public final void setCurrentAlbumId(String albumId) {
            MusicManager.setCurrentAlbumId(albumId);
        }

        public final void setCurrentPlayTag(String playTag) {
            MusicManager.setCurrentPlayTag(playTag);
        }
    }
}
