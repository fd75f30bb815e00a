/*
 * Stand-in for the audio-effect (background music, voice volume) interface of the Tencent LiteAV SDK
 * (com.tencent.liteav:LiteAVSDK_Professional:9.1.10566, native audio code that cannot run here);
 * implemented by the stand-in TXAudioEffectManagerImpl.
 */
package com.tencent.liteav.audio;

public interface TXAudioEffectManager {
    void setVoiceCaptureVolume(int volume);

    void setMusicObserver(int id, TXMusicPlayObserver observer);

    boolean startPlayMusic(AudioMusicParam param);

    void stopPlayMusic(int id);

    void pausePlayMusic(int id);

    void resumePlayMusic(int id);

    void setAllMusicVolume(int volume);

    void setMusicPublishVolume(int id, int volume);

    void setMusicPlayoutVolume(int id, int volume);

    interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    class AudioMusicParam {
        public int id;
        public String path;
        /** Extra plays after the first: 0 plays once. */
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }
}
