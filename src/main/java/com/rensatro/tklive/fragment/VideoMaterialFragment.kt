/*
 * Shows a paged list of video materials for one chosen merchant and lets the user switch
 * merchants, copy an item's title and save its video to the gallery. On view creation the current
 * merchant is restored from preferences. loadMerchants then fetches the merchant list, fills in
 * the merchant's unid and triggers the first loadMaterials call. The page field carries the
 * server's offset from one loadMaterials call to the next, and a merchant change resets it to 0.
 * Downloads report progress to a shared dialog through the handler, and message 0 closes that
 * dialog two seconds after the download finishes or fails.
 */
package com.rensatro.tklive.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.activity.CaptureVideoActivity
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentVideoMaterialBinding
import com.rensatro.tklive.dialog.ResultDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.model.VideoMaterial
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.MediaSaver
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.view.MerchantListPopup
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.download.DownloadCallback
import com.landalin.xlib.download.Downloader
import com.landalin.xlib.download.FileInfo
import io.reactivex.disposables.Disposable
import okhttp3.Call
import okhttp3.Response
import java.io.File
import java.io.IOException

class VideoMaterialFragment : BaseFragment() {

    private lateinit var mBinding: FragmentVideoMaterialBinding
    private val loadingDialog:ResultDialog by lazy {
        ResultDialog(requireContext())
    }
    private lateinit var mAdapter: VideoMaterialAdapter
    /**
     * Holds the offset from the last successful response, which is sent back as the next request's
     * page; merchant switching resets it to 0.
     */
    private var page = 0
    /**
     * Assigned only when loadMerchants succeeds; showMerchantPopup reads it, which is safe because
     * the merchant row stays disabled until then.
     */
    private lateinit var mMerchants:MutableList<Merchant>
    private lateinit var mCurrMerchant:Merchant
    private var disposable: Disposable? = null

    /**
     * Built on the first showMerchantPopup call and reused for later opens.
     */
    private var merchantPopup: MerchantListPopup? = null

    /**
     * The active download, cancelled before a new one starts and in onDestroy.
     */
    private var call: Call?= null
    private val clickListener = object : SafeClickListener(){
        override fun onSafeClick(v: View) {
            when(v){
                mBinding.layerMerchant->showMerchantPopup()
                mBinding.viewGetVideo->ActivityUtils.startActivity(Intent(requireActivity(), CaptureVideoActivity::class.java))
            }
        }
    }
    /**
     * Load-more requests the page stored from the previous response, without the loading
     * transformer.
     */
    private val loadMoreListener = OnLoadMoreListener { loadMaterials() }

    private fun initRecyclerView() {
        mBinding.rvWXPublish.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val adapterPosition = parent.getChildAdapterPosition(view)
                // The first row gets no top gap; every later row is pushed down 15dp to separate
                // it from the row above.
                if (adapterPosition != 0) {
                    outRect.top = DensityUtils.dp2px(15)
                }
            }
        })
        mAdapter = VideoMaterialAdapter()
        mBinding.rvWXPublish.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        // A tap copies the item's title to the clipboard first; the toast shown after a successful
        // download reports that copy.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as VideoMaterial
            //复制
            val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", item.title))
            downloadVideo(item.url)
        }
    }

    private val merchantSelectedListener =
        object : MerchantListPopup.OnMerchantSelectedListener {
            override fun onMerchantSelected(merchant: Merchant, autoDismiss: Boolean) {
                // A selection is applied only when autoDismiss is true: the merchant is stored,
                // paging restarts at 0 and a first-page load runs with the loading transformer. In
                // every case the popup is dismissed.
                if (autoDismiss) {
                    applyMerchant(merchant)
                    page = 0
                    loadMaterials(true)
                }
                merchantPopup?.dismiss()
            }

        }

    private fun applyMerchant(merchant: Merchant) {
        mCurrMerchant = merchant
        mBinding.tvMerchant.text = mCurrMerchant.name
        // The JSON saved here is what onViewCreated reads back under the same key.
        PrefsHelper.putPref("vm_curr_merchant",GsonUtils.toJson(mCurrMerchant))
    }

    private fun showMerchantPopup() {
        // The anchor, position and dismiss callback are attached only once, when the popup is
        // first built through the builder's asCustom call.
        if (null == merchantPopup) {
            val context = requireContext()
            val builder = com.lxj.xpopup.XPopup.Builder(context)
            builder.atView(mBinding.viewTitle)
            builder.popupPosition(com.lxj.xpopup.enums.PopupPosition.Bottom)
            builder.setPopupCallback(object: com.lxj.xpopup.interfaces.SimpleCallback(){
                override fun onDismiss(popupView: BasePopupView?) {
                    mBinding.ivArrow.switchState()
                }
            })
            merchantPopup = MerchantListPopup(requireContext())
            builder.asCustom(merchantPopup)
        }
        // The current merchant and the full list are pushed on every open, so the popup reflects
        // any selection made since the last time.
        merchantPopup?.initSelection(mCurrMerchant, mMerchants)
        merchantPopup?.setOnMerchantSelectedListener(merchantSelectedListener)
        merchantPopup?.show()
        // The arrow toggles here on show and again in the dismiss callback, so each open and close
        // flips it twice and it returns to its starting state.
        mBinding.ivArrow.switchState()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentVideoMaterialBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroy() {
        disposable?.dispose()
        call?.cancel()
        // Drops a pending delayed dismiss so it cannot reach the dialog after the fragment is
        // destroyed.
        if (handler.hasMessages(0)){
            handler.removeMessages(0)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.viewGetVideo.background = CommonUtils.createRoundedDrawable(Color.WHITE, DensityUtils.dp2px(8).toFloat())
        mBinding.layerWXPublish.background = CommonUtils.createRoundedDrawable(Color.WHITE, DensityUtils.dp2px(8).toFloat())
        mBinding.layerMerchant.setOnClickListener(clickListener)
        mBinding.viewGetVideo.setOnClickListener(clickListener)

        initRecyclerView()

        val json = PrefsHelper.getPref("vm_curr_merchant"
            , "")
        // If no merchant JSON was saved, a Merchant is built from the separate id and name
        // preferences, with the id defaulting to "0" and the other fields left empty.
        mCurrMerchant = if (json.isNullOrEmpty()){
            val merchantId = PrefsHelper.getPref("merchant_id", "0")
            val merchantName = PrefsHelper.getPref("merchant_name", "")
            Merchant(merchantId,"",merchantName,"","")
        }else{
            GsonUtils.fromJson(json, Merchant::class.java)
        }
        loadMerchants()
        mBinding.tvMerchant.text = mCurrMerchant.name
        // Stays disabled until loadMerchants finds more than one merchant to choose from.
        mBinding.layerMerchant.isEnabled = false
    }

    private fun loadMerchants() {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.getCommunityMerchantList("").compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object :ToastErrorObserver<ListModel<Merchant>>(){
                override fun onSuccess(listModel: ListModel<Merchant>) {
                    mMerchants = listModel.list
                    val merchantSize = mMerchants.size
                    // With one merchant or none, switching stays disabled because there is nothing
                    // to switch to.
                    if ( merchantSize > 1 ){
                        mBinding.layerMerchant.isEnabled = true
                        mBinding.ivArrow.visibility = View.VISIBLE
                    }
                    // A merchant restored without a unid takes it from the list entry with the
                    // same wid; if no entry matches, the unid stays an empty string.
                    if (mCurrMerchant.unid.isEmpty()) {
                        val merchant =
                            mMerchants.firstOrNull { it.wid == mCurrMerchant.wid }
                        mCurrMerchant.unid = merchant?.unid ?: ""
                    }
                    // Materials are requested only after the merchant list succeeds, so a failed
                    // merchant load leaves the list empty.
                    loadMaterials(true)
                }
            })
    }

    private fun loadMaterials(isFirst:Boolean = false) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.getMyTrends(mCurrMerchant.wid,mCurrMerchant.unid,page)
            .compose(ApiClient.applySchedulers())
            .compose(if (isFirst) ApiClient.applyLoading() else CommonUtils.identityTransformer())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object :ApiResultCallback<ListModel<VideoMaterial>>(){
                override fun onResult(
                    success: Boolean,
                    listModel: ListModel<VideoMaterial>?,
                    e: Exception?
                ) {
                    if (success){
                        val listModel = listModel!!
                        // A total of 0 hides the whole section and clears the adapter instead of
                        // showing an empty list.
                        if (listModel.total == 0){
                            mBinding.layerWXPublish.visibility = View.GONE
                            mAdapter.setNewInstance(null)
                        }else{
                            mBinding.layerWXPublish.visibility = View.VISIBLE
                            // An offset of 1 marks the first page and replaces the data; later
                            // offsets append. For example, a first response with offset 1 sets
                            // page to 1, and the next load-more sends 1. If that response then has
                            // offset 2, its items are appended.
                            if (listModel.offset == 1) {
                                mAdapter.setNewInstance(listModel.list)
                            } else {
                                mAdapter.addData(listModel.list)
                            }

                            if (listModel.hasMore){
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }else{
                                // The argument is true only when the first page is also the last,
                                // which hides the end-of-list footer for a single page.
                                mAdapter.loadMoreModule.loadMoreEnd(listModel.offset == 1)
                            }
                        }
                        page = listModel.offset
                    }else{
                        // On failure page is left unchanged, so a retry from the load-more footer
                        // requests the same page again.
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

            })
    }

    private fun downloadVideo(url: String) {
        loadingDialog.showResult(true,"下载中",true)
        loadingDialog.startLoadingAnimation()
        loadingDialog.show()

        call?.cancel()
        // Written by onProgress and read by the runnable when the handler runs it; the same
        // runnable is posted again on each update, so the dialog shows the latest text.
        var progressInfo = ""
        val runnable = Runnable {
            loadingDialog.setSubResultText(progressInfo)
        }
        call = Downloader.download(
            url, requireContext().externalCacheDir!!.absolutePath,
            object : DownloadCallback<FileInfo>() {
                override fun onSuccess(call: Call, response: Response, result: FileInfo) {
                    val file = File(result.path)
                    // The video is saved only if the downloaded file exists, but the success
                    // message is posted either way.
                    if (file.exists()) {
                        MediaSaver.companion.saveVideo(requireContext(), file,url)
                    }
                    handler.post {
                        loadingDialog.showResult(true, "视频已保存至相册", false)
                        loadingDialog.show()
                        ToastUtils.showShort("素材文案已复制到粘贴版")
                    }
                    // Message 0 closes the result dialog two seconds after success.
                    handler.sendEmptyMessageDelayed(0, 2000)
                }

                override fun onProgress(progress: Long, total: Long, isDownloading: Boolean) {
                    super.onProgress(progress, total, isDownloading)
                    // Converts bytes to megabytes with one decimal, e.g. 5,242,880 bytes gives
                    // "5.0".
                    val curr = String.format("%.1f", progress / 1024F /1024F)
                    val totalSize = String.format("%.1f", total / 1024F /1024F)
                    progressInfo = "正在下载${curr}/${totalSize}M"
                    handler.post(runnable)
                }

                override fun onFailure(call: Call, e: IOException) {
                    super.onFailure(call, e)
                    handler.post {
                        loadingDialog.showResult(false,"下载失败，请重试", false)
                    }
                    // The failure result stays visible for two seconds before message 0 closes the
                    // dialog.
                    handler.sendEmptyMessageDelayed(0, 2000)
                }
            })
    }

    // message 0 closes the loading dialog
    private val handler = Handler {
        when (it.what) {
            0 -> loadingDialog.dismiss()
        }
        // Returning true marks every message as handled, including any with a value other than 0.
        true
    }

    /**
     * Binds each row's thumbnail and title; LoadMoreModule supplies the loadMoreModule that the
     * fragment drives from its paging results.
     */
    private class VideoMaterialAdapter :
        BaseQuickAdapter<VideoMaterial, BaseViewHolder>(R.layout.adapter_video_material_wx)
        , LoadMoreModule {

        init {
            addChildClickViewIds(R.id.btn)
        }
        override fun convert(holder: BaseViewHolder, item: VideoMaterial) {

            // Glide is tied to the row view, and the thumbnail is center-cropped to fill the
            // ImageView.
            Glide.with(holder.itemView)
                .load(item.thumb)
                .centerCrop()
                .into(holder.getView<ImageView>(R.id.ivPic))

            holder.setText(R.id.tvName,item.title)
        }
    }
}
