/*
 * Shows a product share poster that the user can restyle and then send to WeChat. onViewCreated
 * schedules loadExtra, which fetches extra material data, builds a QR code off the main thread,
 * sets up four tabs and renders tab 0 into the scroll view. Tabs 0 to 2 reuse one inflated poster
 * layout (singleBinding). Tab 3 swaps in a separate grid of up to nine images. Image views carry
 * state in their tags: the current URL and whether the image is big. Together with selectedImage,
 * these tags let updateImages put a replacement picture back in the right place. setMaterial must
 * run before the delayed load, because mMaterial is lateinit and is read there.
 */
package com.rensatro.tklive.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentShareMaterialBinding
import com.rensatro.tklive.databinding.ViewCommodityShareMaterialABinding
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.CommodityMaterial
import com.rensatro.tklive.model.CommodityMaterialExtra
import com.rensatro.tklive.model.SimpleTabEntity
import com.rensatro.tklive.model.Spec
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.ImageSaver
import com.rensatro.tklive.util.QrCodeHelper
import com.rensatro.tklive.util.WeChatShare
import com.rensatro.tklive.view.RatioImageView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.progress.ProgressManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class ShareMaterialFragment : BaseFragment() {
    private lateinit var mBinding: FragmentShareMaterialBinding
    /**
     * Receives image-change requests: the current URL list and the maximum number of images the
     * host may return.
     */
    private var changeImageListener: ImageSelectListener? = null
    /**
     * Grid view for tab 3; stays null until that tab is first selected, then is inflated once and
     * reused.
     */
    private var multiImageView: View? = null
    /**
     * The view whose picture is being replaced; it is set on each change click so that
     * updateImages knows where to load the new URL.
     */
    private var selectedImage: ImageView? = null
    private lateinit var mMaterial: CommodityMaterial
    private var disposable: Disposable? = null
    private val shareHelper: ImageSaver by lazy {
        ImageSaver()
    }
    private lateinit var mMaterialExtra: CommodityMaterialExtra

    /**
     * Inflated lazily with scrollView as the parent for layout params but not attached;
     * showContent attaches it. The first access must come after onCreateView, because it reads
     * mBinding.
     */
    private val singleBinding: ViewCommodityShareMaterialABinding by lazy {
        ViewCommodityShareMaterialABinding.inflate(LayoutInflater.from(requireContext()), mBinding.scrollView, false)
    }

    /**
     * Shows or hides the scroll tip on every tab except the grid tab (3), where
     * showMultiImageContent keeps the tip hidden.
     */
    private val onScrollChangeListener = object : NestedScrollView.OnScrollChangeListener {
        private val bottomThreshold = DensityUtils.dp2px(40)
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            if (mBinding.tabLayout.currentTab != 3) {
                val scrollRange = v.getChildAt(0).measuredHeight
                // The remaining value is the content height plus a 40dp margin, minus the bottom
                // edge of the visible area. For example, with content 2000, margin 120, scrollY
                // 500 and viewport 1000, the result is 620, which is above zero, so the tip shows.
                val scrollRangeRemain = scrollRange + bottomThreshold - (scrollY + v.height)
                if (scrollRangeRemain > 0) {
                    if (mBinding.tvScrollTip.visibility == View.GONE) {
                        mBinding.tvScrollTip.visibility = View.VISIBLE
                    }
                } else {
                    if (mBinding.tvScrollTip.visibility == View.VISIBLE) {
                        mBinding.tvScrollTip.visibility = View.GONE
                    }
                }
            }
        }
    }

    private val tabSelectListener = object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
            // Index 3 is the fourth tab defined in setupTabs; every other index is passed straight
            // to showContent as a layout mode.
            if (position == 3) {
                showMultiImageContent()
            } else {
                showContent(position)
            }
        }

        override fun onTabReselect(position: Int) {
        }

    }

    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            // Buttons are matched in a fixed order. The generic FrameLayout branch comes last, so
            // the named buttons are recognised first, and any remaining click whose parent is a
            // FrameLayout is treated as a big-image refresh button from createImageItem.
            if (v == mBinding.btnWX) {
                shareImages(true)
            } else if (v == mBinding.btnWXCircle) {
                shareImages(false)
            } else if (v.id == R.id.btnChangeImage) {
                // Passes the grid adapter's current data with a limit of 9, which matches the cap
                // applied in showMultiImageContent.
                val imageList =
                    (multiImageView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data as MutableList<String>
                changeImageListener?.onImagesSelected(imageList, 9)
            } else if (v == singleBinding.btnSmallImage1Re) {
                // The small image's tag holds its current URL, written by showContent or
                // updateImages; it is sent as a single-item list with a limit of 1.
                selectedImage = singleBinding.ivSmallImage1
                changeImageListener?.onImagesSelected(mutableListOf(selectedImage!!.tag as String), 1)
            } else if (v == singleBinding.btnSmallImage2Re) {
                selectedImage = singleBinding.ivSmallImage2
                changeImageListener?.onImagesSelected(mutableListOf(selectedImage!!.tag as String), 1)
            } else if (v == singleBinding.btnSmallImage3Re) {
                selectedImage = singleBinding.ivSmallImage3
                changeImageListener?.onImagesSelected(mutableListOf(selectedImage!!.tag as String), 1)
            } else if (v.parent is FrameLayout) {
                val layout = v.parent as FrameLayout
                // In items built by createImageItem, child 0 is the image and the FrameLayout's
                // tag holds the URL.
                selectedImage = layout.getChildAt(0) as ImageView
                changeImageListener?.onImagesSelected(mutableListOf(layout.tag as String), 1)
            }
        }
    }

    /**
     * Builds one full-width picture item: a FrameLayout holding the image at index 0 and a 19dp
     * refresh button at index 1 in the top-end corner. setImageOverlayVisible and the click
     * handler rely on this child order.
     */
    private fun createImageItem(imageUrl: String, isBig: Boolean): View {
        val ctx = requireContext()
        val root = FrameLayout(ctx)
        root.layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
            topMargin = DensityUtils.dp2px(8)
        }
        val imageView = RatioImageView(ctx)
        imageView.setRatio("H,1:1")
        imageView.layoutParams = FrameLayout.LayoutParams(-1, -2)
        val changeBtn = ImageView(ctx)
        changeBtn.setImageResource(R.mipmap.icon_refresh)
        changeBtn.layoutParams = FrameLayout.LayoutParams(DensityUtils.dp2px(19), DensityUtils.dp2px(19)).apply {
            gravity = Gravity.END
            topMargin = DensityUtils.dp2px(8)
            marginEnd = DensityUtils.dp2px(8)
        }
        root.apply {
            addView(imageView)
            addView(changeBtn)
        }
        changeBtn.setOnClickListener(clickListener)
        loadImage(imageView, imageUrl, isBig)
        // Tag 1 or 0 records the big style, so updateImages can reload a replacement with the same
        // crop and corners.
        imageView.tag = if (isBig) 1 else 0
        root.tag = imageUrl
        return root
    }

    /**
     * Renders a spec as one ellipsized line: the label, then every value joined with " / ". For
     * label "Color" with values ["Red","Blue"], the fold gives "Color：Red / Blue / " and the
     * substring drops the trailing three characters, leaving "Color：Red / Blue".
     */
    private fun createSpecView(spec: Spec): View {
        val ctx = requireContext()
        return TextView(ctx).apply {
            textSize = 10f
            setTextColor(CommonUtils.getColorById(R.color.text_black))
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            layoutParams = LinearLayout.LayoutParams(-1, -2)
            val desc = "${spec.label}："
            val features = desc + spec.value.fold("") { s1: String, element: String -> s1 + element + " / " }
            text = features.substring(0, features.length - 3)
        }
    }

    /**
     * Requests the extra material data using the material id plus the "wid" and "unid" arguments,
     * which default to empty strings. The 300px QR bitmap is built on the computation scheduler
     * before results reach the main thread. The subscription is bound to the fragment lifecycle.
     */
    private fun loadExtra() {
        val wid = requireArguments().getString("wid", "")
        val unid = requireArguments().getString("unid", "")
        ApiClient.getInstance().createService(Api::class.java).getMaterialInfo(mMaterial.id, wid, unid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    it.qrCode = QrCodeHelper.createQrCode(it.url, 300)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxLifecycle.bindToLifecycle())
                .subscribe(
                        object : ToastErrorObserver<CommodityMaterialExtra>() {
                            // On success the hidden panels become visible and mMaterialExtra is
                            // stored. Only then are the tabs and their listener set up, so
                            // showContent never runs before mMaterialExtra exists. The material
                            // text is also copied to the clipboard.
                            override fun onSuccess(result: CommodityMaterialExtra) {
                                (mBinding.scrollView.parent as View).visibility = View.VISIBLE
                                (mBinding.btnWX.parent as View).visibility = View.VISIBLE
                                mMaterialExtra = result
                                setupTabs()
                                showContent(0)
                                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                        .setPrimaryClip(ClipData.newPlainText("Label", mMaterial.content))
                                ToastUtils.showShort("转发文案已复制到粘贴板")
                            }
                        }
                )
    }

    /**
     * Renders tab 0, 1 or 2 into the shared poster layout and then refills the QR code, specs,
     * prices, avatar and name from mMaterialExtra.
     */
    @SuppressLint("SetTextI18n")
    private fun showContent(position: Int) {
        val ctx = requireContext()
        multiImageView?.let {
            // The grid view and the poster cannot both sit in the scroll view, so the grid is
            // removed first if present.
            if (mBinding.scrollView.indexOfChild(it) != -1) {
                mBinding.scrollView.removeAllViews()
            }
        }
        if (mBinding.scrollView.indexOfChild(singleBinding.root) == -1) {
            (singleBinding.root.parent as? ViewGroup)?.removeView(singleBinding.root)
            mBinding.scrollView.addView(singleBinding.root)
            mBinding.tvScrollTip.visibility = View.VISIBLE
        }
        mBinding.scrollView.fullScroll(View.FOCUS_UP)
        singleBinding.root.background = CommonUtils.createRoundedDrawable(0xFFFF4D4F.toInt(), DensityUtils.dp2px(12).toFloat())
        singleBinding.viewInfoBg.background = CommonUtils.createCornerRadiiDrawable(
                0xFFEEEDF2.toInt(), 0f, 0f, DensityUtils.dp2px(8).toFloat(), DensityUtils.dp2px(8).toFloat()
        )
        // Old big-image items are cleared every time, so switching tabs never stacks items.
        singleBinding.llBigImageContainer.removeAllViews()
        val pics = mMaterial.pictures
        when (position) {
            // Mode 0 shows the first picture as one big item. Mode 1 adds up to three small
            // thumbnails from pictures 1 to 3. Mode 2 lists up to five pictures, with only the
            // first in big style.
            0 -> {
                singleBinding.llBigImageContainer.addView(createImageItem(pics[0], true))
                singleBinding.groupIvSmallImages.visibility = View.GONE
            }
            1 -> {
                singleBinding.llBigImageContainer.addView(createImageItem(pics[0], true))
                if (pics.size > 1) {
                    singleBinding.groupIvSmallImages.visibility = View.VISIBLE

                    // Each small slot is hidden when its index is past the end of the list. For
                    // example, with 3 pictures, slots 1 and 2 show and slot 3 is gone.
                    val small1 = pics.getOrNull(1)
                    if (small1 == null) {
                        singleBinding.btnSmallImage1Re.visibility = View.GONE
                    } else {
                        singleBinding.btnSmallImage1Re.visibility = View.VISIBLE
                        singleBinding.btnSmallImage1Re.setOnClickListener(clickListener)

                        singleBinding.ivSmallImage1.tag = small1
                        loadSmallImage(singleBinding.ivSmallImage1, small1)
                    }

                    val small2 = pics.getOrNull(2)
                    if (small2 == null) {
                        singleBinding.btnSmallImage2Re.visibility = View.GONE
                    } else {
                        singleBinding.btnSmallImage2Re.visibility = View.VISIBLE
                        singleBinding.btnSmallImage2Re.setOnClickListener(clickListener)

                        singleBinding.ivSmallImage2.tag = small2
                        loadSmallImage(singleBinding.ivSmallImage2, small2)
                    }

                    val small3 = pics.getOrNull(3)
                    if (small3 == null) {
                        singleBinding.btnSmallImage3Re.visibility = View.GONE
                    } else {
                        singleBinding.btnSmallImage3Re.visibility = View.VISIBLE
                        singleBinding.btnSmallImage3Re.setOnClickListener(clickListener)

                        singleBinding.ivSmallImage3.tag = small3
                        loadSmallImage(singleBinding.ivSmallImage3, small3)
                    }
                } else {
                    singleBinding.groupIvSmallImages.visibility = View.GONE
                }
            }
            2 -> {
                for ((idx, url) in pics.withIndex()) {
                    // Stops after indexes 0 to 4, so at most five items are added.
                    if (idx == 5) {
                        break
                    }
                    singleBinding.llBigImageContainer.addView(createImageItem(url, idx == 0))
                }
                singleBinding.groupIvSmallImages.visibility = View.GONE
            }
        }
        Glide.with(ctx).load(mMaterialExtra.qrCode).into(singleBinding.ivQrCode)
        if (!mMaterialExtra.spec.isNullOrEmpty()) {
            singleBinding.llSpecContainer.removeAllViews()
            for ((i, spec) in mMaterialExtra.spec!!.withIndex()) {
                singleBinding.llSpecContainer.addView(createSpecView(spec))
                if (i == 2) {
                    break // 只显示最多3个规格属性
                }
            }
        }
        singleBinding.tvTitle.text = mMaterial.product.name
        singleBinding.tvPrice.text = "￥${mMaterial.product.price}"
        // The original price is shown with strike-through only when yj is non-empty.
        if (mMaterialExtra.yj.isNullOrEmpty()) {
            singleBinding.tvOriPrice.visibility = View.GONE
        } else {
            singleBinding.tvOriPrice.visibility = View.VISIBLE
            singleBinding.tvOriPrice.text = "￥${mMaterialExtra.yj}"
            singleBinding.tvOriPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
        if (mMaterialExtra.help_subsidy.isNullOrEmpty()) {
            singleBinding.tvActivity.visibility = View.GONE
        } else {
            singleBinding.tvActivity.visibility = View.VISIBLE
            singleBinding.tvActivity.text = mMaterialExtra.help_subsidy
        }
        Glide.with(singleBinding.ivAvatar)
                .load(mMaterialExtra.thumb_pic)
                .placeholder(R.mipmap.default_avatar)
                .into(singleBinding.ivAvatar)
        // The name is passed through CommonUtils.truncateByWidth with 12 before the fixed
        // recommendation text is appended.
        singleBinding.tvName.text = "${CommonUtils.truncateByWidth(mMaterialExtra.username, 12)}给你推荐一个宝贝"
    }

    /**
     * Defines the four tabs in display order; index 3, the last, is the grid mode tested in
     * shareImages, updateImages and the scroll listener.
     */
    private fun setupTabs() {
        val entities = arrayListOf<CustomTabEntity>(
                SimpleTabEntity("单图"),
                SimpleTabEntity("四图"),
                SimpleTabEntity("长图"),
                SimpleTabEntity("多图")
        )
        mBinding.tabLayout.setTabData(entities)
        mBinding.tabLayout.setOnTabSelectListener(tabSelectListener)
    }

    /**
     * In grid mode every image is saved or shared as a separate file; otherwise the rendered
     * poster is captured as a single image.
     */
    private fun shareImages(isFriend: Boolean) {
        if (mBinding.tabLayout.currentTab == 3) {
            shareViaSystem(isFriend)
        } else {
            prepareAndShare(isFriend)
        }
    }

    /**
     * Captures the poster with the refresh overlays hidden and shares it. The result is sent as a
     * JPEG file in the external cache, or as the raw bitmap when saving fails. Overlays come back
     * when the result arrives on the main thread.
     */
    private fun prepareAndShare(isFriend: Boolean) {
        setImageOverlayVisible(false)
        Observable.create<Any> { emitter ->
            val bitmap = CommonUtils.captureView(mBinding.scrollView.getChildAt(0))
            // Logged sizes are bytes divided by 1024; for example, 204800 bytes logs as 200KB.
            LogUtils.i("Bitmap: ${WeChatShare.bitmapToPngBytes(bitmap, false).size / 1024}KB")
            val imageFile = File(requireContext().externalCacheDir, "shareTempImage.jpg")
            // Every share overwrites the same cache file name at quality 95.
            if (ImageUtils.save(bitmap, imageFile, Bitmap.CompressFormat.JPEG, 95, true)) {
                LogUtils.i("Image file: ${imageFile.length() / 1024}KB")
                emitter.onNext(imageFile)
            } else {
                emitter.onNext(bitmap)
            }
            emitter.onComplete()
        }
                .compose(ApiClient.applyLoading())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    setImageOverlayVisible(true)
                    // Scene 0 is used for sending to a friend and 1 for the timeline.
                    val scene = if (isFriend) 0 else 1
                    if (it is File) {
                        WeChatShare.shareImageFile(requireContext(), scene, it.absolutePath)
                    } else if (it is Bitmap) {
                        WeChatShare.shareBitmap(requireContext(), scene, it)
                    }
                }
    }

    private fun shareViaSystem(isFriend: Boolean) {
        val recyclerView = multiImageView!!.findViewById<RecyclerView>(R.id.recyclerView)
        val imageList = (recyclerView.adapter as BaseQuickAdapter<String, *>).data
        // Below SDK 24, sharing to a friend collects each saved image's Uri and sends them all
        // together in onFinish, with the progress dialog shown from onStart until finish or error.
        // In every other case, the images are saved and handled by ShareSaveCallback.
        if (Build.VERSION.SDK_INT < 24 && isFriend) {
            shareHelper.shareImages(requireContext(), imageList, object : ImageSaver.SaveCallback {
                private val uris = ArrayList<Uri>()
                override fun onSaved(imageUrl: String, filePath: String, uri: Uri?, savedCount: Int) {
                    uris.add(uri!!)
                }

                override fun onError() {
                    ProgressManager.getInstance().dismiss()
                }

                override fun onFinish() {
                    ProgressManager.getInstance().dismiss()
                    WeChatShare.shareImages(requireContext(), uris)
                }

                override fun onStart() {
                    ProgressManager.getInstance().show()
                }
            })
        } else {
            shareHelper.saveAllImages(requireContext(), imageList, ShareSaveCallback(isFriend, this))
        }
    }

    /**
     * Internal so that code elsewhere in the module, outside this class, can open it. The title
     * depends on isFriend, and the confirm button dismisses the dialog and opens WeChat.
     */
    internal fun showShareDialog(isFriend: Boolean) {
        val title = if (isFriend) "发送给微信好友" else "去朋友圈转发"
        val dialog = MessageDialog(requireContext()).setTitleText(title)
        dialog.setMessage("""
                    文案已复制，可长按粘贴
                    图片已保存到相册
                    打开微信，从手机相册中选择图片发布
                    """.trimIndent())
        dialog.setConfirmButton("前往微信") { di: DialogInterface, which: Int ->
                    di.dismiss()
                    CommonUtils.launchWeChat(requireContext())
                }
                .setCancelButton(R.string.cancel, null)
                .apply {
                    // The multi-line message is aligned to the start edge instead of the dialog's
                    // default gravity.
                    messageView.gravity = Gravity.START
                }
                .show()
    }

    /**
     * Loads a picture at 500x500. Big images are center-cropped first and then given 8dp rounded
     * top corners (the bottom radii are 0), so the corners follow the cropped edges.
     */
    private fun loadImage(imageView: ImageView, url: String, isBig: Boolean) {
        val imageSize = 500
        val requestBuilder = Glide.with(imageView).load(url)
        if (isBig) {
            val roundRadius = DensityUtils.dp2px(8).toFloat()
            val roundTransform = GranularRoundedCorners(roundRadius, roundRadius, 0f, 0f)
            requestBuilder.transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), roundTransform)
        } else {
            requestBuilder.centerCrop()
        }
        requestBuilder.override(imageSize, imageSize).into(imageView)
    }

    /**
     * Thumbnails use a smaller 300x300 center crop with no rounding.
     */
    private fun loadSmallImage(imageView: ImageView, url: String) {
        val imageSize = 300
        val requestBuilder = Glide.with(imageView).load(url)
        requestBuilder.centerCrop().override(imageSize, imageSize).into(imageView)
    }

    /**
     * Hides or restores the refresh buttons around a capture. INVISIBLE keeps their layout space,
     * so the captured image matches the screen layout.
     */
    private fun setImageOverlayVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        // 大图片
        for (i in 0 until singleBinding.llBigImageContainer.childCount) {
            // Each child is an item from createImageItem, so child 1 is its refresh button.
            val child = singleBinding.llBigImageContainer.getChildAt(i)
            (child as ViewGroup).getChildAt(1).visibility = visibility
        }
        // 小图片
        if (singleBinding.btnSmallImage1Re.visibility != View.GONE) {
            singleBinding.btnSmallImage1Re.visibility = visibility
        }
        if (singleBinding.btnSmallImage2Re.visibility != View.GONE) {
            singleBinding.btnSmallImage2Re.visibility = visibility
        }
        if (singleBinding.btnSmallImage3Re.visibility != View.GONE) {
            singleBinding.btnSmallImage3Re.visibility = visibility
        }
    }

    /**
     * Switches the scroll view to the grid layout, building it and its three-column adapter on
     * first use only.
     */
    private fun showMultiImageContent() {
        val ctx = requireContext()
        if (multiImageView == null) {
            multiImageView = LayoutInflater.from(ctx).inflate(R.layout.view_commodity_share_material_b, mBinding.scrollView, false)
            multiImageView!!.findViewById<View>(R.id.btnChangeImage).apply {
                background = CommonUtils.createRoundedDrawable(CommonUtils.getColorById(R.color.page_background), DensityUtils.dp2px(15).toFloat())
                setOnClickListener(clickListener)
            }
            val recyclerView = multiImageView!!.findViewById<RecyclerView>(R.id.recyclerView)
                    .apply {
                        layoutManager = GridLayoutManager(ctx, 3)
                    }
            val adapter = ShareImageAdapter()
            recyclerView.adapter = adapter
            // Caps the list at nine pictures; subList gives a view of the first nine.
            val list =
                    if (mMaterial.pictures.size > 9) {
                        mMaterial.pictures.subList(0, 9)
                    } else {
                        mMaterial.pictures
                    }
            adapter.setNewInstance(list)
        }
        if (mBinding.scrollView.indexOfChild(singleBinding.root) != -1) {
            mBinding.scrollView.removeAllViews()
        }
        if (mBinding.scrollView.indexOfChild(multiImageView) == -1) {
            (multiImageView!!.parent as? ViewGroup)?.removeView(multiImageView)
            mBinding.scrollView.addView(multiImageView)
            mBinding.tvScrollTip.visibility = View.GONE
        }
        // Runs after layout, once the grid width is known, and sets the grid's height equal to its
        // width so that the area is square.
        multiImageView!!.post {
            val recyclerView = multiImageView!!.findViewById<RecyclerView>(R.id.recyclerView)
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = recyclerView.width
            recyclerView.layoutParams = layoutParams
        }
    }

    /**
     * Applies a replacement list. In grid mode it replaces all adapter data. Otherwise only the
     * first URL is used, loaded into selectedImage, and the matching tag is updated so the next
     * click sends the new URL.
     */
    fun updateImages(list: MutableList<String>) {
        if (mBinding.tabLayout.currentTab == 3) {
            // 替换多图页面的图片
            val recyclerView = multiImageView!!.findViewById<RecyclerView>(R.id.recyclerView)
            (recyclerView.adapter as BaseQuickAdapter<String, *>).setNewInstance(list)
        } else {
            // 替换常规页面的图片
            val newPicUrl = list[0]
            val parent = if (selectedImage != null) selectedImage!!.parent else null
            if (parent is FrameLayout) {
                // 大图
                val isBigImage = selectedImage?.tag ?: 0 == 1
                loadImage(selectedImage!!, newPicUrl, isBigImage)
                (parent as FrameLayout).tag = newPicUrl
            } else {
                // 小图
                loadSmallImage(selectedImage!!, newPicUrl)
                selectedImage!!.tag = newPicUrl
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentShareMaterialBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scroll, button and tip setup needs only the binding, so it runs before any data
        // arrives.
        mBinding.scrollView.setOnScrollChangeListener(onScrollChangeListener)
        mBinding.btnWX.setOnClickListener(clickListener)
        mBinding.btnWXCircle.setOnClickListener(clickListener)
        (mBinding.tvScrollTip.background as GradientDrawable).apply {
            // The tip background fades from semi-transparent black to transparent.
            colors = intArrayOf(0x85000000.toInt(), Color.TRANSPARENT)
        }
        // loadExtra runs 200 ms later on the view's message queue, and the request starts only
        // then.
        view.postDelayed({
            loadExtra()
        }, 200)
    }

    /**
     * Must be called before the delayed loadExtra and any tab rendering, because mMaterial is
     * lateinit.
     */
    fun setMaterial(material: CommodityMaterial) {
        this.mMaterial = material
    }

    fun setOnChangeImageButtonClickListener(listener: ImageSelectListener) {
        changeImageListener = listener
    }

    /**
     * filePath carries the current image URLs; maxSelection is 9 in grid mode and 1 for a single
     * picture.
     */
    interface ImageSelectListener {
        fun onImagesSelected(filePath: MutableList<String>, maxSelection: Int)
    }

    companion object {
        /** 按素材链接生成二维码 */
        @JvmStatic
        fun withQrCode(extra: CommodityMaterialExtra) {
            // Builds the same 300px QR code from the material URL as the map step in loadExtra,
            // writing it into the given object.
            extra.qrCode = QrCodeHelper.createQrCode(extra.url, 300)
        }
    }
}
