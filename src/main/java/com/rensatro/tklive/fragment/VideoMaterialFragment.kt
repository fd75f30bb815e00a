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
import com.bumptech.glide.c_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.e.h_2
import com.chad.library.adapter.base.g.d_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.download.DownloadCallback
import com.landalin.xlib.download.Downloader
import com.landalin.xlib.download.FileInfo
import e.a.r.b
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
    private var page = 0
    private lateinit var mMerchants:List<Merchant>
    private lateinit var mCurrMerchant:Merchant
    private var disposable: b? = null

    private var merchantPopup: MerchantListPopup? = null

    private var call: Call?= null
    private val clickListener = object : SafeClickListener(){
        override fun onSafeClick(v: View) {
            when(v){
                mBinding.layoutMerchant->showMerchantPopup()
                mBinding.btnCapture->ActivityUtils.startActivity(Intent(requireActivity(), CaptureVideoActivity::class.java))
            }
        }
    }
    private val loadMoreListener = h_2 { loadMaterials() }

    private fun initRecyclerView() {
        mBinding.recyclerView.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val adapterPosition = parent.getChildAdapterPosition(view)
                if (adapterPosition != 0) {
                    outRect.top = DensityUtils.dp(15)
                }
            }
        })
        mAdapter = VideoMaterialAdapter()
        mBinding.recyclerView.adapter = mAdapter
        mAdapter.F().setOnLoadMoreListener(loadMoreListener)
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
                if (autoDismiss) {
                    applyMerchant(merchant)
                    page = 0
                    loadMaterials(true)
                }
                merchantPopup?.m()
            }

        }

    private fun applyMerchant(merchant: Merchant) {
        mCurrMerchant = merchant
        mBinding.tvMerchant.text = mCurrMerchant.name
        PrefsHelper.putPref("vm_curr_merchant",GsonUtils.toJson(mCurrMerchant))
    }

    private fun showMerchantPopup() {
        if (null == merchantPopup) {
            val context = requireContext()
            val builder = com.lxj.xpopup.a.a_2(context)
            builder.b(mBinding.merchantBar)
            builder.c(com.lxj.xpopup.c.d_2.Bottom)
            builder.e(object: com.lxj.xpopup.d.h_2(){
                override fun h(popupView: BasePopupView?) {
                    mBinding.arrowView.toggle()
                }
            })
            merchantPopup = MerchantListPopup(requireContext())
            builder.a(merchantPopup)
        }
        merchantPopup?.initSelection(mCurrMerchant, mMerchants)
        merchantPopup?.setOnMerchantSelectedListener(merchantSelectedListener)
        merchantPopup?.show()
        mBinding.arrowView.toggle()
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
        if (handler.hasMessages(0)){
            handler.removeMessages(0)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.btnCapture.background = CommonUtils.createRoundedDrawable(Color.WHITE, DensityUtils.dp(8))
        mBinding.layerContent.background = CommonUtils.createRoundedDrawable(Color.WHITE, DensityUtils.dp(8))
        mBinding.layoutMerchant.setOnClickListener(clickListener)
        mBinding.btnCapture.setOnClickListener(clickListener)

        initRecyclerView()

        val json = PrefsHelper.getPref("vm_curr_merchant"
            , "")
        mCurrMerchant = if (json.isNullOrEmpty()){
            val merchantId = PrefsHelper.getPref("merchant_id", "0")
            val merchantName = PrefsHelper.getPref("merchant_name", "")
            Merchant(merchantId,"",merchantName,"","")
        }else{
            GsonUtils.fromJson(json, Merchant::class.java)
        }
        loadMerchants()
        mBinding.tvMerchant.text = mCurrMerchant.name
        mBinding.layoutMerchant.isEnabled = false
    }

    private fun loadMerchants() {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.getCommunityMerchantList().k(ApiClient.applySchedulers())
            .k(rxLifecycle.b())
            .c(object :ToastErrorObserver<ListModel<Merchant>>(){
                override fun onSuccess(listModel: ListModel<Merchant>) {
                    mMerchants = listModel.list
                    val merchantSize = mMerchants.size
                    if ( merchantSize > 1 ){
                        mBinding.layoutMerchant.isEnabled = true
                        mBinding.arrowView.visibility = View.VISIBLE
                    }
                    if (mCurrMerchant.unid.isEmpty()) {
                        val merchant =
                            mMerchants.firstOrNull { it.wid == mCurrMerchant.wid }
                        mCurrMerchant.unid = merchant?.unid ?: ""
                    }
                    loadMaterials(true)
                }
            })
    }

    private fun loadMaterials(isFirst:Boolean = false) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.getMyTrends(mCurrMerchant.wid,mCurrMerchant.unid,page)
            .k(ApiClient.applySchedulers())
            .k(if (isFirst) ApiClient.applyLoading() else CommonUtils.identityTransformer())
            .k(rxLifecycle.b())
            .c(object :ApiResultCallback<ListModel<VideoMaterial>>(){
                override fun onResult(
                    success: Boolean,
                    listModel: ListModel<VideoMaterial>?,
                    e: Exception?
                ) {
                    if (success){
                        val listModel = listModel!!
                        if (listModel.total == 0){
                            mBinding.layerContent.visibility = View.GONE
                            mAdapter.m0(null)
                        }else{
                            mBinding.layerContent.visibility = View.VISIBLE
                            if (listModel.offset == 1) {
                                mAdapter.m0(listModel.list)
                            } else {
                                mAdapter.h(listModel.list)
                            }

                            if (listModel.hasMore){
                                mAdapter.F().p()
                            }else{
                                mAdapter.F().q(listModel.offset == 1)
                            }
                        }
                        page = listModel.offset
                    }else{
                        mAdapter.F().r()
                    }
                }

            })
    }

    private fun downloadVideo(url: String) {
        loadingDialog.showResult(true,"下载中",true)
        loadingDialog.startLoadingAnimation()
        loadingDialog.show()

        call?.cancel()
        var progressInfo = ""
        val runnable = Runnable {
            loadingDialog.setSubResultText(progressInfo)
        }
        call = Downloader.download(
            url, requireContext().externalCacheDir!!.absolutePath,
            object : DownloadCallback<FileInfo>() {
                override fun onSuccess(call: Call, response: Response, result: FileInfo) {
                    val file = File(result.path)
                    if (file.exists()) {
                        MediaSaver.saveVideo(requireContext(), file,url)
                    }
                    handler.post {
                        loadingDialog.showResult(true, "视频已保存至相册", false)
                        loadingDialog.show()
                        ToastUtils.t("素材文案已复制到粘贴版")
                    }
                    handler.sendEmptyMessageDelayed(0, 2000)
                }

                override fun onProgress(progress: Long, total: Long, isDownloading: Boolean) {
                    super.onProgress(progress, total, isDownloading)
                    val curr = String.format("%.1f", progress / 1024F /1024F)
                    val totalSize = String.format("%.1f", total / 1024F /1024F)
                    progressInfo = "正在下载${curr}/${totalSize}M"
                    handler.post(runnable)
                }

                override fun onFailure(call: Call, e: IOException) {
                    super.onFailure(call, e)
                    handler.post {
                        loadingDialog.showResult(false,"下载失败，请重试")
                    }
                    handler.sendEmptyMessageDelayed(0, 2000)
                }
            })
    }

    // message 0 closes the loading dialog
    private val handler = Handler {
        when (it.what) {
            0 -> loadingDialog.dismiss()
        }
        true
    }

    private class VideoMaterialAdapter :
        BaseQuickAdapter<VideoMaterial, BaseViewHolder>(R.layout.adapter_video_material_wx)
        , d_2 {

        init {
            e(R.id.btn)
        }
        override fun o(holder: BaseViewHolder, item: VideoMaterial) {

            c_2.t(holder.itemView)
                .v(item.thumb)
                .d()
                .z0(holder.getView<ImageView>(R.id.ivPic))

            holder.setText(R.id.tvName,item.title)
        }
    }
}
