/*
 * Shows a paged list of live replays for the current session, loading pages from the server
 * through pull-to-refresh and load-more, and opens a detail screen when a row is tapped. The
 * shared params map carries live_id and wid from LiveSession plus an offset that resetAndLoad sets
 * to "0" and each successful response overwrites with the returned offset, so the next load-more
 * continues from there. The detail screen reports back through onActivityResult either an edited
 * replay, which is written into its row at once, or a deletion, whose row index is kept in
 * deletedPosition and removed in onResume. PlaybackAdapter draws each row, including a coloured
 * tag for hidden, paid or free replays.
 */
package com.rensatro.tklive.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Playback
import com.rensatro.tklive.util.CommonUtils.createCornerRadiiDrawable
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient

class PlaybackActivity : BaseActivity() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: PlaybackAdapter
    private lateinit var mViewEmpty: View
    /**
     * Query for getPlaybacks; fetchPlaybacks sends whatever offset is stored here, so a fresh load
     * must reset it to "0" first.
     */
    private val params = HashMap<String, String>()
    private val requestCode = 30210
    /**
     * Row index the detail screen reported as deleted, or -1 when no removal is pending.
     */
    private var deletedPosition = -1

    private val refreshListener = object : OnRefreshLoadMoreListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            // Refresh restarts from offset 0 with no loading dialog, while load-more keeps the
            // offset left by the last successful page.
            resetAndLoad(false)
        }

        override fun onLoadMore(refreshLayout: RefreshLayout) {
            fetchPlaybacks(false)
        }
    }
    private val itemClickListener = OnItemClickListener { adapter, _, position ->
        val item = adapter.getItem(position) as Playback
        val bundle = Bundle()
        bundle.putParcelable("Playback", item)
        // The position goes to the detail screen and comes back as "Position" in its result, which
        // is how onActivityResult finds the row to change.
        bundle.putInt("Position", position)
        ActivityUtils.startActivityForResult(bundle, this@PlaybackActivity, PlaybackDetailActivity::class.java, requestCode)
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "直播回放"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params["live_id"] = LiveSession.liveId
        params["wid"] = LiveSession.wid
        initView()
        resetAndLoad(true)
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Gives every row except the first a 10dp top offset, so the gap appears only
                // between rows.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = DensityUtils.dp2px(10)
                }
            }
        })
        mAdapter = PlaybackAdapter()
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(itemClickListener)
        mViewEmpty = createEmptyView()
    }

    private fun createEmptyView(): View {
        val view = layoutInflater.inflate(R.layout.view_empty, null)
        val tvText: TextView = view.findViewById(R.id.tvText)
        view.setBackgroundColor(Color.WHITE)
        tvText.text = "暂无直播回放记录"
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            data?.apply {
                // AlterType 1 marks a deletion and 2 an edit; any other value, including the
                // default 0 when the extra is absent, changes nothing.
                val alterType = getIntExtra("AlterType", 0)
                val index = getIntExtra("Position", -1)
                when (alterType) {
                    // The removal waits for onResume, which Android calls right after
                    // onActivityResult, and removePendingItem then drops the row.
                    1 -> deletedPosition = index
                    2 -> {
                        val playback = getParcelableExtra<Playback>("Playback")
                        mAdapter.setData(index, playback!!)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        removePendingItem()
    }

    private fun removePendingItem() {
        if (deletedPosition != -1) {
            mAdapter.removeAt(deletedPosition)
        }
        // Cleared in every case so a later resume cannot remove the same index again.
        deletedPosition = -1
    }

    private fun resetAndLoad(showLoading: Boolean) {
        params["offset"] = "0"
        fetchPlaybacks(showLoading)
    }

    private fun fetchPlaybacks(showLoading: Boolean) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        var observable = api.getPlaybacks(params)
        if (showLoading)
            observable = observable.compose(ApiClient.applyLoading())
        observable.compose(ApiClient.applySchedulers()).compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<Playback>>() {
                override fun onSuccess(result: ListModel<Playback>) {
                    // An empty result clears the list, shows the empty view and stops both
                    // indicators, since either a refresh or a load-more could have led here.
                    if (result.total == 0) {
                        mAdapter.setEmptyView(mViewEmpty)
                        mAdapter.setNewInstance(null)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    } else {
                        // A returned offset of 1 is treated as a first page and replaces the list;
                        // any other value appends the rows to it.
                        if (result.offset == 1) {
                            mAdapter.setNewInstance(result.list)
                            refreshLayout.finishRefresh()
                        } else {
                            mAdapter.addData(result.list)
                            refreshLayout.finishLoadMore()
                        }
                        // Set on every non-empty page, so a refresh that reports more data turns
                        // load-more back on after an earlier last page.
                        refreshLayout.setNoMoreData(!result.hasMore)
                    }
                    // Kept for the next load-more; after any success the stored value reflects the
                    // server's offset instead of the reset "0".
                    params["offset"] = result.offset.toString()
                }

                override fun onFailure(e: Exception) {
                    super.onFailure(e)
                    // An offset of "0" means the failed request came from a reset, so the refresh
                    // indicator is stopped; any other value means it was a load-more.
                    val offset = params["offset"]?.toInt()
                    if (offset == 0)
                        refreshLayout.finishRefresh()
                    else
                        refreshLayout.finishLoadMore()
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_smart_refresh_list

    class PlaybackAdapter : BaseQuickAdapter<Playback, BaseViewHolder>(R.layout.adapter_playback) {
        override fun convert(holder: BaseViewHolder, item: Playback) {
            val context = holder.itemView.context
            Glide.with(context)
                .load(item.first_frame_graph)
                .placeholder(R.drawable.default_image)
                .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
                .into(holder.getView<ImageView>(R.id.ivCover))
            holder.setText(R.id.tvTitle, item.title)
            // formatElapsedTime takes seconds, so 3725 shows as 1:02:05; a null duration is
            // formatted as 0 and shows as 00:00.
            holder.setText(R.id.tvDuration, "时长: ${DateUtils.formatElapsedTime(item.duration?.toLong() ?: 0L)}")
            // The product count is added only when at least one product was explained, e.g. 120
            // visitors and 3 products give both figures.
            val info = if (item.explain_num > 0) {
                "${item.num_visitors}人看过，${item.explain_num}个商品讲解"
            } else {
                "${item.num_visitors}人看过"
            }
            holder.setText(R.id.tvInfo, info)
            var tag = ""
            val tvTag = holder.getView<View>(R.id.tvTag)
            val drawable: Drawable
            // show 0 gets the gray hidden tag whatever the pay type; otherwise pay_type 1 gets the
            // paid tag in the primary colour and any other value the free tag in green.
            when (item.show) {
                0 -> {
                    tag = "不展示"
                    drawable = createCornerRadiiDrawable(ContextCompat.getColor(context, R.color.text_gray), 0f, DensityUtils.dp2px(4).toFloat(), 0f, DensityUtils.dp2px(4).toFloat())
                }
                else -> {
                    if (item.pay_type == 1) {
                        tag = "付费观看"
                        drawable = createCornerRadiiDrawable(ContextCompat.getColor(context, R.color.primary), 0f, DensityUtils.dp2px(4).toFloat(), 0f, DensityUtils.dp2px(4).toFloat())
                    } else {
                        tag = "免费观看"
                        drawable = createCornerRadiiDrawable(Color.parseColor("#FF37D9A3"), 0f, DensityUtils.dp2px(4).toFloat(), 0f, DensityUtils.dp2px(4).toFloat())
                    }
                }
            }
            tvTag.background = drawable
            holder.setText(R.id.tvTag, tag)
        }
    }
}
