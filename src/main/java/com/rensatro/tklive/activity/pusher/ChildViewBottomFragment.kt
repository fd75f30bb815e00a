/*
 * Drives the bottom control bar of the live pusher screen. It switches between camera and
 * screen-capture modes, shows a tappable hint line, and turns button taps into EventBus posts
 * rather than acting on them itself. Most of the state it reads lives in the shared LiveSession
 * object (isBroadcast, isScreenCapture, isLiving, keepLiveModeHidden), so each public method
 * recomputes the visible controls from those flags. The binding is created in onCreateView, and
 * bindLiveData must come after that to wire the listeners and set the first state. The host then
 * calls hideControls, showControls, updateLiveState and setScreenRecordMode as the session
 * changes, and rotation re-anchors views to a guideline.
 */
package com.rensatro.tklive.activity.pusher

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.activity.SetBroadcastActivity
import com.rensatro.tklive.common.ClickDebounceLinkMovementMethod
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentLiveViewBottomBinding
import com.rensatro.tklive.dialog.LiveProtocolDialog
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.blankj.utilcode.util.ActivityUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus

class ChildViewBottomFragment : Fragment() {
    /**
     * Assigned in onCreateView; every other method touches it, so none of them may run before the
     * view exists.
     */
    private lateinit var binding: FragmentLiveViewBottomBinding

    /**
     * Brings the bar into line with the session first, then tints and wires the buttons. Every
     * tappable view shares one listener, which tells them apart by identity.
     */
    private fun setupViews() {
        updateLiveState()
        updateProtocolView()

        // 设置视频、录屏和转播切换按钮的样式
        DrawableCompat.setTintList(
            binding.videoLiveChecker.compoundDrawablesRelative[0],
            ContextCompat.getColorStateList(requireContext(), R.color.sel_gray_to_white)
        )
        // Index 0 of compoundDrawablesRelative is the start drawable. Tinting it with a
        // ColorStateList lets the icon follow the checker's state, such as the isSelected values
        // set in setScreenRecordMode and updateLiveState.
        DrawableCompat.setTintList(
            binding.screenLiveChecker.compoundDrawablesRelative[0],
            ContextCompat.getColorStateList(requireContext(), R.color.sel_gray_to_white)
        )
        DrawableCompat.setTintList(
            binding.broadcastChecker.compoundDrawablesRelative[0],
            ContextCompat.getColorStateList(requireContext(), R.color.sel_gray_to_white)
        )
        // The label and top icon are set in code here, replacing whatever the layout gave this
        // button.
        binding.motionButton.text = "翻转"
        binding.motionButton.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.mipmap.icon_live_camera,
            0,
            0
        )

        binding.videoLiveChecker.setOnClickListener(clickListener)
        binding.screenLiveChecker.setOnClickListener(clickListener)
        binding.broadcastChecker.setOnClickListener(clickListener)
        binding.startLiveText.setOnClickListener(clickListener)
        binding.commodityButton.setOnClickListener(clickListener)
        binding.beautyButton.setOnClickListener(clickListener)
        binding.motionButton.setOnClickListener(clickListener)
        binding.musicButton.setOnClickListener(clickListener)
        binding.moreButton.setOnClickListener(clickListener)
    }

    /**
     * While rebroadcasting, the switch-room link is shown. Otherwise the protocol link is shown
     * until the "is_read_protocol" preference is true, and it reads as false when unset. With
     * neither, the hint is hidden.
     */
    private fun updateProtocolView() {
        if (LiveSession.isBroadcast) {
            // 转播中：显示切换直播间的提示
            showSwitchRoomHint()
        } else {
            // 未同意协议时显示协议提示
            val isProtocolAgreement = PrefsHelper.getPref("is_read_protocol", false)
            if (!isProtocolAgreement) {
                showProtocolAgreement()
            } else {
                binding.infoTipText.visibility = View.GONE
            }
        }
        // A ClickableSpan only receives taps when its TextView has a link movement method, so one
        // is attached only while the hint is visible.
        if (binding.infoTipText.visibility == View.VISIBLE) {
            binding.infoTipText.movementMethod = ClickDebounceLinkMovementMethod.getInstance()
        } else {
            binding.infoTipText.movementMethod = null
        }
    }

    private fun showSwitchRoomHint() {
        val roomName = CommonUtils.truncateByWidth(LiveSession.broadcastName, 6)
        val hint = "正在转播“$roomName”的直播间，切换直播间"
        val spannable = SpannableString(hint)
        // The span covers [L-5, L), which is exactly the trailing five-character "切换直播间" phrase.
        // Whatever length the truncated room name gives the hint, only that phrase is red and
        // tappable.
        val defLength = spannable.length
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // 打开切换直播间的页面
                ActivityUtils.startActivity(Bundle(), requireActivity(), SetBroadcastActivity::class.java)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Calling super keeps the default link styling, such as the underline; only the
                // colour is replaced.
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#F23024")
            }
        }
        spannable.setSpan(
            clickable,
            defLength - 5,
            defLength,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.infoTipText.text = spannable
        binding.infoTipText.visibility = View.VISIBLE
    }

    private fun showProtocolAgreement() {
        val hint = "点击“开始直播”即代表您同意《主播服务协议》"
        val spannable = SpannableString(hint)
        val defLength = spannable.length

        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // 打开协议页面
                showProtocolDialog()
            }

            // Unlike the switch-room link, super is not called here, so the colour and underline
            // are both set by hand.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(requireContext(), R.color.primary)
                ds.isUnderlineText = false
            }
        }
        // 《主播服务协议》 is eight characters including both brackets, so [L-8, L) marks exactly the
        // agreement title.
        spannable.setSpan(
            clickable,
            defLength - 8,
            defLength,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.infoTipText.text = spannable
        binding.infoTipText.visibility = View.VISIBLE
    }

    private fun showProtocolDialog() {
        // Using childFragmentManager ties the dialog to this fragment's lifecycle. The tag is a
        // fixed literal.
        LiveProtocolDialog().show(childFragmentManager, "javaClass")
    }

    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.videoLiveChecker -> {
                    // Tapping the mode that is already active returns early, so no duplicate
                    // SCREEN_CAPTURE_MODE_CHANGED event is posted.
                    if (!LiveSession.isScreenCapture) return
                    setScreenRecordMode(false)
                }

                binding.screenLiveChecker -> {
                    if (LiveSession.isScreenCapture) return
                    setScreenRecordMode(true)
                }

                binding.broadcastChecker -> {
                    // The flag is set before the activity launches, so code reading LiveSession
                    // sees the sub-page as open from the start.
                    LiveSession.isSubPageOpen = true
                    ActivityUtils.startActivity(Bundle(), requireActivity(), SetBroadcastActivity::class.java)
                }

                binding.startLiveText -> {
                    // Starting the stream is left to whoever handles START_LIVE; no view changes
                    // here.
                    EventBus.sender(EventCodes.START_LIVE).post()
                }

                binding.commodityButton -> {
                    // Positions 0 to 4 follow the order commodity, beauty, motion, music, more.
                    // BOTTOM_MENU_CLICK handlers must use the same mapping.
                    sendButtonPosition(0)
                }

                binding.beautyButton -> {
                    sendButtonPosition(1)
                }

                binding.motionButton -> {
                    // 翻转
                    sendButtonPosition(2)
                }

                binding.musicButton -> {
                    sendButtonPosition(3)
                }

                binding.moreButton -> {
                    sendButtonPosition(4)
                }
            }
        }
    }

    /**
     * The mode is written to LiveSession first, so later hideControls and showControls calls see
     * the new value. Screen mode hides beauty, motion and music. realStart is only forwarded as
     * the event value and is false for taps from this bar.
     */
    fun setScreenRecordMode(isScreenRecord: Boolean, realStart: Boolean = false) {
        LiveSession.isScreenCapture = isScreenRecord
        binding.screenLiveChecker.isSelected = isScreenRecord
        binding.videoLiveChecker.isSelected = !isScreenRecord
        if (isScreenRecord) {
            binding.startLiveText.text = "开始录屏直播"
            binding.beautyButton.visibility = View.GONE
            binding.motionButton.visibility = View.GONE
            binding.musicButton.visibility = View.GONE
        } else {
            binding.startLiveText.text = "开始视频直播"
            binding.beautyButton.visibility = View.VISIBLE
            binding.motionButton.visibility = View.VISIBLE
            binding.musicButton.visibility = View.VISIBLE
        }
        val event = EventBus.sender(EventCodes.SCREEN_CAPTURE_MODE_CHANGED)
        event.setValues(realStart)
        event.post()
    }

    fun bindLiveData(liveInfo: LiveRoom, liveInit: LiveInit) {
        setupViews()
    }

    /**
     * Posts the tapped button's position as the event value instead of handling the action here.
     */
    private fun sendButtonPosition(position: Int) {
        val event = EventBus.sender(EventCodes.BOTTOM_MENU_CLICK)
        event.setValues(position)
        event.post()
    }

    /**
     * Changing the params object alone does not move the view. Reassigning layoutParams requests a
     * new layout, so the new left constraint takes effect.
     */
    private fun alignFirstButton(isHorizontal: Boolean) {
        val layoutParams =
            binding.commodityButton.layoutParams as ConstraintLayout.LayoutParams
        if (isHorizontal) {
            layoutParams.leftToLeft = R.id.guidelineV
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.commodityButton.layoutParams = layoutParams
    }

    private fun setGuidelineRatio(isHorizontal: Boolean) {
        if (isHorizontal) {
            // In landscape the guideline sits at 40% of the width, and in portrait at 50%.
            binding.verticalGuideline.setGuidelinePercent(0.40f)
        } else {
            binding.verticalGuideline.setGuidelinePercent(0.50f)
        }
    }

    /**
     * Same anchoring as alignFirstButton, applied to the hint line.
     */
    private fun alignNoticeView(isHorizontal: Boolean) {
        val layoutParams =
            binding.infoTipText.layoutParams as ConstraintLayout.LayoutParams
        if (isHorizontal) {
            layoutParams.leftToLeft = R.id.guidelineV
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.infoTipText.layoutParams = layoutParams
    }

    /**
     * Same anchoring again, applied to the start button.
     */
    private fun alignStartButton(isHorizontal: Boolean) {
        val layoutParams =
            binding.startLiveText.layoutParams as ConstraintLayout.LayoutParams
        if (isHorizontal) {
            layoutParams.leftToLeft = R.id.guidelineV
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.startLiveText.layoutParams = layoutParams
    }

    fun hideControls() {
        binding.commodityButton.visibility = View.GONE
        // Beauty, motion and music are touched only in plain camera mode. Broadcast and screen
        // capture already keep them GONE, and showControls must not bring them back.
        if (!LiveSession.isBroadcast && !LiveSession.isScreenCapture) {
            binding.beautyButton.visibility = View.GONE
            binding.motionButton.visibility = View.GONE
            binding.musicButton.visibility = View.GONE
        }
        binding.moreButton.visibility = View.GONE
        // The hint becomes INVISIBLE rather than GONE to mark it as hidden by this method.
        // showControls then restores only that case, while a hint that is GONE because nothing
        // applies stays GONE.
        if (binding.infoTipText.visibility == View.VISIBLE) {
            binding.infoTipText.visibility = View.INVISIBLE
        }
        // The mode pickers and start button are hidden only before going live. Once isLiving is
        // set, they are left as they are.
        if (!LiveSession.isLiving) {
            binding.liveTypeCheckerGroup.visibility = View.GONE
            binding.startLiveText.visibility = View.GONE
        }
    }

    /**
     * Broadcasting hides the camera-only buttons and the mode group and deselects both checkers.
     * Otherwise the camera layout is restored with video selected. It ends with updateProtocolView
     * because the hint choice also depends on isBroadcast.
     */
    fun updateLiveState() {
        if (LiveSession.isBroadcast) {
            binding.beautyButton.visibility = View.GONE
            binding.motionButton.visibility = View.GONE
            binding.musicButton.visibility = View.GONE

            binding.startLiveText.text = "停止转播"
            binding.liveTypeCheckerGroup.visibility = View.GONE
            binding.screenLiveChecker.isSelected = false
            binding.videoLiveChecker.isSelected = false
        } else {
            binding.beautyButton.visibility = View.VISIBLE
            binding.motionButton.visibility = View.VISIBLE
            binding.musicButton.visibility = View.VISIBLE

            binding.startLiveText.text = "开始视频直播"
            binding.liveTypeCheckerGroup.visibility = View.VISIBLE
            binding.videoLiveChecker.isSelected = true
        }

        updateProtocolView()
    }

    /**
     * Mirror of hideControls, using the same flag checks. The checker group also stays hidden
     * while keepLiveModeHidden is set.
     */
    fun showControls() {
        binding.commodityButton.visibility = View.VISIBLE
        if (!LiveSession.isBroadcast && !LiveSession.isScreenCapture) {
            binding.beautyButton.visibility = View.VISIBLE
            binding.motionButton.visibility = View.VISIBLE
            binding.musicButton.visibility = View.VISIBLE
        }
        binding.moreButton.visibility = View.VISIBLE
        if (binding.infoTipText.visibility == View.INVISIBLE) {
            binding.infoTipText.visibility = View.VISIBLE
        }
        if (!LiveSession.isLiving) {
            binding.startLiveText.visibility = View.VISIBLE
            if (!LiveSession.keepLiveModeHidden) {
                binding.liveTypeCheckerGroup.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlike showControls, these two set visibility unconditionally, without consulting
     * LiveSession or which hint applies.
     */
    fun showBottomOverlay() {
        binding.startLiveText.visibility = View.VISIBLE
        binding.infoTipText.visibility = View.VISIBLE
        binding.liveTypeCheckerGroup.visibility = View.VISIBLE
    }

    fun hideBottomOverlay() {
        binding.startLiveText.visibility = View.GONE
        binding.infoTipText.visibility = View.GONE
        binding.liveTypeCheckerGroup.visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // unchanged. Landscape hides the mode group and anchors the hint, start button and first
        // menu button to the guideline at 40%. Portrait returns them to the parent edge at 50%.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.liveTypeCheckerGroup.visibility = View.GONE
            setGuidelineRatio(true)
            alignNoticeView(true)
            alignStartButton(true)
            alignFirstButton(true)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.liveTypeCheckerGroup.visibility = View.VISIBLE
            setGuidelineRatio(false)
            alignNoticeView(false)
            alignStartButton(false)
            alignFirstButton(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentLiveViewBottomBinding.inflate(inflater, container, false)
        return binding.root
    }
}
