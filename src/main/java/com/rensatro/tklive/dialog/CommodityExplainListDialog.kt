/*
 * Shows a bottom sheet listing commodity explanations for one playback, loaded page by page and
 * deletable one at a time. onCreate fills the shared request map before onViewCreated builds the
 * adapter and starts the first load. Each successful load stores the help URL and total count,
 * then updates the rows and the next offset. Deleting asks for confirmation, calls the API, then
 * removes the row and decrements the count. Tapping a row forwards it to the registered listener
 * and closes the sheet.
 */
package com.rensatro.tklive.dialog

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.common.DialogFragmentListener
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.ViewItemListener
import com.rensatro.tklive.databinding.DialogCommonListBinding
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.CommodityExplain
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.util.CommonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient

/**
 * 商品讲解列表
 */
class CommodityExplainListDialog : BaseBottomSheetDialogFragment() {
    private lateinit var binding: DialogCommonListBinding
    private lateinit var adapter: CommodityExplainAdapter
    private var url: String? = null
    /**
     * Query sent with every list request; after each successful page, "offset" is replaced by the
     * offset the response reports.
     */
    private val params: HashMap<String, String> = HashMap()
    /**
     * Holds -1 until the first successful load, then the server total, reduced by one per
     * successful delete; remainingCount exposes it unchanged, so it reads -1 before loading.
     */
    private var totalCount = -1
    private var dismissListener: DialogFragmentListener? = null
    private var itemClickListener: ViewItemListener<CommodityExplain>? = null

    val remainingCount: Int
        get() = totalCount

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DialogCommonListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Only btnDel clicks reach here, because it is the one child id the adapter registers in its
     * init block.
     */
    private val itemChildClickListener =
        OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btnDel) {
                val itemData = adapter.getItem(position) as CommodityExplain
                val dialog = MessageDialog(requireContext())
                    .setTitleText("删除商品讲解")
                dialog.setMessage("正在删除商品“" + CommonUtils.truncateByWidth(
                    itemData.product.name,
                    24
                ) + "”的讲解，删除后观众将无法快速查看！")
                dialog.setConfirmButton(
                    R.string.confirm
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The position is captured when the delete button is tapped and reused when
                    // the API call succeeds.
                    deleteExplain(itemData.id, position)
                }
                    .setCancelButton(R.string.cancel, null)
                    .show()
            }
        }

    private fun deleteExplain(explainId: String, position: Int) {
        val apiService = ApiClient.getInstance().createService(Api::class.java)

        val wid = LiveSession.wid
        apiService.deleteExplain(wid, explainId)
            .compose(ApiClient.applySchedulers())
            .compose(lifecycleProvider.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<BaseResult>() {
                // A failed delete leaves the row and count untouched; the error goes to
                // ToastErrorObserver.
                override fun onSuccess(result: BaseResult) {
                    adapter.removeAt(position)
                    // Example: with a total of 3, two deletes leave 1, and a third reaches 0,
                    // which closes the sheet.
                    totalCount--
                    val remainingCount = remainingCount
                    if (remainingCount == 0) {
                        dismiss()
                    }
                }
            })
    }

    private fun loadData(isFirst: Boolean) {
        val apiService = ApiClient.getInstance().createService(Api::class.java)
        val lifecycle = lifecycleProvider
        var observable = apiService.getExplainList(params)
        // The loading transformer is added only for the first load, so load-more pages fetch
        // without it.
        if (isFirst) observable = observable.compose(ApiClient.applyLoading())
        observable.compose(lifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ApiResultCallback<ListModel<CommodityExplain>>() {
                override fun onResult(
                    success: Boolean,
                    result: ListModel<CommodityExplain>?,
                    exception: Exception?
                ) {
                    if (success) {
                        url = result!!.url
                        totalCount = result.total
                        // With an empty result, the URL and count are stored but no rows or
                        // load-more state are set.
                        if (result.total == 0) return

                        // A response offset of 1 marks the first page, so rows are replaced rather
                        // than appended; the not-full-page check can disable load-more on a short
                        // first page.
                        if (result.offset == 1) {
                            adapter.setNewInstance(result.list)
                            adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                        } else {
                            adapter.addData(result.list)
                        }
                        if (result.hasMore) {
                            adapter.loadMoreModule.loadMoreComplete()
                        } else {
                            adapter.loadMoreModule.loadMoreEnd(false)
                        }
                        // The next request sends back this response's offset as a string, for
                        // example "1" after the first page.
                        params["offset"] = result.offset.toString()
                    } else {
                        // A failure only marks load-more as failed when rows already exist; a
                        // failed first load changes nothing on screen.
                        if (adapter.itemCount != 0) adapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params["wid"] = LiveSession.wid
        params["live_id"] = LiveSession.liveId
        params["unid"] = LiveSession.unid
        params["is_app"] = "1"
        // playback_id comes from the "id" argument, or an empty string when no argument is given;
        // offset starts at "0".
        params["playback_id"] = arguments?.getString("id") ?: ""
        params["offset"] = "0"
    }

    override fun onDestroy() {
        // Clears the dismiss listener so it is not kept once the fragment is destroyed.
        this.setOnDismissListener(null)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is told before the base class handles the dismissal.
        if (dismissListener != null) dismissListener!!.onDialogEvent(this)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewTitle.tvDialogTitle.text = "商品讲解"
        binding.viewTitle.tvTitleRight.text = "如何讲解商品？"
        binding.viewTitle.tvTitleRight.visibility = View.VISIBLE
        binding.viewTitle.tvTitleRight.setOnClickListener {
            // The help link does nothing until a successful load has stored a non-empty URL.
            if (!TextUtils.isEmpty(url)) {
                CommonWebActivity.launch(
                    this.activity,
                    url!!,
                    LiveSession.liveId,
                    LiveSession.wid,
                    LiveSession.groupId,
                    LiveSession.unid,
                    false
                )
            }
        }
        binding.recyclerView.setLayoutManager(LinearLayoutManager(context))
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Adds a 15 dp gap above every row, including the first.
                outRect.top = DensityUtils.dp2px(15)
            }
        })
        adapter = CommodityExplainAdapter()
        binding.recyclerView.setAdapter(adapter)
        adapter.loadMoreModule.setOnLoadMoreListener {
            // Load-more requests reuse the params map, so they carry the offset stored by the last
            // successful page.
            loadData(false)
        }
        adapter.setOnItemChildClickListener(itemChildClickListener)
        // The sheet closes after any row tap, whether or not an item listener was set.
        adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            if (itemClickListener != null) {
                val itemData = baseQuickAdapter.getItem(i) as CommodityExplain?
                itemClickListener!!.onViewEvent(view, itemData, i)
            }
            dismiss()
        }
        loadData(true)
    }

    fun setOnDismissListener(listener: DialogFragmentListener?) {
        dismissListener = listener
    }

    fun setOnItemClickListener(listener: ViewItemListener<CommodityExplain>) {
        itemClickListener = listener
    }

    /**
     * Peek and expand ratios are both 0.6, so the sheet uses the same value for both states.
     */
    override fun getPeekRatio(): Float {
        return 0.6f
    }

    override fun getExpandRatio(): Float {
        return 0.6f
    }

    /**
     * Implementing LoadMoreModule gives the adapter the loadMoreModule used for paging in
     * loadData.
     */
    private class CommodityExplainAdapter :
        BaseQuickAdapter<CommodityExplain, BaseViewHolder>(R.layout.adapter_commodity_explain),
        LoadMoreModule {
        init {
            addChildClickViewIds(R.id.btnDel)
        }

        override fun convert(holder: BaseViewHolder, item: CommodityExplain) {
            // The cover is center-cropped and then given 4 dp rounded corners, with default_image
            // shown while it loads.
            Glide.with(context)
                .load(item.product.pic)
                .placeholder(R.drawable.default_image)
                .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
                .into(holder.getView<ImageView>(R.id.ivCover))

            holder.setText(R.id.tvName, item.product.name)
            // Info text joins start and end times with "至", then adds "，" and the total time.
            holder.setText(
                R.id.tvInfo,
                item.start_time + "至" + item.end_time + "，" + item.total_time
            )
        }
    }
}
