/*
 * Shows one activity's ranking board. The first three entries go on a podium header, later entries
 * go in a paged RecyclerView list, and a header shows the current anchor's own rank and a
 * countdown to the activity's end. onCreate builds the request parameters from the "id" argument
 * with offset "0". onActivityCreated runs the first loadRanks, and each load-more call reuses the
 * same mParams, whose offset is replaced by the one the server returns. The host supplies header
 * data through setActivityInfo and hears about rule clicks and the activity's end through
 * Listener. countdownEndTime links bindActivityStatus, onStart and onCountdownEnd so the countdown
 * can resume from server time after a stop.
 */
package com.rensatro.tklive.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import cn.iwgang.countdownview.CountdownView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentLiveMatchBinding
import com.rensatro.tklive.dialog.UserInfoDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ActivityInfo
import com.rensatro.tklive.model.ActivityRank
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.view.LoadMoreStyleView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.http.ApiClient
import java.util.ArrayList

class LiveMatchFragment : BaseFragment() {
    private lateinit var mBinding: FragmentLiveMatchBinding
    /**
     * Request parameters for getActivityTop, created in onCreate. "offset" is "0" for a fresh
     * load; otherwise it holds the last offset the server reported, so the next request continues
     * from there.
     */
    private lateinit var mParams: MutableMap<String, String?>
    private lateinit var mAdapter: MatchRankAdapter
    private var listener: Listener? = null
    /**
     * Read by the app bar drag callback on every drag attempt and recomputed after each successful
     * load.
     */
    private var dragEnabled = true
    /**
     * End time of the activity in epoch milliseconds while a countdown is running. It is 0 once
     * the activity has ended or before any status is bound, which stops onStart from restarting
     * the countdown.
     */
    private var countdownEndTime = 0L

    private val loadMoreListener = OnLoadMoreListener { onLoadMore() }
    /**
     * One listener serves the rule button, the share button and the three podium avatars. Each
     * click is matched by comparing the clicked view with the binding's views.
     */
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v == mBinding.btnRuler) {
                listener?.onRuleClick()
            }
            else if (v == mBinding.btnShare) {
                // Posts the SHARE event with the value true on the EventBus; subscribers elsewhere
                // decide what sharing does.
                val sender = EventBus.sender(EventCodes.SHARE)
                sender.setValues(true)
                sender.post()
            }
            else if (v == mBinding.ivAvatarFirst || v == mBinding.ivAvatarSecond || v == mBinding.ivAvatarThird) {
                // The tag is set only in bindRank when the slot has data, so a click on a slot
                // that never held data does nothing.
                val rank = v.tag ?: return
                UserInfoDialog.UserInfoLoader.show((rank as ActivityRank).anchor.xuid, childFragmentManager)
            }
        }
    }
    private val itemClickListener = OnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }

    private fun onLoadMore() {
        loadRanks()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because the only adapter wired to this listener is MatchRankAdapter,
        // which holds ActivityRank items.
        val data = adapter.getItem(position) as ActivityRank
        UserInfoDialog.UserInfoLoader.show(data.anchor.xuid, childFragmentManager)
    }

    /**
     * Runs through viewHeader.post, after the header has been laid out. If the header's behavior
     * is not an AppBarLayout.Behavior, no callback is installed and dragging keeps its default.
     */
    private fun installDragCallback() {
        val lp = mBinding.viewHeader.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = lp.behavior
        if (behavior is AppBarLayout.Behavior) {
            (behavior as AppBarLayout.Behavior).setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    // Returns the current flag each time, so later changes by updateDragEnabled
                    // apply without reinstalling the callback.
                    return dragEnabled
                }
            })
        }
    }

    private fun loadRanks() {
        // Sends one request with the current mParams. bindToLifecycle ends the subscription when
        // the matching lifecycle event arrives, so late results are not bound to a gone view.
        ApiClient.getInstance().createService(Api::class.java).getActivityTop(mParams)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<ActivityRank>>() {
                override fun onResult(success: Boolean, result: ListModel<ActivityRank>?, error: Exception?) {
                    super.onResult(success, result, error)
                    if (success) {
                        // The list is shown only when the total is above three, because the first
                        // three entries are on the podium. A successful load never hides it again;
                        // only a failure with an empty adapter does.
                        if (result!!.total > 3) {
                            mBinding.recyclerView.setVisibility(View.VISIBLE)
                        }
                        // A server offset of 1 marks the first page. That page is split into
                        // podium and list and replaces the adapter content, while any other offset
                        // appends. For example, a first page of 10 gives 3 podium entries and 7
                        // list rows.
                        if (result.offset == 1) {
                            val pair = partitionRanks(result.list)
                            showTopRanks(pair.first, result.unit)
                            mAdapter.setRankData(pair.second, result.unit)
                            // If the first page does not fill the list, load more is turned off so
                            // the end view does not trigger at once.
                            mAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                        }
                        else {
                            mAdapter.addData(result.list)
                        }
                        if (result.hasMore) {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                        else {
                            // Shows the end text set in onViewCreated, and further load-more calls
                            // stop.
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        }
                        // Saves the server's offset so the next onLoadMore asks for the following
                        // page.
                        mParams["offset"] = result.offset.toString()
                        // Posted so the heights are read after the RecyclerView has laid out the
                        // new rows.
                        mBinding.recyclerView.post { updateDragEnabled() }
                    }
                    else {
                        // On a failure with no rows the list is hidden. Otherwise the load-more
                        // row switches to its failed state so the user can retry.
                        if (mAdapter.getItemCount() == 0) {
                            mBinding.recyclerView.setVisibility(View.GONE)
                        }
                        else {
                            mAdapter.loadMoreModule.loadMoreFail()
                        }
                    }
                }
            })
    }

    /**
     * end_time is multiplied by 1000 to get milliseconds, the unit of getServerTime and
     * CountdownView.start. For example, end_time 1000 with a server time of 400000 gives a 600000
     * ms countdown.
     */
    private fun bindActivityStatus(data: ActivityInfo) {
        if (data.activity.is_over) {
            mBinding.tvEndTip.setText("活动已结束")
            mBinding.tvFinishInfo.setText("截止到" + data.activity.end_time_txt + "的排名情况")
            mBinding.tvFinishInfo.setVisibility(View.VISIBLE)
            mBinding.viewCountdown.setVisibility(View.GONE)
            // Clearing the end time keeps onStart from restarting a countdown for an activity that
            // has ended.
            countdownEndTime = 0L
        }
        else {
            mBinding.tvEndTip.setText("距结束还有")
            mBinding.tvFinishInfo.setVisibility(View.GONE)
            mBinding.viewCountdown.setVisibility(View.VISIBLE)
            mBinding.viewCountdown.setOnCountdownEndListener { onCountdownEnd(it) }
            countdownEndTime = (data.activity.end_time * 1000).toLong()
            mBinding.viewCountdown.start(data.activity.end_time * 1000 - CommonUtils.getServerTime())
        }
    }

    /**
     * Called by the CountdownView when it finishes, or by onStart when the end passed while the
     * fragment was stopped. It resets countdownEndTime so the host is not told twice.
     */
    private fun onCountdownEnd(cv: CountdownView) {
        countdownEndTime = 0L
        listener?.onActivityEnd()
    }

    private fun bindAnchorInfo(data: ActivityInfo) {
        com.bumptech.glide.Glide.with(this).load(data.anchor.thumb_pic)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(mBinding.ivAvatarSelf)

        mBinding.tvNameSelf.setText(CommonUtils.truncateByWidth(data.anchor.name, 6))
        mBinding.tvTitle.setText(data.unit)
        mBinding.tvUnitSelf.setText(data.assistance)
        // A rank of 0 means the anchor is not on the board, so a not-ranked label is shown instead
        // of a position.
        mBinding.tvRankSelf.setText(if (data.rank == 0) "未上榜" else "第${data.rank}名")
        mBinding.tvRankSelf.setBackground(
            CommonUtils.createRoundedDrawable(
                Color.parseColor("#fadb14"),
                DensityUtils.dp2px(2).toFloat()
            )
        )
    }

    private fun showTopRanks(datas: Array<ActivityRank?>, unit: String) {
        bindTopRanks(datas, unit)
    }

    // The first three ranks go to the podium, the rest to the list
    private fun partitionRanks(ranks: List<ActivityRank>): Pair<Array<ActivityRank?>, MutableList<ActivityRank>> {
        // The array always has three slots. With fewer than three ranks the trailing slots stay
        // null; for example, 2 ranks give [a, b, null] and an empty list, and bindRank shows a
        // null slot with a count of 0.
        val topRanks = arrayOfNulls<ActivityRank>(3)
        val others = ArrayList<ActivityRank>()

        var i = 0
        ranks.forEach {
            when (i++) {
                0 -> {
                    topRanks[0] = it
                }
                1 -> {
                    topRanks[1] = it
                }
                2 -> {
                    topRanks[2] = it
                }
                else -> {
                    others.add(it)
                }
            }
        }
        return topRanks to others
    }

    private fun bindTopRanks(datas: Array<ActivityRank?>, unit: String) {
        bindRank(1, datas[0], unit)
        bindRank(2, datas[1], unit)
        bindRank(3, datas[2], unit)
    }

    @SuppressLint("SetTextI18n")
    private fun bindRank(rank: Int, data: ActivityRank?, unit: String) {
        val tvName: TextView
        val tvNum: TextView
        val ivAvatar: ImageView
        val ivLive: ImageView
        // Ranks 1 and 2 pick the first and second podium views; any other value, 3 included, picks
        // the third.
        when (rank) {
            1 -> {
                tvName = mBinding.tvNameFirst
                tvNum = mBinding.tvNumFirst
                ivAvatar = mBinding.ivAvatarFirst
                ivLive = mBinding.ivLiveTagFirst
            }
            2 -> {
                tvName = mBinding.tvNameSecond
                tvNum = mBinding.tvNumSecond
                ivAvatar = mBinding.ivAvatarSecond
                ivLive = mBinding.ivLiveTagSecond
            }
            else -> {
                tvName = mBinding.tvNameThird
                tvNum = mBinding.tvNumThird
                ivAvatar = mBinding.ivAvatarThird
                ivLive = mBinding.ivLiveTagThird
            }
        }
        // For a null slot only the count text is written. The name, avatar, tag and live badge
        // keep whatever they last showed.
        if (data != null) {
            tvName.setText(CommonUtils.truncateByWidth(data.anchor.name, 6))
            tvNum.setText(data.assistance + " " + unit)
            com.bumptech.glide.Glide.with(this).load(data.anchor.thumb_pic)
                .placeholder(R.mipmap.default_avatar1)
                .into(ivAvatar)
            // The click listener reads this tag to open the user info dialog for that anchor.
            ivAvatar.setTag(data)

            if (data.is_live) {
                com.bumptech.glide.Glide.with(this).asGif()
                    .load(R.mipmap.gif_live_ing)
                    .into(ivLive)
                ivLive.setVisibility(View.VISIBLE)
            }
            else {
                ivLive.setVisibility(View.GONE)
            }
        }
        else {
            tvNum.setText("0 " + unit)
        }
    }

    /**
     * Resetting the offset to "0" makes the next reply the server's first page, so the podium and
     * list are replaced rather than appended to.
     */
    fun refresh() {
        mParams["offset"] = "0"
        loadRanks()
    }

    fun setActivityInfo(result: ActivityInfo) {
        bindActivityStatus(result)
        bindAnchorInfo(result)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs here, after onViewCreated has created mAdapter and the binding that
        // the result callback writes to.
        loadRanks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mParams = LiveSession.buildParams()
        // aid is null when there is no "id" argument; createInstance always sets one.
        mParams["aid"] = arguments?.getString("id")
        mParams["offset"] = "0"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentLiveMatchBinding.inflate(inflater, container, false)
        return mBinding.getRoot()
    }

    override fun onStart() {
        super.onStart()
        // Resumes the countdown that onStop halted by recomputing the remaining time from server
        // time. For example, an end of 1000000 ms and a server time of 999000 ms leave 1000 ms. If
        // the end passed while stopped, the end handling runs at once.
        if (countdownEndTime > 0L) {
            val remain = countdownEndTime - CommonUtils.getServerTime()
            if (remain > 0L) {
                mBinding.viewCountdown.start(remain)
            }
            else {
                onCountdownEnd(mBinding.viewCountdown)
            }
        }
    }

    override fun onStop() {
        // Halts the countdown while the fragment is not visible; onStart restarts it from
        // countdownEndTime.
        mBinding.viewCountdown.stop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.btnRuler.setBackground(
            CommonUtils.createStrokedDrawable(
                ContextCompat.getColor(requireContext(), R.color.purple),
                DensityUtils.dp2px(5).toFloat(),
                Color.parseColor("#FFB28CFF"),
                DensityUtils.dp2px(1)
            )
        )
        mBinding.recyclerView.setBackground(
            CommonUtils.createRoundedDrawable(
                Color.parseColor("#80FFFFFF"),
                DensityUtils.dp2px(8).toFloat()
            )
        )

        mBinding.recyclerView.setLayoutManager(LinearLayoutManager(context))
        mBinding.recyclerView.addItemDecoration(LiveMatchFragmentOnViewCreatedClosure())
        mAdapter = MatchRankAdapter()
        mBinding.recyclerView.setAdapter(mAdapter)
        mAdapter.setOnItemClickListener(itemClickListener)

        // Scrolling to the end calls onLoadMore, which runs loadRanks with the offset saved from
        // the last reply.
        mAdapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        val loadMoreView = LoadMoreStyleView()
        loadMoreView.setLoadEndText("仅展示前100名主播")
        loadMoreView.setTextSize(11F)
        loadMoreView.setTextColor(ColorUtils.setAlphaComponent(Color.BLACK, 73))
        mAdapter.loadMoreModule.loadMoreView = loadMoreView

        // Posted so the drag callback is installed after the header's first layout.
        mBinding.viewHeader.post { installDragCallback() }

        mBinding.btnRuler.setOnClickListener(clickListener)
        mBinding.btnShare.setOnClickListener(clickListener)
        mBinding.ivAvatarFirst.setOnClickListener(clickListener)
        mBinding.ivAvatarSecond.setOnClickListener(clickListener)
        mBinding.ivAvatarThird.setOnClickListener(clickListener)
    }

    // The app bar may only be dragged when header and list are taller than the container
    private fun updateDragEnabled() {
        // Summing the two heights and comparing with the container decides whether the content can
        // scroll under the app bar at all.
        var height = mBinding.viewHeader.height
        height += mBinding.recyclerView.height

        dragEnabled = height > mBinding.viewContainer.height
    }

    /**
     * Shows ranks from the fourth place on. Implementing LoadMoreModule gives the adapter the
     * loadMoreModule used for paging.
     */
    private class MatchRankAdapter :
        BaseQuickAdapter<ActivityRank, BaseViewHolder>(R.layout.adapter_live_match, null),
        com.chad.library.adapter.base.module.LoadMoreModule {

        /**
         * One unit label is shared by all rows; setRankData replaces it.
         */
        private var unit = ""

        override fun convert(holder: BaseViewHolder, item: ActivityRank) {
            // Backgrounds are built only when a view has none, so a recycled holder keeps the
            // drawable it already has.
            if (holder.itemView.background == null) {
                holder.itemView.setBackground(
                    CommonUtils.createRoundedDrawable(
                        Color.parseColor("#40ffffff"),
                        DensityUtils.dp2px(4).toFloat()
                    )
                )
            }
            if (holder.getView<View>(R.id.tvRank).background == null) {
                holder.getView<View>(R.id.tvRank).setBackground(
                    CommonUtils.createCornerRadiiDrawable(
                        Color.parseColor("#fadb14"),
                        DensityUtils.dp2px(4).toFloat(), 0F,
                        DensityUtils.dp2px(8).toFloat(), 0F
                    )
                )
            }

            // Adapter position 0 is shown as rank 4 because three ranks sit on the podium;
            // position 5 shows "9".
            holder.setText(R.id.tvRank, (holder.adapterPosition + 3 + 1).toString())
            holder.setText(R.id.tvName, item.anchor.name)

            com.bumptech.glide.Glide.with(holder.itemView).load(item.anchor.thumb_pic)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(holder.getView<ImageView>(R.id.ivAvatar))

            holder.setText(R.id.tvUnit, unit)
            holder.setText(R.id.tvValue, item.assistance)
            // The badge is hidden for anchors who are not live, but the GIF is loaded into it on
            // every bind either way.
            holder.setGone(R.id.ivLiveIng, !item.is_live)
            com.bumptech.glide.Glide.with(holder.itemView).asGif().load(R.mipmap.gif_live_ing)
                .into(holder.getView<ImageView>(R.id.ivLiveIng))
        }

        fun setRankData(datas: MutableList<ActivityRank>?, unit: String) {
            // Replaces the whole list with the rows after the podium; later pages come through
            // addData.
            super.setNewInstance(datas)
            this.unit = unit
        }
    }

    interface Listener {
        fun onRuleClick()
        fun onActivityEnd()
    }

    companion object {
        /**
         * Stores the id under "id", which onCreate reads as the "aid" request parameter.
         */
        fun createInstance(id: String): LiveMatchFragment {
            val fragment = LiveMatchFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
