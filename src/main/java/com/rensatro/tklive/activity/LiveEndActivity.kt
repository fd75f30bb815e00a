/*
 * Shows the summary screen after a live broadcast ends, filled from the LiveResult passed in the
 * intent under "Live_Result". In onCreate, a post request for changing replay visibility is
 * registered on the event bus under "HTTP_ChangeVideoState" and bound to this activity's
 * lifecycle. The hide button sends that request, and onEvent updates the notice and the button
 * label from the status the request carried. The back key and the back button both lead to
 * HomeActivity, and the info button opens a web page.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.databinding.ActivityLiveEndBinding
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.LiveResult
import com.bumptech.glide.Glide
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http2.PostRequest

class LiveEndActivity:BaseActivity(),EventReceiver {
    private lateinit var mBinding: ActivityLiveEndBinding
    private lateinit var mLiveResult: LiveResult
    /**
     * Starts false, so the first tap on btnHide asks for status "0", which hides the replay.
     */
    private var replayHidden = false
    override fun initBinding() {
        mBinding = ActivityLiveEndBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or holds another type.
        mLiveResult = intent.getSerializableExtra("Live_Result") as LiveResult
        EventBus.registrar("HTTP_ChangeVideoState").run {
            setRequest(PostRequest("live/live-changeVideoState", BaseResult::class.java))
            bindLifecycle(this@LiveEndActivity)
            register(this@LiveEndActivity)
        }
        // The parents of the two text views are hidden, not the text views themselves, so each
        // whole row disappears.
        if (!mLiveResult.showStatistics) {
            mBinding.tvAddAttention.parent.run { this as View }.visibility = View.GONE
            mBinding.tvNumber.parent.run { this as View }.visibility = View.GONE
            mBinding.lineDivider.root.visibility = View.GONE
        }
        mBinding.btnBack.setOnClickListener(this::onClick)
        mBinding.btnHide.setOnClickListener(this::onClick)
        mBinding.btnCheckInfo.setOnClickListener(this::onClick)
        mBinding.tvInfo.text = "直播时长: ${mLiveResult.time_str}"
        mBinding.tvLiveDuration.text = mLiveResult.play_num
        mBinding.tv1.text = mLiveResult.new_concerns
        mBinding.tvAddAttention.text =mLiveResult.new_gifts
        mBinding.tvNumber.text = mLiveResult.new_order
        Glide.with(this).load(mLiveResult.head_url)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .centerCrop().into(mBinding.avatarImage)
        if(mLiveResult.open_record){
            mBinding.tvGiftValue.text = "回放将在20分钟后自动生成"
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through the same click handler, so both routes leave the screen the
        // same way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mBinding.btnBack.performClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getContentView(): View {
        return mBinding.root
    }

    override fun onEvent(message: EventMessage) {
        if (message.isEvent("HTTP_ChangeVideoState")) {
            DensityUtils.handleResult(message) {
                // The new state comes from the parameters that were sent, not from the response
                // body. For example, sending "0" sets replayHidden to true, shows tvOrderValue and
                // sets the label to "show replay".
                val query = message.getParam(0) as HashMap<String, String>
                replayHidden = TextUtils.equals(query["status"],"0")
                if (replayHidden) {
                    mBinding.tvOrderValue.visibility = View.VISIBLE
                    mBinding.btnHide.text = "显示回放视频"
                } else {
                    mBinding.tvOrderValue.visibility = View.GONE
                    mBinding.btnHide.text = "隐藏回放视频"
                }
            }
        }
    }

    fun onClick(v:View){
        if(v==mBinding.btnBack){
            val intent = Intent(this, HomeActivity::class.java)
            //清空栈
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }else if(v==mBinding.btnHide){
            val query = HashMap<String,String>()
            // A null liveId is sent as an empty id.
            query["id"] = mLiveResult.liveId?:""
            //1 显示 0 隐藏
            query["status"] = if(replayHidden)"1" else "0"
            EventBus.sender("HTTP_ChangeVideoState").run {
                setValues(query)
                post()
            }
        }else if(v==mBinding.btnCheckInfo){
            CommonWebActivity.open(this,mLiveResult.census_url,
                LiveSession.liveId,LiveSession.wid,LiveSession.groupId,LiveSession.unid)
        }
    }
}
