/*
 * Shows picture ads as draggable, resizable image views inside a container and reports their
 * layout through the EventBus. showAds and onItemUpdated create views that carry their ad in the
 * view tag, and findAdView, the click handler and the drag listener all read the ad back from that
 * tag. When a drag or resize ends, the ad's geometry is stored as screen percentages, and its
 * single-ad report is held for three seconds by a Handler message keyed by the ad id.
 * flushPendingAds releases those held reports at once. snapshotAdViews must run before
 * syncAdViews, which sends the whole list only if the set of shown ad ids has changed since the
 * snapshot.
 */
package com.rensatro.tklive.activity.pusher

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.fragment.PictureADFragment
import com.rensatro.tklive.model.PictureAd
import com.rensatro.tklive.view.DragScaleImageView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.http2.ProgressTag
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

class PictureAdPresenter(
    private val container: ViewGroup
) : PictureADFragment.OnPictureChangeListener {
    var ads: List<PictureAd>? = null
        private set
    private val logTag = "PictureADHandler"

    /**
     * Read once at construction, so every percentage conversion uses these sizes even if the
     * screen changes later.
     */
    private val screenWidth: Int = ScreenUtils.getScreenWidth()
    private val screenHeight: Int = ScreenUtils.getAppScreenHeight()

    /**
     * Views currently shown; findAdView, syncAdViews, reportAdList and setAdsVisible all walk this
     * list.
     */
    private val dragViews: MutableList<DragScaleImageView> by lazy { ArrayList() }
    /**
     * Copy of dragViews taken by snapshotAdViews; syncAdViews compares against it and then empties
     * it.
     */
    private val snapshotViews: MutableList<DragScaleImageView> by lazy { ArrayList() }

    /**
     * Ads whose delayed report is still queued; a copy-on-write list lets flushPendingAds remove
     * entries while it iterates.
     */
    private val pendingAds: CopyOnWriteArrayList<PictureAd> by lazy { CopyOnWriteArrayList() }
    /**
     * Message.what is the ad id and obj is the ad, so each ad has at most one queued report.
     * Messages run on the looper of the thread that builds the presenter.
     */
    private val handler = Handler(Handler.Callback {
        val ad = it.obj as PictureAd
        pendingAds.remove(ad)
        reportAdEvent(ad)
        true
    })
    private val clickListener = View.OnClickListener { onAdViewClicked(it) }
    private val dragScaleListener: DragScaleImageView.DragScaleListenerAdapter =
        object : DragScaleImageView.DragScaleListenerAdapter() {

            override fun onResizeEnd(view: DragScaleImageView) {
                Log.d(logTag, "Scale End: ${view.x},  ${view.y}");
                // The tag was set in addAdView; a view without a PictureAd tag would throw here.
                val ad = view.tag as PictureAd
                updateAdGeometry(ad,view)
                // Each new drag or resize restarts the three-second wait, so a run of edits sends
                // a single report.
                scheduleRemoval(ad)
            }

            override fun onMoveEnd(view: DragScaleImageView) {
                Log.d(logTag, "Drag End: ${view.x},  ${view.y}");
                val ad = view.tag as PictureAd
                updateAdGeometry(ad,view)
                scheduleRemoval(ad)
            }

            override fun onResizeStart(view: DragScaleImageView) {
                super.onResizeStart(view)
                // Raises the touched view above the other ads while it is moved or resized.
                view.bringToFront()
            }

            override fun onMoveStart(view: DragScaleImageView) {
                super.onMoveStart(view)
                view.bringToFront()
            }

        }

    private fun removeAdView(ad: PictureAd?, dragView: DragScaleImageView) {
        dragViews.remove(dragView)
        container.removeView(dragView)
        // Drops the listeners so the detached view no longer calls back into this presenter.
        dragView.setOnDragScaleListener(null)
        dragView.setOnClickListener(null)
    }


    private fun reportAdEvent(ad: PictureAd) {
        val data = HashMap<String, String>()
        data["video_id"] = (LiveSession.liveId)
        data["wid"] = (LiveSession.wid)
        data["group_id"] = (LiveSession.groupId)
        data["type"] = ("3")
        // The ad's toString output is sent as the content; reportAdList parses that same text as a
        // JSON object.
        data["content"] = (ad.toString())

        EventBus.sender(EventCodes.AUXILIARY_FUNC).let {
            it.setValues(data, ProgressTag.EMPTY)
            it.post()
        }

    }

    private fun reportAdList() {
        val adList: MutableList<PictureAd> = ArrayList()
        // Collects the ads in view order, so the list matches what is on screen rather than the
        // ads field.
        for (dragView in dragViews) {
            val ad = dragView.tag as PictureAd
            adList.add(ad)
        }

        val json: JSONStringer = JSONStringer().array()
        for (ad in adList) {
            // Throws JSONException if the ad's toString is not a JSON object; syncAdViews catches
            // that.
            json.value(JSONObject(ad.toString()))
        }
        json.endArray()

        val data = HashMap<String, String>()
        data["live_id"] = (LiveSession.liveId)
        data["wid"] = (LiveSession.wid)
        data["group_id"] = (LiveSession.groupId)
        data["list"] = (json.toString())

        EventBus.sender(EventCodes.AUXILIARY_DEFINE).let {
            it.setValues(data, ProgressTag.EMPTY)
            it.post()
        }

    }

    private fun createAdView(): DragScaleImageView {
        val v = DragScaleImageView(container.context)
        v.isFocusable = true

        v.isClickable = true
        v.setMaxRatio(0.7f, 0.7f)
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Top and bottom constraints with a bias of 0.3 put the view about 30% down, pinned to the
        // right edge.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.verticalBias = 0.3f
        v.layoutParams = layoutParams

        return v
    }

    private fun scheduleRemoval(ad: PictureAd) {
        // Cancels an earlier report for the same ad, and removes its pendingAds entry so the ad is
        // listed only once.
        if (handler.hasMessages(ad.id)) {
            handler.removeMessages(ad.id)
            pendingAds.remove(ad);
        }

        val msg = handler.obtainMessage(ad.id)
        msg.obj = ad
        handler.sendMessageDelayed(msg, 3000L)

        pendingAds.add(ad)
    }


    private fun addAdView(ad: PictureAd): DragScaleImageView {
        val v = createAdView()

        v.setOnDragScaleListener(dragScaleListener)
        v.setOnClickListener(clickListener)

        // view size
        val params = v.layoutParams

        // Size is a percentage of screen width times scale. For example, originWidth 20,
        // screenWidth 1080 and scale 1.5 give 324 px. Height also uses screen width, so the aspect
        // ratio does not depend on screen height.
        params.width = (ad.originWidth / 100f * screenWidth * ad.scale).roundToInt()
        params.height = (ad.originHeight / 100f * screenWidth * ad.scale).roundToInt()

        v.layoutParams = params

        // 加载图片
        Glide.with(container).load(ad.picUrl).dontAnimate().into(v);

        // The flag is cleared so that a later re-add restores the ad from its stored left/top
        // percentages.
        if (ad.isNewBuild) { // new
            ad.isNewBuild = false
            v.setRect(0, 0, 0, 0)
        } else {// 还原
            // left is a percentage of width and top a percentage of height. For example, 10 and 20
            // on a 1080×1920 screen give x=108 and y=384.
            val x = (ad.left / 100f * screenWidth).toInt()
            val y = (ad.top / 100f * screenHeight).toInt()
            v.setRect(x, y, x + params.width, y + params.height)
        }

        container.addView(v)

        // 保存，处理点击事件时使用
        v.tag = (ad)
        // 标记视图
        dragViews.add(v);

        return v;
    }


    private fun findAdView(ad: PictureAd): DragScaleImageView? {
        for (v in dragViews) {
            val tag = v.tag as PictureAd
            // Ads are matched by id, not by object identity, so an updated copy of an ad finds its
            // existing view.
            if (tag.id == ad.id) {
                return v
            }
        }
        return null
    }

    private fun updateAdGeometry(ad: PictureAd, view: DragScaleImageView) {
        // 记录x,y与宽高
        // 转为最终的比例宽高(以宽为依据)
        ad.width = view.width * 100f / screenWidth
        // Height is divided by screen width, the same base addAdView multiplies by. For example, a
        // 540 px view on a 1080 px screen gives 50.
        ad.height = view.height * 100f / screenWidth
        // 计算X,Y的位置(百分比)
        ad.left = view.x * 100f / screenWidth
        ad.top = view.y * 100f / screenHeight
        // 与原始图片的比例
        ad.scale = view.width / (ad.originWidth / 100f * screenWidth)
    }

    private fun onAdViewClicked(v: View) {
        val ad = v.tag as PictureAd
        if (!TextUtils.isEmpty(ad.link)) {
            // 显示跳转地址
            if (ad.link_type == 0) {
                Toast.makeText(
                    container.context,
                    "当前链接为：" + ad.link,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    container.context,
                    "当前链接为：" + ad.goods_name,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    private fun syncAdViews() {
        // A different count already means a change. With equal counts, a change means some current
        // id is missing from the snapshot.
        var outdated = dragViews.size != snapshotViews.size
        if (!outdated) {
            for (view in dragViews) {
                val ad = view.tag as PictureAd
                outdated = snapshotViews.none { (it.tag as PictureAd).id == ad. id }
                if (outdated) {
                    break
                }
            }
        }

        // The snapshot is used once, whatever the result.
        snapshotViews.clear()

        if (outdated) {
            try {
                reportAdList()
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    private fun applyAdPosition(ad: PictureAd, dragView: DragScaleImageView) {
        // 记录x,y与宽高
        // 转为最终的比例宽高(以宽为依据)
        ad.width = dragView.width * 100f / screenWidth
        ad.height = dragView.height * 100f / screenWidth
        // 计算X,Y的位置(百分比)
        ad.left = dragView.x * 100f / screenWidth
        ad.top = dragView.y * 100f / screenHeight
        // 与原始图片的比例
        ad.scale = dragView.width / (ad.originWidth / 100f * screenWidth)

        // Hides the new view only after it has been positioned, so a later setAdsVisible(true) can
        // show it in place.
        if (LiveSession.adsHidden) {
            /* 隐藏 */
            dragView.visibility = View.INVISIBLE
        }
    }

    fun flushPendingAds() {
        for (ad in pendingAds) {
            // A queued message is reposted with no delay; its callback still removes the ad from
            // pendingAds and reports it. An entry with nothing queued is just dropped.
            if (handler.hasMessages(ad.id)) {
                handler.removeMessages(ad.id)

                val msg = handler.obtainMessage(ad.id)
                msg.obj = ad
                handler.sendMessage(msg)
            } else pendingAds.remove(ad)
        }
    }

    fun showAds(list: List<PictureAd>?) {
        if (null == list) {
            return
        }
        this@PictureAdPresenter.ads = list

        // Ads whose is_show is not 1 are kept in ads but get no view.
        for (ad in list) {
            if (ad.is_show == 1) {
                addAdView(ad)
            }
        }
    }

    fun setAdsVisible(visible: Boolean) {
        if (visible) { /* 显示 */
            for (view in dragViews) {
                view.visibility = View.VISIBLE
            }
        } else { /* 隐藏 */
            for (view in dragViews) {
                // INVISIBLE keeps each view's layout space and position, unlike GONE.
                view.visibility = View.INVISIBLE
            }
        }
    }

    override fun onDataChanged(list: List<PictureAd>?, isSyncChangedList: Boolean) {
        // The new list replaces ads only when the flag is set; the views are compared against the
        // snapshot either way.
        if (isSyncChangedList) { this.ads = list }
        syncAdViews()
    }

    /**
     * Acts as a toggle: an ad with no view gets one, and an ad that already has a view loses it.
     */
    override fun onItemUpdated(ad: PictureAd, index: Int) {
        val view = findAdView(ad)
        if (view == null) {
            val newView = addAdView(ad)
            // 定位之
            newView.post { applyAdPosition(ad, newView) }
        } else {
            // 删除
            removeAdView(ad, view)
        }

    }

    override fun onItemDeleted(ad: PictureAd) {
        // 如果原来存在，移除之
        val view = findAdView(ad)
        if (view != null) {
            removeAdView(ad, view)
        }
    }

    /**
     * Only the tracking lists are emptied: the views stay in the container, and queued handler
     * messages still fire.
     */
    fun clearAdViews() {
        // 清理
        dragViews.clear()
        pendingAds.clear()
    }

    fun snapshotAdViews() { snapshotViews.addAll(dragViews) }
}
