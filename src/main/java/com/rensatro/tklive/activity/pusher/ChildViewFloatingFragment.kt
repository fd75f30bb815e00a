/*
 * Overlays the live-push screen with ad, commodity, explanation, music and red-envelope widgets,
 * and routes host calls and event-bus messages to the helper objects that draw them. The helpers
 * are built in onViewCreated, given the LiveInit data in onActivityCreated, flushed in onPause and
 * released in onDestroyView. setLiveInit must run before onActivityCreated, and every forwarding
 * method needs the view to exist first. Turning the device to landscape hides the ads and moves
 * the explanation and music views; portrait restores them.
 */
package com.rensatro.tklive.activity.pusher

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.dialog.LiveADCategoryDialog
import com.rensatro.tklive.dialog.RedEnvelopeRecordDialog
import com.rensatro.tklive.fragment.StreamerFragment
import com.rensatro.tklive.model.Anchor
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.util.CommonUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http2.PostRequest
import com.tencent.liteav.audio.TXAudioEffectManager

class ChildViewFloatingFragment : Fragment(), EventReceiver {
    /**
     * Every handler field is lateinit and assigned only in onViewCreated, so a public method that
     * reaches one before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var mStreamerADHandler: StreamerADHandler
    private lateinit var mPictureADHandler: PictureAdPresenter
    private lateinit var mCommodityADHandler: PusherCommodityOverlay
    private lateinit var mAnchorADHandler: AnchorAdOverlay
    private lateinit var mCommodityDisplayHandler: LiveExplainManager
    private lateinit var mMusicDisplayHandler: PusherMusicOverlay
    private lateinit var mTvRedEnvelopeCount: TextView
    private lateinit var mIvRedEnvelopeFlag: ImageView

    /**
     * onActivityCreated reads this field, so setLiveInit has to be called before that callback or
     * it throws.
     */
    private lateinit var mLiveInit: LiveInit

    fun handleCommodityMessage(message: ChatMsg) {
        mCommodityDisplayHandler.onExplainMessage(message)
    }

    fun pauseMusic() {
        mMusicDisplayHandler.pause()
    }

    fun resumeMusic() {
        mMusicDisplayHandler.resume()
    }

    fun setAudioEffectManager(audioEffectManager: TXAudioEffectManager?) {
        mMusicDisplayHandler.init(audioEffectManager)
    }

    fun setMusicMuted(mute: Boolean) {
        mMusicDisplayHandler.setSuspendedByHost(mute)
    }

    fun setLiveInit(liveInit: LiveInit) {
        this.mLiveInit = liveInit
    }

    /**
     * The same switch drives all four ad overlays; orientation changes and AD_DISPLAY_STATE events
     * both reach it.
     */
    fun setAdDisplayEnabled(enabled: Boolean) {
        mStreamerADHandler.setVisible(enabled)
        mPictureADHandler.setAdsVisible(enabled)
        mCommodityADHandler.setContainerVisible(enabled)
        mAnchorADHandler.setAdVisible(enabled)
    }

    fun setAnchor(anchor: Anchor?) {
        mAnchorADHandler.showGoods(anchor)
    }

    /**
     * Passes -1 rather than a concrete tab, unlike the LiveADPlugin event, which supplies its own
     * index.
     */
    fun openADCategory() {
        showADCategoryDialog(-1)
    }

    private fun showADCategoryDialog(tabIndex: Int) {
        // Allows only one dialog at a time: if one is already registered under the class-name tag,
        // the call returns without doing anything.
        if (findADCategoryDialog() != null) {
            return
        }

        val adCategoryDialog = LiveADCategoryDialog()
        val streamer = mStreamerADHandler.getStreamer()
        // When there is no streamer, the dialog starts with style 0.
        val streamerStyle = streamer?.style ?: 0
        adCategoryDialog.setupFragments(
            streamerStyle,
            mPictureADHandler.ads,
            mCommodityADHandler.getCommodities(),
            mAnchorADHandler.getAnchors()
        )
        adCategoryDialog.setStreamerStyleChangedListener(streamerStyleListener)
        adCategoryDialog.setPictureADListener(mPictureADHandler)
        adCategoryDialog.setCommodityADListener(mCommodityADHandler)
        adCategoryDialog.setAnchorADListener(mAnchorADHandler)
        adCategoryDialog.setCurrentTab(tabIndex)
        adCategoryDialog.show(childFragmentManager, LiveADCategoryDialog::class.java.simpleName)
        mPictureADHandler.snapshotAdViews()
    }

    /**
     * Uses the same simple-class-name tag that show uses; it returns null when nothing is
     * registered or the fragment has a different type.
     */
    private fun findADCategoryDialog(): LiveADCategoryDialog? {
        return childFragmentManager.findFragmentByTag(
            LiveADCategoryDialog::class.java.simpleName
        ) as? LiveADCategoryDialog
    }

    fun showCommodityDialog() {
        mCommodityDisplayHandler.showCommodityDialog()
    }

    fun slideExplainCardIn() {
        mCommodityDisplayHandler.slideExplainIn()
    }

    /**
     * With red_paper_num 3 the flag and a count of "3" both show; with 1 only the flag shows; with
     * 0 or less both are hidden.
     */
    fun showRedEnvelopeFlag(chatMsg: ChatMsg) {
        if (chatMsg.msg.red_paper_num > 0) {
            mIvRedEnvelopeFlag.visibility = View.VISIBLE
            if (chatMsg.msg.red_paper_num > 1) {
                mTvRedEnvelopeCount.text = chatMsg.msg.red_paper_num.toString()
                mTvRedEnvelopeCount.visibility = View.VISIBLE
            } else {
                mTvRedEnvelopeCount.visibility = View.GONE
            }
        } else {
            mIvRedEnvelopeFlag.visibility = View.GONE
            mTvRedEnvelopeCount.visibility = View.GONE
        }
    }

    /**
     * This callback follows onViewCreated, so the handlers already exist when the initial data is
     * pushed into them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mStreamerADHandler.bind(mLiveInit.streamer)
        mPictureADHandler.showAds(mLiveInit.define?.list)
        mCommodityADHandler.showCommodities(
            mLiveInit.products,
            mLiveInit.products_position
        )
        mAnchorADHandler.setAnchors(mLiveInit.live)
        // union_live goes through setAnchor, which hands it to the anchor overlay's showGoods.
        setAnchor(mLiveInit.union_live)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any orientation other than these two changes nothing.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                setAdDisplayEnabled(false)
                mAnchorADHandler.setGoodsVisible(false)
                mCommodityDisplayHandler.moveExplainView(true)
                mMusicDisplayHandler.restorePosition(true)
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                setAdDisplayEnabled(true)
                mAnchorADHandler.setGoodsVisible(true)
                mCommodityDisplayHandler.moveExplainView(false)
                mMusicDisplayHandler.restorePosition(false)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Each of these four codes is bound to a POST endpoint that returns BaseResult, and this
        // fragment is registered as a receiver.
        EventBus.registrar(EventCodes.AUXILIARY_FUNC).apply {
            setRequest(PostRequest("live/live-auxiliaryFunc", BaseResult::class.java))
            register(this@ChildViewFloatingFragment)
        }
        EventBus.registrar(EventCodes.AUXILIARY_DEFINE).apply {
            setRequest(PostRequest("live/live-AuxiliaryDefine", BaseResult::class.java))
            register(this@ChildViewFloatingFragment)
        }
        EventBus.registrar(EventCodes.AUX_PRO_POSITION).apply {
            setRequest(PostRequest("live/live-auxProPosition", BaseResult::class.java))
            register(this@ChildViewFloatingFragment)
        }
        EventBus.registrar(EventCodes.AUX_LIVE_POSITION).apply {
            setRequest(PostRequest("live/live-auxLivePosition", BaseResult::class.java))
            register(this@ChildViewFloatingFragment)
        }
        //广告插件
        EventBus.registrar("LiveADPlugin").apply {
            bindLifecycle(this@ChildViewFloatingFragment)
            register(this@ChildViewFloatingFragment)
        }
        EventBus.registrar(EventCodes.DISMISS_AD_DIALOG).apply {
            bindLifecycle(this@ChildViewFloatingFragment)
            register(this@ChildViewFloatingFragment)
        }
        EventBus.registrar(EventCodes.AD_DISPLAY_STATE).apply {
            bindLifecycle(this@ChildViewFloatingFragment)
            register(this@ChildViewFloatingFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_live_view_floating, container, false)
    }

    override fun onDestroyView() {
        // Helpers are released before super.onDestroyView while the view tree is still attached;
        // onViewCreated builds new helpers if the view is created again.
        mPictureADHandler.clearAdViews()
        mCommodityADHandler.resetItemContainer()
        mAnchorADHandler.resetAdView()
        mCommodityDisplayHandler.release()
        mMusicDisplayHandler.release()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pending ad, commodity and position state is flushed each time the fragment pauses.
        mStreamerADHandler.flushPendingUpdate()
        mPictureADHandler.flushPendingAds()
        mCommodityADHandler.flushPendingMessage()
        mAnchorADHandler.refreshPosition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTvRedEnvelopeCount = view.findViewById(R.id.tvRedEnvelopeCount)
        // A yellow rounded background with a 10dp corner radius, converted to pixels.
        mTvRedEnvelopeCount.background = CommonUtils.createRoundedDrawable(
            Color.parseColor("#ffea00"),
            DensityUtils.dp2px(10).toFloat()
        )

        mIvRedEnvelopeFlag = view.findViewById(R.id.ivRedEnvelopeFlag)
        mIvRedEnvelopeFlag.setOnClickListener(redEnvelopeClickListener)

        val fragmentManager = childFragmentManager
        // Only the streamer handler and the explain manager receive childFragmentManager, so any
        // dialogs they show become children of this fragment.
        mStreamerADHandler = StreamerADHandler(fragmentManager, view)
        // The cast requires the inflated layout's root to be a ViewGroup; the overlays add their
        // views into it.
        val viewContainer = view as ViewGroup
        mPictureADHandler = PictureAdPresenter(viewContainer)
        mCommodityADHandler = PusherCommodityOverlay(viewContainer)
        mAnchorADHandler = AnchorAdOverlay(viewContainer)
        mCommodityDisplayHandler = LiveExplainManager(viewContainer, fragmentManager).apply {
            // Event registration starts as soon as the manager is built, before onActivityCreated
            // supplies any data.
            registerEvents()
        }
        mMusicDisplayHandler = PusherMusicOverlay(viewContainer)
    }

    override fun onEvent(event: EventMessage) {
        when {
            event.isEvent("LiveADPlugin") -> {
                // The event value is the tab index to open; nothing happens if the dialog is
                // already showing.
                showADCategoryDialog(event.getValue(Int::class.javaObjectType) as Int)
            }

            event.isEvent(EventCodes.DISMISS_AD_DIALOG) -> {
                findADCategoryDialog()?.let { dialog ->
                    if (dialog.isAdded) {
                        // The isAdded check skips dialogs that are not attached, and
                        // dismissAllowingStateLoss avoids an exception if the state has already
                        // been saved.
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }

            event.isEvent(EventCodes.AD_DISPLAY_STATE) -> {
                // A value of 0 enables the ads and any other number disables them; casting to
                // Number accepts Int, Long or Double values.
                setAdDisplayEnabled((event.getValue(0) as Number).toInt() == 0)
            }
        }
    }

    /**
     * Any non-zero style closes the category dialog, and the style is always forwarded; for
     * example, style 2 closes the dialog and calls setStyle(2).
     */
    private val streamerStyleListener = StreamerFragment.StyleChangedListener { style ->
        if (style != 0) {
            findADCategoryDialog()?.dismiss()
        }
        mStreamerADHandler.setStyle(style)
    }

    private val redEnvelopeClickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            // Checks the clicked view so that only the envelope flag opens the record dialog.
            if (v == mIvRedEnvelopeFlag) {
                // Each click creates a new dialog under a fixed tag.
                RedEnvelopeRecordDialog().show(
                    childFragmentManager,
                    "RedEnvelopeRecordDialog"
                )
            }
        }
    }
}
