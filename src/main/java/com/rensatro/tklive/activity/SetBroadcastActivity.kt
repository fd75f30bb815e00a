/*
 * Lists live rooms that the current session can rebroadcast, pages through them, and lets the user
 * start or stop a rebroadcast from each row. The list is fetched through an EventBus registrar
 * bound to TRANS_LIST, and results come back into onEvent, which fills LiveAdapter and stores the
 * next offset in the shared params map. Row buttons call startTrans or stopTrans, whose Rx
 * callbacks update LiveSession, reorder or redraw rows, and post TRANS_LIVE_CHANGED. LiveSession
 * is restored before any request is built and saved again in onSaveInstanceState.
 */
package com.rensatro.tklive.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.TransLive
import com.rensatro.tklive.util.CommonUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http2.PostRequest
import com.landalin.xlib.http2.ProgressTag

class SetBroadcastActivity : BaseActivity(), EventReceiver {

    /**
     * Assigned in onCreate before any click, load-more or event handler can run; the callbacks
     * also reach it through their activity reference.
     */
    private lateinit var mAdapter: LiveAdapter
    /**
     * Shared request body for every TRANS_LIST post: onCreate fills the session ids, onEvent
     * overwrites "offset" after each page, and loadMore resends the map as it stands.
     */
    private val params = hashMapOf<String, String>()

    /**
     * Builds the adapter's empty view. isError picks the failure text shown by onEvent's error
     * branch over the no-rooms text shown when the server reports a total of 0.
     */
    private fun createEmptyView(isError: Boolean): View {
        val view = layoutInflater.inflate(R.layout.view_empty, null)
        val tvText = view.findViewById<TextView>(R.id.tvText)
        if (isError) {
            tvText.text = "加载失败，请点击重试"
            view.setOnClickListener { }
        } else {
            view.setOnClickListener(null)
            tvText.text = "暂无可供转播的直播间"
        }
        return view
    }

    /**
     * Binds the session's live room to the chosen room's id. StartTransCallback updates state and
     * the list only when the call succeeds.
     */
    private fun startTrans(live: TransLive) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.bindTrans(LiveSession.liveId, LiveSession.wid, live.id)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(StartTransCallback(live, this))
    }

    /**
     * Unbinds by session group id rather than by the row's id. The row is passed only so
     * StopTransCallback can redraw it.
     */
    private fun stopTrans(live: TransLive) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.unbindTrans(LiveSession.liveId, LiveSession.wid, LiveSession.groupId)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(StopTransCallback(live, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        // Must run before params is filled below, since liveId, wid and groupId are read from
        // LiveSession.
        LiveSession.restore(savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = LiveAdapter()
        recyclerView.adapter = mAdapter

        // Fires only for views registered through addChildClickViewIds, which here is the row
        // button. A row already rebroadcasting stops at once; any other row needs no active
        // rebroadcast plus a confirmation.
        mAdapter.setOnItemChildClickListener { adapter, _, position ->
            val live = adapter.getItem(position) as TransLive
            if (live.isTrans) {
                //停止转播
                stopTrans(live)
            } else {
                if (LiveSession.isBroadcast) {
                    ToastUtils.showShort("请先停止当前转播")
                } else {
                    //开始转播
                    val messageDialog = MessageDialog(this)
                    messageDialog.setMessage("确定要转播${live.anchor}的直播间")
                    // startTrans runs only on confirm; cancel just closes the dialog.
                    messageDialog.setConfirmButton("确定") { dialog, _ ->
                                startTrans(live)
                                dialog.dismiss()
                            }
                            .setCancelButton("取消", null)
                            .show()
                }
            }
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener { loadMore() }

        params["live_id"] = LiveSession.liveId
        params["wid"] = LiveSession.wid
        params["group_id"] = LiveSession.groupId
        params["offset"] = "0"
        // The registrar is set up and registered before the first post so the first page's
        // response reaches onEvent.
        val registrar = EventBus.registrar(EventCodes.TRANS_LIST)
        registrar.setRequest(PostRequest("community/liveClass-transList", TransLiveListToken().type))
        registrar.bindLifecycle(this)
        registrar.register(this)
        // The first page posts without a ProgressTag, unlike loadMore.
        val poster = EventBus.sender(EventCodes.TRANS_LIST)
        poster.setValues(params)
        poster.post()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LiveSession.save(outState)
    }

    /**
     * Resends params with the offset saved by the last successful page, tagged ProgressTag.EMPTY.
     */
    private fun loadMore() {
        EventBus.sender(EventCodes.TRANS_LIST).apply {
            setValues(params, ProgressTag.EMPTY)
            post()
        }
    }

    override fun onEvent(event: EventMessage) {
        // Other event codes are ignored. In handleResult the first lambda builds the page and the
        // second handles a failed load.
        if (!event.isEvent(EventCodes.TRANS_LIST)) return
        DensityUtils.handleResult(event, {
            val json = event.getValue(JsonObject::class.java)
            val ongoingJe = json.get("ongoing")
            // The "ongoing" object, if present, is the room already being rebroadcast. It is
            // marked isTrans and put at index 0 so it shows first with a stop button.
            val ongoingLive = if (ongoingJe != null) {
                GsonUtils.getGson().fromJson(ongoingJe, TransLive::class.java).apply {
                    isTrans = true
                }
            } else null
            val list = event.getData<ListModel<TransLive>>(object : TypeToken<ListModel<TransLive>>() {}.type)
            ongoingLive?.apply { list.list.add(0, this) }
            // With a total of 0 only the empty view is set; adapter data and the stored offset
            // stay as they were.
            if (list.total == 0) {
                mAdapter.setEmptyView(createEmptyView(false))
            } else {
                // A response whose offset is 1 replaces the list; any other offset appends. So
                // after a first page with offset 1, loadMore sends "1" and the next page is
                // appended.
                if (list.offset == 1) {
                    mAdapter.setNewInstance(list.list)
                    mAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                } else {
                    mAdapter.addData(list.list)
                }
                // loadMoreEnd(false) keeps the end-of-list footer visible instead of hiding it.
                if (list.hasMore) {
                    mAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd(false)
                }
                params["offset"] = list.offset.toString()
            }
        }, {
            // With nothing loaded the error empty view is shown; otherwise existing rows stay and
            // only the load-more footer reports failure.
            if (mAdapter.itemCount == 0) {
                mAdapter.setEmptyView(createEmptyView(true))
            } else {
                mAdapter.loadMoreModule.loadMoreFail()
            }
        })
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showBackButton = true
        config.showTitleBar = true
        config.title = "转播"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_broadcast
    }


    /**
     * Row adapter with the load-more module used by onEvent and loadMore.
     */
    private class LiveAdapter : BaseQuickAdapter<TransLive, BaseViewHolder>(R.layout.adapter_broadcast_item), LoadMoreModule {

        init {
            addChildClickViewIds(R.id.btn)
        }

        /**
         * Rows are recycled, so both branches set the button text, background and colour and the
         * tvState visibility.
         */
        override fun convert(holder: BaseViewHolder, item: TransLive) {
            val context = holder.itemView.context
            Glide.with(context)
                    .load(item.horizontal_icon)
                    .placeholder(R.drawable.default_image)
                    .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
                    .into(holder.getView<ImageView>(R.id.ivCover))
            holder.setText(R.id.tvTitle, item.title)
            holder.setText(R.id.tvName, "主播：${item.anchor}")
            if (item.isTrans) {
                holder.setText(R.id.btn, "停止")
                holder.setBackgroundResource(R.id.btn, R.drawable.selector_rect_btn_primary)
                holder.setTextColor(R.id.btn, Color.WHITE)
                holder.setGone(R.id.tvState, false)
                // The state badge gets a primary-coloured background with two corners rounded to
                // 4dp and the other two left square.
                holder.getView<View>(R.id.tvState).background = CommonUtils.createCornerRadiiDrawable(
                        ContextCompat.getColor(context, R.color.primary),
                        DensityUtils.dp2px(4).toFloat(),
                        0f,
                        DensityUtils.dp2px(4).toFloat(),
                        0f
                )
            } else {
                holder.setGone(R.id.tvState, true)
                holder.setText(R.id.btn, "转播")
                holder.setBackgroundResource(R.id.btn, R.drawable.selector_rect_border_btn_gray)
                holder.setTextColor(R.id.btn, ContextCompat.getColor(context, R.color.text_gray))
            }

        }

    }

    /**
     * Carries the ListModel<TransLive> generic type to PostRequest so the list response can be
     * parsed.
     */
    private class TransLiveListToken : TypeToken<ListModel<TransLive>>()

    /**
     * Runs only after bindTrans succeeds. It records the rebroadcast in LiveSession, posts the
     * room's origin stream URL, and moves the row to the top.
     */
    private class StartTransCallback(private val live: TransLive, private val activity: SetBroadcastActivity) : ToastErrorObserver<BaseResult>() {
        override fun onSuccess(result: BaseResult) {
            LiveSession.isBroadcast = true
            LiveSession.broadcastName = live.anchor
            EventBus.sender(EventCodes.TRANS_LIVE_CHANGED).apply {
                setValues(live.steamUrl?.origin)
                post()
            }
            live.isTrans = true
            val index = activity.mAdapter.data.indexOf(live)
            // For example, a row at index 3 is removed, reinserted at 0 and reported as moved 3→0;
            // a row already at 0 is left in place.
            if (index != 0) {
                activity.mAdapter.data.add(0, activity.mAdapter.data.removeAt(index))
                activity.mAdapter.notifyItemMoved(index, 0)
            }
            // Redraws the top row so its button switches to "停止" and the state badge appears.
            activity.mAdapter.notifyItemChanged(0)
        }
    }

    /**
     * Clears the row flag and the session's rebroadcast state, then posts an empty stream value.
     * The row is redrawn in place, not moved.
     */
    private class StopTransCallback(private val live: TransLive, private val activity: SetBroadcastActivity) : ToastErrorObserver<BaseResult>() {
        override fun onSuccess(result: BaseResult) {
            live.isTrans = false
            activity.mAdapter.notifyItemChanged(activity.mAdapter.data.indexOf(live))
            LiveSession.isBroadcast = false
            LiveSession.broadcastName = ""
            EventBus.sender(EventCodes.TRANS_LIVE_CHANGED).apply {
                setValues("")
                post()
            }
        }
    }
}
