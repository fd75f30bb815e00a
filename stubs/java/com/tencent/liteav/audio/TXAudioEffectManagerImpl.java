/*
 * Stand-in for the audio-effect manager of the Tencent LiteAV SDK (com.tencent.liteav:LiteAVSDK_Professional,
 * native audio code that cannot run here). One shared instance (getAutoCacheHolder(), also what the stand-in
 * pusher's getAudioEffectManager() returns) keeps the volumes it is given and pretends to play music:
 * every track lasts TRACK_MS (60 s) per play. On the main thread it reports onStart(id, 0) (-1 for an empty path,
 * which then never completes), onPlayProgress every second and onComplete(id, 0) once all plays are done.
 * Pausing holds the clock; stopping, or starting another track with the same id, drops the reports.
 */
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManagerImpl implements TXAudioEffectManager {
    private static final long TRACK_MS = 60_000;
    private static final long PROGRESS_MS = 1000;
    private static final TXAudioEffectManagerImpl INSTANCE = new TXAudioEffectManagerImpl();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Music> musics = new HashMap<>();
    private final Map<Integer, Integer> publishVolumes = new HashMap<>();
    private final Map<Integer, Integer> playoutVolumes = new HashMap<>();
    /**
     * These volumes are only stored and nothing reads them, so unlike the SDK they change no
     * sound.
     */
    private int voiceCaptureVolume = 100;
    private int allMusicVolume = 100;

    private TXAudioEffectManagerImpl() {
    }

    public static TXAudioEffectManagerImpl getAutoCacheHolder() {
        return INSTANCE;
    }

    @Override
    public void setVoiceCaptureVolume(int volume) {
        voiceCaptureVolume = volume;
    }

    @Override
    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) observers.remove(id);
        else observers.put(id, observer);
    }

    @Override
    public boolean startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        Music music = new Music(param);
        musics.put(param.id, music);
        // Only a null or empty path counts as unreadable here: a missing or broken file still
        // reports 0 and plays 60 s, where the SDK reports an error.
        boolean readable = param.path != null && !param.path.isEmpty();
        handler.postAtTime(() -> {
            TXMusicPlayObserver observer = observers.get(param.id);
            if (observer != null) observer.onStart(param.id, readable ? 0 : -1);
        }, music, SystemClock.uptimeMillis());
        if (readable) music.tick();
        return true;
    }

    @Override
    public void stopPlayMusic(int id) {
        Music music = musics.remove(id);
        if (music != null) handler.removeCallbacksAndMessages(music);
    }

    @Override
    public void pausePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null && !music.paused) {
            music.paused = true;
            handler.removeCallbacksAndMessages(music);
        }
    }

    @Override
    public void resumePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null && music.paused) {
            music.paused = false;
            music.tick();
        }
    }

    @Override
    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }

    @Override
    public void setMusicPublishVolume(int id, int volume) {
        publishVolumes.put(id, volume);
    }

    @Override
    public void setMusicPlayoutVolume(int id, int volume) {
        playoutVolumes.put(id, volume);
    }

    /** A track being played; it is also the token of the reports posted for it. */
    private final class Music {
        final AudioMusicParam param;
        final long durationMs;
        long playedMs;
        boolean paused;

        Music(AudioMusicParam param) {
            this.param = param;
            durationMs = TRACK_MS * (Math.max(param.loopCount, 0) + 1);
        }

        /** Schedules the next progress report, or the completion, after up to a second of play. */
        void tick() {
            long step = Math.min(PROGRESS_MS, durationMs - playedMs);
            handler.postAtTime(() -> {
                playedMs += step;
                TXMusicPlayObserver observer = observers.get(param.id);
                if (playedMs >= durationMs) {
                    musics.remove(param.id);
                    if (observer != null) observer.onComplete(param.id, 0);
                    return;
                }
                if (observer != null) observer.onPlayProgress(param.id, playedMs % TRACK_MS, TRACK_MS);
                tick();
            }, this, SystemClock.uptimeMillis() + step);
        }
    }
}
