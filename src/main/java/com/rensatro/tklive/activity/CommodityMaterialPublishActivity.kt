/*
 * Lets the user write a material post, attach images and, for type value 1, link one commodity,
 * then publish or edit it on the server. onCreate wires the views, and three request codes come
 * back through onActivityResult: 1000 for the commodity chooser, 1001 for the image picker and
 * 1002 for the cropper. Confirm validates the input and shows a loading dialog. It then uploads
 * local images one at a time through uploadImage, swaps the returned URLs into the list and posts
 * everything in submitContent. binding, wid, unid and type are set in initBinding, which must run
 * before onCreate and applyConfig read them.
 */
package com.rensatro.tklive.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager

import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.adapter.MaterialPublishImageAdapter
import com.rensatro.tklive.common.GlideMatisseImageLoader
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityCommodityMaterialPublishBinding
import com.rensatro.tklive.dialog.LoadingDialog
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.util.CachePathHelper
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.FileProviderHelper
import com.rensatro.tklive.model.Commodity
import com.rensatro.tklive.model.CommodityMaterial
import com.rensatro.tklive.model.CommonResult
import com.rensatro.tklive.model.MPair
import com.rensatro.tklive.model.UploadFile
import com.rensatro.tklive.model.UserMaterial
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.matisse.Matisse
import com.matisse.MimeTypeManager
import com.sdyjjj.yjys.BuildConfig
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.http.ApiClient

import io.reactivex.disposables.Disposable

import org.json.JSONArray

import java.io.File

class CommodityMaterialPublishActivity : BaseActivity() {
    private lateinit var binding: ActivityCommodityMaterialPublishBinding
    /**
     * Replaced from the intent in initBinding, then forwarded both to the commodity chooser and to
     * the submit request.
     */
    private var wid: String = "0"
    private var unid: String = "0"
    /**
     * When its value is 1, the screen allows one cropped image and requires a linked commodity;
     * other values allow up to nine images and hide the commodity row.
     */
    private lateinit var type: UserMaterial.Label

    /**
     * Created on first use, which is the first submit.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, false)
    }
    private lateinit var adapter: MaterialPublishImageAdapter
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            // Passes the current commodity so the chooser can show it, and expects the pick back
            // under request 1000.
            if (v == binding.viewCommodity) {
                val args=Bundle().apply {
                    putString("wid",wid)
                    putString("unid",unid)
                    putSerializable("commodity",commodity)
                }
                ActivityUtils.startActivityForResult(args, this@CommodityMaterialPublishActivity, MaterialCommodityListActivity::class.java, 1000)
            } else if (v == binding.btnCancel) {
                finish()
            } else if (v == binding.btnConfirm) {
                checkAndSubmit()
            }
        }
    }
    /**
     * Only the add cell opens the picker, and its limit depends on the mode. For type 1 it is 1;
     * otherwise it is 9 minus the images already present, so four images leave room for five.
     */
    private val itemClickListener = OnItemClickListener {
            adapter, _, position ->

        val entity = adapter.getItem(position) as String
        if ((adapter as MaterialPublishImageAdapter).isAddItem(entity)) {
            val maxCount = if (type.value == 1) {
                1
            } else {
                9 - adapter.imageCount
            }
            Matisse.from(this@CommodityMaterialPublishActivity)
                .choose(MimeTypeManager.ofImage())
                .apply {
                    theme(R.style.CustomMatisseStyle)
                    maxSelectable(maxCount)
                    imageEngine(GlideMatisseImageLoader())
                    showSingleMediaType(false)
                    forResult(1001)
                }
        }
    }
    private var commodity:Commodity?=null
    private val itemChildClickListener = OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivDel) {
                adapter.removeAt(position)
            }
    }
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Newlines are left out of the count, so "ab\ncd" shows 4/200; the counter does not cap
        // the input.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var realTxt = s
            if (!TextUtils.isEmpty(s)) {
                realTxt = s.toString().replace("\n", "")
            }
            binding.tvContentCount.text = "${realTxt.length}/200"

        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and stops. The key listener is set
     * before the dialog shows, so the back key asks whether to cancel instead of closing the
     * dialog.
     */
    private fun checkAndSubmit() {
        val content = binding.etContent.text
        if (content.isNullOrBlank()) {
            ToastUtils.showShort("请输入内容")
            return
        }
        if (type.value==1&&commodity==null){
            ToastUtils.showShort("请选择关联商品")
            return
        }
        if (adapter.imageUris.isEmpty()) {
            ToastUtils.showShort("请添加图片")
            return
        }
        loadingDialog.setOnKeyListener(keyListener)
        loadingDialog.setMessage("提交数据中")
        loadingDialog.show()
        uploadImages()
    }

    private fun submitContent(uriList: List<String>) {
        val params = HashMap<String, String>()
        // An "id" extra marks edit mode; sending it with the request updates that material.
        if (intent.hasExtra("id")){
            params["id"]=intent.getStringExtra("id")!!//如果是修改模式
        }
        params["wid"]=wid
        params["unid"]=unid
        params["content"]=binding.etContent.text.toString()
        params["type"]=type.value.toString()
        // goods_id is sent only when a commodity has been chosen.
        commodity?.let {
            params["goods_id"]=it.id
        }

        val picUrls = buildPicturesJson(uriList)
        params["pictures"]=picUrls
        val service = ApiClient.getInstance().createService(Api::class.java)

        service.postMaterial(params)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object :ApiResultCallback<CommonResult>(){

                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    // Kept so the back-key cancel in keyListener can stop this request.
                    submitDisposable = disposable
                }

                override fun onResult(
                    success: Boolean,
                    result: CommonResult?,
                    exception: Exception?,
                ) {
                    super.onResult(success, result, exception)
                    if (success) {
                        // info is parsed as the saved material and broadcast together with the
                        // type value, so other screens can update before this one finishes.
                        val data = GsonUtils.fromJson(result!!.info,CommodityMaterial::class.java)
                        EventBus.sender(EventCodes.MATERIAL_PUBLISHED).apply {
                            setValues(data, type.value)
                            post()
                        }
                        finish()
                    }else{
                        ToastUtils.showShort("提交数据失败")
                    }
                    // Runs on both outcomes, so the loading dialog never stays up after a reply.
                    loadingDialog.dismiss()
                }
            })


    }



    /**
     * Intercepts back only while loading is showing. Returning true keeps the loading dialog open
     * until the user answers. "Yes" disposes whichever upload or submit is in flight and hides the
     * loading dialog; "No" lets the requests continue.
     */
    private val keyListener = DialogInterface.OnKeyListener { dialog, keyCode, event ->

        if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing) {
            val messageDialog = MessageDialog(this)
            messageDialog.setMessage("是否要取消提交数据")
            messageDialog
                .setConfirmButton("是", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    uploadDisposable?.dispose()
                    submitDisposable?.dispose()
                    loadingDialog.dismiss()
                })
                .setCancelButton("否", null)
                .show()
            return@OnKeyListener true
        }
        return@OnKeyListener false
    }


    /**
     * Serializes the URLs as one JSON array string, such as ["u1","u2"], for the pictures
     * parameter.
     */
    private fun buildPicturesJson(uriList: List<String>) :String{
        return JSONArray(uriList).toString()
    }


    /**
     * Set just before cropping starts and read again when request 1002 returns.
     */
    private var cropPicUri: Uri? = null


    /**
     * Each crop gets its own timestamped file in the cache directory, exposed through the
     * application's file provider authority. submitWithUploadedUrls deletes that directory.
     */
    private fun createCropUri(): Uri {
        return FileProviderHelper.getUriForFile(
            this, CachePathHelper.getCachePath()
                    + File.separator + "croppedPic_" + System.currentTimeMillis() + ".jpg", BuildConfig.APPLICATION_ID + ".file.provider"
        )
    }

    override fun getContentView(): LinearLayout {
        return binding.root
    }
    /**
     * Each pair holds an image's position in the adapter list and its local path; after upload,
     * the path is replaced by the server URL.
     */
    private val uploadList:ArrayList<MPair<Int,String>> by lazy { arrayListOf() }

    private fun startCrop(uri: Uri) {
        // HUAWEI devices get a 9998:9999 ratio and all others get 1:1; output is limited to 800 by
        // 800.
        val ratio =
            if (Build.MANUFACTURER.contains("HUAWEI")) Pair.create(9998, 9999) else Pair.create(1, 1)
        val maxSize = Pair.create(800, 800)
        CommonUtils.startCropActivity(
            this,
            uri,
            cropPicUri!!,
            ratio,
            maxSize,
            1002,
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only checks that data is present, not the result code, then replaces the chosen
            // commodity.
            1000 -> {
                if (data!=null){
                    commodity =data.getSerializableExtra("commodity") as Commodity
                    binding.tvCommodityName.text=commodity!!.name
                }
            }
            1001 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val list = Matisse.obtainResult(data)
                    list?.let {
                        // In single-image mode only the first picked URI is cropped; the cropped
                        // file arrives later under 1002.
                        if (type.value == 1) {
                            cropPicUri = createCropUri()
                            startCrop(it[0])
                        } else {
                            val picList = ArrayList<String>()
                            it.forEach { uri ->
                                val path = com.matisse.utils.PathUtils.getPath(this, uri) ?: ""
                                picList.add(path)
                            }
                            adapter.addData(picList)
                        }
                    }

                }
            }

            1002 -> {//裁剪返回
                if (resultCode == RESULT_OK) {
                    // Adds the cropped file held by cropPicUri, not the picker's original.
                    val path = FileProviderHelper.getPath(this, cropPicUri, BuildConfig.APPLICATION_ID + ".file.provider")
                    adapter.addData(listOf(path))
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewCommodity.setOnClickListener(clickListener)
        binding.btnCancel.setOnClickListener(clickListener)
        binding.btnConfirm.setOnClickListener(clickListener)
        binding.etContent.addTextChangedListener(textWatcher)
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter=MaterialPublishImageAdapter()
        binding.recyclerView.adapter=adapter
        adapter.setOnItemClickListener(itemClickListener)
        adapter.setOnItemChildClickListener(itemChildClickListener)
        // Type 1 requires a commodity extra, since the cast and the !! fail without one.
        if (type.value==1){
            commodity =intent.getSerializableExtra("commodity") as Commodity
            binding.tvCommodityName.text=commodity!!.name
        }else{
            binding.viewCommodity.visibility= View.GONE
        }
        // Prefilled images may already be http URLs, which uploadImages then leaves as they are.
        if (intent.hasExtra("id")){
            //如果是修改模式，填充数据
            val content = intent.getStringExtra("content")?:""
            binding.etContent.setText(content)
            val img_list = intent.getStringArrayListExtra("imgList")?: emptyList()
            adapter.addData(img_list)
        }
    }

    /**
     * The !! calls make the activity fail at start if wid, unid or selType is missing.
     */
    override fun initBinding() {
        binding = ActivityCommodityMaterialPublishBinding.inflate(layoutInflater)
        wid=intent.getStringExtra("wid")!!
        unid=intent.getStringExtra("unid")!!
        type = intent.getParcelableExtra<UserMaterial.Label>("selType")!!
    }
    /**
     * Both handles are cleared only by being replaced; keyListener disposes whichever is set.
     */
    private var uploadDisposable: Disposable? =null
    private var submitDisposable:Disposable?=null
    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.immersionEnabled=true
        config.fitsSystemWindows=true
        // The title uses the edit prefix when an id is passed and the publish prefix otherwise,
        // followed by the type's label.
        config.title=if (intent.hasExtra("id")) "修改${type.label}" else "发布${type.label}"
    }

    private fun uploadImages() {

        uploadList.clear()
        val urlList=adapter.imageUris
        urlList.forEachIndexed { index, s ->
            if (!s.startsWith("http")){
                uploadList.add(MPair(index,s))
            }
        }

        if (uploadList.isEmpty()) {
            submitContent(urlList)
        } else {
            val first = uploadList[0]
            uploadImage(first)
        }
    }

    //逐个上传本地图片，全部上传完成后再提交
    private fun uploadImage(uploadEntity: MPair<Int, String>) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.uploadFile(File(uploadEntity.second))
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<UploadFile>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    uploadDisposable=disposable
                }
                // Stores the URL in place. The next entry is the one after this entry's position,
                // and submission starts once none are left.
                override fun onSuccess(result: UploadFile) {
                    uploadEntity.second  =result.imgUrl
                    val index = uploadList.indexOf(uploadEntity) + 1
                    val next = uploadList.getOrNull(index)
                    if (next==null) {
                        submitWithUploadedUrls()
                    }else {
                        uploadImage(next)
                    }
                }
                // A failure ends the chain without retrying; the next confirm clears uploadList
                // and uploads every local image again.
                override fun onFailure(e: Exception) {
                    super.onFailure(e)
                    ToastUtils.showShort("提交数据失败")
                    loadingDialog.dismiss()
                }
            })
    }

    private fun submitWithUploadedUrls() {
        FileUtils.delete(CachePathHelper.getCachePath())
        val urlList = ArrayList(adapter.imageUris)
        uploadList.forEach {
            urlList[it.first]=it.second
        }
        submitContent(urlList)
    }
}
