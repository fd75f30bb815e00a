/*
 * Shows a draggable floating music controller over a live-push screen and drives background music
 * through a TXAudioEffectManager under one fixed music id. Tracks come from a MusicManager through
 * the event bus: MUSIC_PLAY results and the player's start and complete callbacks start playback,
 * rebuild the view and advance to the next track. Clicks land on the whole overlay, and the last
 * ACTION_UP position decides which button was hit. The overlay position is saved to preferences as
 * two slots, one chosen by a session flag, with saving debounced through a Handler. init(manager)
 * must run before any playback or release call, since the audio manager is lateinit.
 */
package com.rensatro.tklive.activity.pusher

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.DraggableTouchListener
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.common.ViewStretchAnim
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.Music
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.bumptech.glide.Glide
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http2.ProgressTag
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.liteav.audio.TXAudioEffectManagerImpl

/**
 * Registers with the event bus on construction and must be paired with release() to unregister and
 * stop music.
 */
class PusherMusicOverlay(private val viewContainer: ViewGroup) : EventReceiver {

    companion object {
        private const val MSG_SAVE_POSITION = 0
        /**
         * Every player call uses this one id, so only one track plays at a time and starting a new
         * one replaces the old.
         */
        private const val MUSIC_ID = 1234
        private const val PREF_POSITION = "music_position"
        private const val PREF_BGM_VOL = "live_bgm_volume"
        private const val PREF_MIC_VOL = "live_mic_volume"
    }

    private lateinit var mAudioEffectManager: TXAudioEffectManager
    private var floatingView: View? = null
    private var currentMusic: Music? = null
    // 0 = stopped, 1 = playing, 2 = paused
    private var playState = 0
    /**
     * True when the user paused via the play button or the host suspended playback; resume() then
     * leaves the music paused.
     */
    private var pausedExternally = false
    /**
     * Marks a pause made by setSuspendedByHost, so that only that pause is undone when the host
     * lifts the suspension.
     */
    private var pausedByHost = false

    /**
     * Declared before the init block so that it already exists when it is set as the MUSIC_PLAY
     * request there.
     */
    private var musicManager = MusicManager()
    /**
     * Set by FloatingDragListener on ACTION_UP, before the click listener runs, so hit testing
     * uses the release point.
     */
    private var lastMotionEvent: MotionEvent? = null
    private var animating = false
    /**
     * Full width of the button strip, measured once after the view is laid out; expand and
     * collapse animate between 0 and this value.
     */
    private var viewWidth = 0

    /**
     * Built without an explicit Looper, so messages run on the thread that constructs the overlay.
     */
    private val handler = Handler(Handler.Callback { handleMessage(it) })

    init {
        EventBus.registrar(EventCodes.MUSIC_PLAY).apply {
            setRequest(musicManager)
            bindLifecycle(this@PusherMusicOverlay)
            register(this@PusherMusicOverlay)
        }
        EventBus.registrar(EventCodes.MUSIC_COLLECT).apply {
            setRequest(com.landalin.xlib.http2.PostRequest("music/music-collect", BaseResult::class.java))
            bindLifecycle(this@PusherMusicOverlay)
            register(this@PusherMusicOverlay)
        }
    }

    private val musicPlayObserver = object : TXAudioEffectManager.TXMusicPlayObserver {
        // Publishes the album id and index now playing, then marks state as playing and builds or
        // refreshes the floating view.
        override fun onStart(id: Int, errCode: Int) {
            EventBus.sender(EventCodes.MUSIC_PLAY_INDEX).apply {
                setValues(musicManager.playState.albumId, musicManager.playState.index)
                post()
            }
            playState = 1
            pausedExternally = false
            showFloatingView()
            updateTrackUi()
        }

        override fun onPlayProgress(id: Int, progressMs: Long, durationMs: Long) {}

        // A finished track advances to the next one; if none is left, loadCurrentTrack stops
        // playback and removes the view.
        override fun onComplete(id: Int, errCode: Int) {
            loadCurrentTrack()
        }
    }

    // The whole overlay gets a single click listener; the last ACTION_UP position decides which button was hit
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            // Clicks during the expand/collapse animation are dropped, so width changes never
            // overlap.
            if (animating) return
            // The cover is tested with isTouchInViewBounds while the buttons use the
            // raw-coordinate test.
            if (CommonUtils.isTouchInViewBounds(findCoverImage(), lastMotionEvent)) {
                toggleStretch()
            } else if (CommonUtils.isRawTouchInView(findFavoriteButton(), lastMotionEvent)) {
                // Ignores repeat taps while a collect request is still in flight.
                if (EventBus.registrar(EventCodes.MUSIC_COLLECT).isProcessing()) return
                val music = currentMusic!!
                // Shows the new state before the server answers: a collected track shows
                // icon_unlike1 at once, and onEvent sets the final icon.
                findFavoriteButton().setImageResource(
                    if (music.collected) R.mipmap.icon_unlike1
                    else R.mipmap.icon_like
                )
                val data = hashMapOf(
                    "title" to music.title,
                    "author" to music.author,
                    "thumbnail" to music.thumbnail,
                    "url" to music.url,
                    "source" to music.code.toString(),
                    "action" to if (music.collected) "2" else "1"
                )
                EventBus.sender(EventCodes.MUSIC_COLLECT).apply {
                    setValues(data, music, music.collected, 2, ProgressTag.EMPTY)
                    post()
                }
            } else if (CommonUtils.isRawTouchInView(findNextButton(), lastMotionEvent)) {
                // With an empty album the next button does nothing; updateTrackUi greys it out in
                // that case.
                if (musicManager.isAlbumEmpty()) return
                loadCurrentTrack()
            } else if (CommonUtils.isRawTouchInView(findPlayButton(), lastMotionEvent)) {
                val newState: Int
                // Any state other than playing, paused included, resumes here; the manual pause
                // sets pausedExternally so lifecycle resume() won't restart it.
                if (playState == 1) {
                    newState = 2
                    mAudioEffectManager.pausePlayMusic(MUSIC_ID)
                    pausedExternally = true
                } else {
                    newState = 1
                    mAudioEffectManager.resumePlayMusic(MUSIC_ID)
                    pausedExternally = false
                }
                playState = newState
                updatePlayIcon()
            } else if (CommonUtils.isRawTouchInView(findExitButton(), lastMotionEvent)) {
                mAudioEffectManager.stopPlayMusic(MUSIC_ID)
                playState = 0
                // Clearing the shared tags ends the current track and album marking held on
                // MusicManager.companion.
                MusicManager.companion.currentPlayTag = null
                MusicManager.companion.currentAlbumId = null
                // Writes any pending debounced position before the view, which savePosition reads,
                // goes away.
                flushPendingSave()
                removeFloatingView()
            }
        }
    }

    private inner class FloatingDragListener : DraggableTouchListener() {
        override fun onDragStart(v: View) {
            v.bringToFront()
        }

        override fun onDragEnd(v: View) {}

        override fun onDrag(v: View, x: Float, y: Float) {
            // Restarting the delayed message on each move means only the last position in a burst
            // of moves is written.
            if (handler.hasMessages(MSG_SAVE_POSITION))
                handler.removeMessages(MSG_SAVE_POSITION)
            handler.sendEmptyMessageDelayed(MSG_SAVE_POSITION, 0x3)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Stored before the superclass handles the event, which is where the click that reads
            // it may be fired.
            if (event.action == MotionEvent.ACTION_UP) lastMotionEvent = event
            return super.onTouch(v, event)
        }
    }

    private fun createFloatingView(): View {
        val v = View.inflate(viewContainer.context, R.layout.view_live_play_music, null)
        // Pinned to the parent's top-left corner, so the saved translation values alone place the
        // view.
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        v.layoutParams = lp
        return v
    }

    private fun findExitButton(): TextView = floatingView!!.findViewById(R.id.btnExit)
    private fun findFavoriteButton(): ImageView = floatingView!!.findViewById(R.id.btnFavorite)
    private fun findPlayButton(): ImageView = floatingView!!.findViewById(R.id.btnPlay)
    private fun findNextButton(): ImageView = floatingView!!.findViewById(R.id.btnPlayNext)
    private fun findButtonsContainer(): View = floatingView!!.findViewById(R.id.viewBtns)
    private fun findCoverImage(): ImageView = floatingView!!.findViewById(R.id.ivCover)

    // The preference holds two positions as "x,y|x,y"; the session flag selects which one applies
    private fun readSavedPosition(): Array<Float> {
        // With no stored value the default "|" splits into two empty halves, so either slot gives
        // the default position of 20dp, 100dp.
        val saved = PrefsHelper.getPref(PREF_POSITION, "|").split("|")
        val pos = if (LiveSession.useAltPosition) saved[1] else saved[0]
        return if (pos.isEmpty()) {
            arrayOf(DensityUtils.dp2px(20).toFloat(), DensityUtils.dp2px(100).toFloat())
        } else {
            val parts = pos.split(",")
            // A slot such as "30.0,40.0" gives x 30.0 and y 40.0.
            arrayOf(parts[0].toFloat(), parts[1].toFloat())
        }
    }

    private fun showFloatingView() {
        // Calls after the first only return, so the observer's onStart for later tracks reuses the
        // same view.
        if (floatingView != null) return
        val view = createFloatingView()
        val (x, y) = readSavedPosition()
        view.translationX = x
        view.translationY = y
        view.setOnTouchListener(FloatingDragListener())
        view.setOnClickListener(clickListener)
        floatingView = view
        viewContainer.addView(view)
        // Posted so the width is read after layout, when the strip has its real size.
        findButtonsContainer().post { measureButtonsWidth() }
    }

    private fun measureButtonsWidth() {
        viewWidth = findButtonsContainer().width
    }

    /**
     * Runs the save at once if one is queued and does nothing otherwise.
     */
    private fun flushPendingSave() {
        if (handler.hasMessages(MSG_SAVE_POSITION)) {
            handler.removeMessages(MSG_SAVE_POSITION)
            savePosition()
        }
    }

    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_SAVE_POSITION) {
            savePosition()
        }
        // Returns true for every message, so the Handler never falls back to its own
        // handleMessage.
        return true
    }

    private fun loadCurrentTrack() {
        // A non-null event means the manager needs a fetch; it goes out as MUSIC_PLAY and its
        // result reaches onEvent.
        val musicEvent = musicManager.nextMusic()
        if (musicEvent != null) {
            EventBus.sender(EventCodes.MUSIC_PLAY).apply {
                setValues(musicEvent, ProgressTag.EMPTY)
                post()
            }
        }
        val music = musicManager.currentMusic
        // No current track ends the session: playback stops, the shared tags are cleared and the
        // view goes away, with no position flush.
        if (music == null) {
            mAudioEffectManager.stopPlayMusic(MUSIC_ID)
            playState = 0
            MusicManager.companion.currentPlayTag = null
            MusicManager.companion.currentAlbumId = null
            removeFloatingView()
            return
        }
        music.isPlaying = true
        currentMusic = music
        startMusic(music.url)
        MusicManager.companion.currentPlayTag = music.url
    }

    private fun removeFloatingView() {
        val v = floatingView ?: return
        viewContainer.removeView(v)
        floatingView = null
    }

    private fun savePosition() {
        // Nothing is saved once the view is gone, which is why callers flush before removing it.
        if (floatingView == null) return
        val prefs = PrefsHelper.getPref(PREF_POSITION, "|").split("|")
        val firstHalf = prefs[0]
        val secondHalf = prefs[1]

        val fv = floatingView!!
        val tx = fv.translationX
        val ty = fv.translationY

        // Rewrites only the active slot. For example, with "10.0,20.0|" stored, the flag false and
        // translation (30, 40), the result is "30.0,40.0|".
        if (LiveSession.useAltPosition) {
            PrefsHelper.putPref(PREF_POSITION, "$firstHalf|$tx,$ty")
        } else {
            PrefsHelper.putPref(PREF_POSITION, "$tx,$ty|$secondHalf")
        }
    }

    private fun applyVolumes() {
        // The preference is a 0..1 fraction scaled to the player's integer volume, so the default
        // 0.5 becomes 50 for both local playout and the published stream.
        val vol = PrefsHelper.getPref(PREF_BGM_VOL, 0.5F)
        val volScaled = (vol * 100).toInt()
        mAudioEffectManager.setMusicPlayoutVolume(MUSIC_ID, volScaled)
        mAudioEffectManager.setMusicPublishVolume(MUSIC_ID, volScaled)
    }

    private fun updateTrackUi() {
        if (musicManager.isAlbumEmpty()) {
            findNextButton().drawable.setTint(Color.parseColor("#aaaaaa"))
        } else {
            findNextButton().drawable.setTint(Color.WHITE)
        }
        // Assumes currentMusic and floatingView are set, which holds when this runs from onStart
        // after showFloatingView.
        Glide.with(viewContainer).load(currentMusic!!.thumbnail).into(findCoverImage())
        floatingView!!.findViewById<TextView>(R.id.tvMusicName).text = currentMusic!!.title
        // Here the icon follows the stored collected flag directly, the opposite mapping of the
        // optimistic swap in the click handler.
        findFavoriteButton().setImageResource(
            if (currentMusic!!.collected) R.mipmap.icon_like
            else R.mipmap.icon_unlike1
        )
        findPlayButton().setImageResource(R.mipmap.icon_music_pause)
        startCoverRotation()
    }

    private fun updatePlayIcon() {
        // Needs the animator that startCoverRotation stores in the cover's tag, so this must not
        // run before the first track has started.
        val rotator = findCoverImage().tag as ObjectAnimator
        if (playState == 1) {
            findPlayButton().setImageResource(R.mipmap.icon_music_pause)
            rotator.resume()
        } else {
            findPlayButton().setImageResource(R.mipmap.icon_music_play)
            rotator.pause()
        }
    }

    private fun adjustButtonsWidth(shouldExpand: Boolean) {
        // Sets the strip's final width in layout params after the animation, so a later layout
        // keeps it fully open or fully closed.
        if (shouldExpand && findButtonsContainer().width != viewWidth) {
            findButtonsContainer().layoutParams.width = viewWidth
            findButtonsContainer().requestLayout()
        }
        if (!shouldExpand && findButtonsContainer().width != 0) {
            findButtonsContainer().layoutParams.width = 0
            findButtonsContainer().requestLayout()
        }
    }

    private fun toggleStretch() {
        // A strip of width zero counts as collapsed, so this tap expands it; any other width
        // collapses it.
        val shouldExpand = findButtonsContainer().width == 0
        val callback = object : ViewStretchAnim.AnimListener() {
            override fun onAnimStart(animator: Animator) {
                animating = true
            }

            override fun onAnimEnd(animator: Animator) {
                animating = false
                // Posted so the width correction runs after the animator's last frame has been
                // applied.
                findButtonsContainer().post { adjustButtonsWidth(shouldExpand) }
            }
        }
        if (shouldExpand) {
            ViewStretchAnim.with(findButtonsContainer()).apply {
                range(0, viewWidth)
                duration(400)
                listener(callback)
                start()
            }
        } else {
            ViewStretchAnim.with(findButtonsContainer()).apply {
                range(viewWidth, 0)
                duration(400)
                listener(callback)
                start()
            }
        }
    }

    private fun startCoverRotation() {
        // The first track creates one endless 5-second linear rotation and stores it in the tag
        // for reuse.
        if (findCoverImage().tag == null) {
            val r = ObjectAnimator.ofFloat(findCoverImage(), View.ROTATION, 0f, 360f).apply {
                duration = 5000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
            findCoverImage().tag = r
        } else {
            // Later tracks reset the angle to zero and restart the same animator, so each track
            // starts unrotated.
            findCoverImage().rotation = 0f
            (findCoverImage().tag as ObjectAnimator).start()
        }
    }

    private fun startMusic(path: String) {
        // Volumes are applied again before each start, so a changed preference takes effect on the
        // next track.
        applyVolumes()
        mAudioEffectManager.startPlayMusic(
            TXAudioEffectManager.AudioMusicParam(MUSIC_ID, path).apply {
                // publish sends the music into the pushed stream as well as local playout.
                publish = true
                loopCount = 0
            }
        )
    }

    fun release() {
        // The observer is removed first, so stopping the music here triggers no callback that
        // would load another track.
        mAudioEffectManager.setMusicObserver(MUSIC_ID, null)
        mAudioEffectManager.stopPlayMusic(MUSIC_ID)
        playState = 0
        MusicManager.companion.currentPlayTag = null
        MusicManager.companion.currentAlbumId = null
        flushPendingSave()
        if (floatingView != null) {
            // Cancelling the cover animator stops its endless repeats before the view is dropped.
            val tag = findCoverImage().tag
            if (tag != null && tag is ObjectAnimator) tag.cancel()
        }
        removeFloatingView()
        EventBus.getDefault().unregister(EventCodes.MUSIC_PLAY, this)
        EventBus.getDefault().unregister(EventCodes.MUSIC_COLLECT, this)
    }

    fun pause() {
        // Only playing music is paused; stopped or already paused music is left as is, and
        // pausedExternally stays unchanged.
        if (playState == 1) {
            mAudioEffectManager.pausePlayMusic(MUSIC_ID)
            playState = 2
            updatePlayIcon()
        }
    }

    fun resume() {
        // Resumes only a pause made by pause(), not one the user or the host made.
        if (playState == 2 && !pausedExternally) {
            mAudioEffectManager.resumePlayMusic(MUSIC_ID)
            playState = 1
            updatePlayIcon()
        }
    }

    fun restorePosition(useRel: Boolean) {
        if (floatingView != null) {
            val (x, y) = readSavedPosition()
            floatingView!!.translationX = x
            floatingView!!.translationY = y
        }
    }

    /**
     * A null manager falls back to TXAudioEffectManagerImpl.getAutoCacheHolder(); the microphone
     * volume uses the same 0..1 to 0..100 scaling as the music volume.
     */
    fun init(manager: TXAudioEffectManager?) {
        mAudioEffectManager = manager ?: TXAudioEffectManagerImpl.getAutoCacheHolder()
        applyVolumes()
        val micVol = PrefsHelper.getPref(PREF_MIC_VOL, 0.5F)
        mAudioEffectManager.setVoiceCaptureVolume((micVol * 100).toInt())
        mAudioEffectManager.setMusicObserver(MUSIC_ID, musicPlayObserver)
    }

    fun setSuspendedByHost(suspended: Boolean) {
        if (suspended) {
            // Pausing sets pausedExternally too, so lifecycle resume() can't restart music while
            // the host suspension holds.
            if (playState == 1) {
                mAudioEffectManager.pausePlayMusic(MUSIC_ID)
                playState = 2
                pausedExternally = true
                pausedByHost = true
            }
            if (floatingView != null) {
                updatePlayIcon()
                floatingView!!.visibility = View.GONE
            }
        } else {
            // Music is resumed only if this method paused it; a pause the user made before
            // suspension stays in place.
            if (playState == 2 && pausedByHost) {
                mAudioEffectManager.resumePlayMusic(MUSIC_ID)
                playState = 1
                pausedExternally = false
            }
            pausedByHost = false
            // The view is shown again only if suspension hid it.
            if (floatingView != null && (floatingView!!.visibility == View.GONE)) {
                updatePlayIcon()
                floatingView!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.MUSIC_PLAY)) {
            val musicEvent = event.getValue(MusicManager.MusicEvent::class.java)
            // && binds tighter than ||, so type 1 always plays and type 2 plays only on a
            // successful result.
            if (musicEvent.type == 1 ||
                musicEvent.type == 2 && event.isSuccess()) {
                val music = musicManager.currentMusic
                // With no current track the event is ignored and the player state is left
                // unchanged.
                if (music == null) return
                startMusic(music.url)
                // The observer's onStart sets playState and redraws the view once the player
                // reports that the track started.
                MusicManager.companion.currentAlbumId = musicEvent.albumId
                MusicManager.companion.currentPlayTag = music.url
                music.isPlaying = true
                currentMusic = music
            }
        } else if (event.isEvent(EventCodes.MUSIC_COLLECT)) {
            val music = event.getValue(Music::class.java)
            val songIndex = event.getValue(Int::class.javaObjectType) as Int
            // The event carries the collected flag from before the request, so it is inverted: a
            // track sent as collected ends up not collected.
            music.collected = !event.getValue(Boolean::class.javaObjectType)
            // The icon is changed only if the answer is for the track now shown, matched by URL,
            // and the view still exists.
            if (currentMusic != null &&
                TextUtils.equals(currentMusic!!.url, music.url) &&
                floatingView != null) {
                findFavoriteButton().setImageResource(
                    if (music.collected) R.mipmap.icon_like
                    else R.mipmap.icon_unlike1
                )
            }
            // Saves the new flag in the manager's list as well, whether or not the track is the
            // one playing.
            musicManager.updateCollected(music)
        }
    }
}
