/*
 * Collects a live room's settings, validates them and posts them as one string map in a postLive
 * request. onCreate fills the form either from the passed LiveRoom or from the saved merchant, and
 * then loadTypes fetches that merchant's viewing-mode options. updatePayMode redraws the
 * mode-dependent fields whenever payType or the options change. A cover goes through Matisse
 * picking, onActivityResult and uploadCover, which stores the returned URL in coverH or coverV.
 * Picking a different merchant in SelectMerchantActivity reloads the options. On success, enter
 * mode opens LivePusherActivity with the updated room; otherwise the page simply finishes.
 */
package com.rensatro.tklive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient
import com.matisse.Matisse
import com.matisse.MimeTypeManager
import com.matisse.utils.PathUtils
import com.rensatro.tklive.activity.pusher.LivePusherActivity
import com.rensatro.tklive.common.GlideMatisseImageLoader
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityCreateLiveRoomBinding
import com.rensatro.tklive.dialog.BottomActionSheet
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.Label
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.model.LiveTypes
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.model.UploadFile
import com.rensatro.tklive.util.PrefsHelper
import com.sdyjjj.yjys.R
import java.io.File

/**
 * 创建直播间（enter 为 false），或进入直播间前确认直播间的设置（enter 为 true，之后进入推流页）：
 * 标题、简介、横竖版封面、商户、观看方式（免费、付费及价格和分润、加密及密码）
 */
class CreateLiveRoomActivity : BaseActivity() {
    private lateinit var binding: ActivityCreateLiveRoomBinding
    /**
     * Set from KEY_ENTER in onCreate. It decides the button text and whether a successful save
     * opens the pusher page.
     */
    private var enter = false
    /**
     * Non-null when an existing room was passed in. Its id and group_id are then added to the
     * request as live_id and group_id.
     */
    private var room: LiveRoom? = null
    /**
     * Merchant id sent as wid. It starts from the room or from the saved merchant_id pref and
     * changes only when the user picks a different merchant.
     */
    private var wid = ""
    /**
     * Starts as free or as the room's pay_type, and is later set from whichever option is tapped.
     * A value matching neither paid nor password is treated like free by updatePayMode.
     */
    private var payType = LiveRoom.Type_Free
    /**
     * Options returned by initLiveCreate. The list is empty until that request succeeds, and while
     * it is empty the type picker does nothing.
     */
    private var typeOptions: List<Label> = emptyList()
    /**
     * Uploaded cover URLs, empty until set. submit requires the vertical one; the horizontal one
     * may stay empty.
     */
    private var coverH = ""
    private var coverV = ""
    // 正在选的是否横版封面
    private var pickingHorizontal = false

    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.coverHorizontal -> pickCover(true)
                binding.coverVertical -> pickCover(false)
                binding.selectMerchantLayout -> {
                    // The current wid is passed along, and the chosen Merchant comes back in
                    // onActivityResult under REQUEST_MERCHANT.
                    val args = Bundle().apply { putString("wid", wid) }
                    ActivityUtils.startActivityForResult(
                        args, this@CreateLiveRoomActivity, SelectMerchantActivity::class.java, REQUEST_MERCHANT
                    )
                }
                binding.typeLayout -> showTypeOptions()
                binding.createLiveText -> submit()
            }
        }
    }

    override fun initBinding() {
        binding = ActivityCreateLiveRoomBinding.inflate(layoutInflater)
    }

    override fun getContentView(): LinearLayout = binding.root

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        // Reads the extra directly rather than the enter field, so the title does not depend on
        // whether onCreate has assigned that field yet.
        config.title = if (intent.getBooleanExtra(KEY_ENTER, false)) "直播设置" else "创建直播"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enter = intent.getBooleanExtra(KEY_ENTER, false)
        room = intent.getParcelableExtra(KEY_ROOM)

        binding.coverHorizontal.setRatio("16:9")
        binding.coverVertical.setRatio("3:4")
        binding.createLiveText.text = if (enter) "进入直播间" else "创建直播"
        binding.coverHorizontal.setOnClickListener(clickListener)
        binding.coverVertical.setOnClickListener(clickListener)
        binding.selectMerchantLayout.setOnClickListener(clickListener)
        binding.typeLayout.setOnClickListener(clickListener)
        binding.createLiveText.setOnClickListener(clickListener)
        // The switch only shows or hides the benefit field. submit ignores that field's text
        // whenever the switch is off.
        binding.switchSplitProfit.setOnCheckedChangeListener { _, checked ->
            binding.editProfitLayout.visibility = if (checked) View.VISIBLE else View.GONE
        }

        val r = room
        if (r != null) {
            wid = r.wid
            binding.etTitle.setText(r.title)
            binding.etIntro.setText(r.content)
            binding.selectedMerchantText.text = r.merchant_name
            coverH = r.horizontal_icon ?: ""
            coverV = r.pic_path ?: ""
            payType = r.pay_type
            // A price of 0 or less leaves the field empty, so submit will ask for a price again.
            if (payType == LiveRoom.Type_Payment && r.price > 0) binding.etType.setText(r.price.toString())
            if (payType == LiveRoom.Type_Password) binding.etType.setText(r.code)
            // benefit arrives as text, and anything that does not parse counts as 0. For example,
            // "5" turns the switch on and fills the field, while null or "abc" leaves the switch
            // off.
            val benefit = r.benefit?.toFloatOrNull() ?: 0f
            binding.switchSplitProfit.isChecked = benefit > 0
            if (benefit > 0) binding.etSplitProfit.setText(r.benefit)
        } else {
            // With no room, the merchant saved in preferences is the default. Both prefs fall back
            // to empty strings.
            wid = PrefsHelper.getPref("merchant_id", "")
            binding.selectedMerchantText.text = PrefsHelper.getPref("merchant_name", "")
        }
        // Applied after the switch state is restored, because the listener above fires only if
        // isChecked actually changed.
        binding.editProfitLayout.visibility = if (binding.switchSplitProfit.isChecked) View.VISIBLE else View.GONE
        showCover(binding.coverHorizontal, coverH)
        showCover(binding.coverVertical, coverV)
        // Runs before loadTypes returns, so the fields match the restored payType at once using
        // the built-in labels. It runs again when the options arrive.
        updatePayMode()
        loadTypes()
    }

    // 观看方式的选项
    private fun loadTypes() {
        // Sends an empty room id when creating. Only onSuccess is overridden, so on failure
        // typeOptions keeps its previous value.
        ApiClient.getInstance().createService(Api::class.java)
            .initLiveCreate(wid, room?.id ?: "")
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<LiveTypes>() {
                override fun onSuccess(result: LiveTypes) {
                    typeOptions = result.types
                    updatePayMode()
                }
            })
    }

    private fun showTypeOptions() {
        // No sheet is shown before the options have loaded.
        if (typeOptions.isEmpty()) return
        BottomActionSheet.Builder()
            .setItems(*typeOptions.map { it.label }.toTypedArray())
            .setOnItemClickListener { sheet, position ->
                if (position in typeOptions.indices) {
                    payType = typeOptions[position].value
                    updatePayMode()
                }
                sheet.dismiss()
            }
            .build()
            .showSheet(supportFragmentManager)
    }

    private fun updatePayMode() {
        val b = binding
        // A server label wins when an option with the same value exists. Otherwise a built-in
        // label is chosen from payType; for example, the password type with no options loaded
        // shows the built-in password label.
        b.typeText.text = typeOptions.firstOrNull { it.value == payType }?.label
            ?: when (payType) {
                LiveRoom.Type_Payment -> "付费观看"
                LiveRoom.Type_Password -> "加密观看"
                else -> "免费观看"
            }
        when (payType) {
            LiveRoom.Type_Payment -> {
                b.typeTitleText.visibility = View.VISIBLE
                b.etType.visibility = View.VISIBLE
                b.splitProfitLayout.visibility = View.VISIBLE
                // When switching back to paid mode, the benefit field again follows the switch,
                // because the other branches hide it.
                b.editProfitLayout.visibility = if (b.switchSplitProfit.isChecked) View.VISIBLE else View.GONE
                b.typeTitleText.text = "设置价格"
                b.etType.hint = "设置价格"
                // Limits input to a decimal number, but the text is still sent to the server as
                // the price without being parsed.
                b.etType.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            LiveRoom.Type_Password -> {
                b.typeTitleText.visibility = View.VISIBLE
                b.etType.visibility = View.VISIBLE
                b.splitProfitLayout.visibility = View.GONE
                b.editProfitLayout.visibility = View.GONE
                b.typeTitleText.text = "设置密码"
                b.etType.hint = "设置密码"
                b.etType.inputType = InputType.TYPE_CLASS_TEXT
            }
            else -> {
                b.typeTitleText.visibility = View.GONE
                b.etType.visibility = View.GONE
                b.splitProfitLayout.visibility = View.GONE
                b.editProfitLayout.visibility = View.GONE
            }
        }
    }

    private fun pickCover(horizontal: Boolean) {
        // Kept in a field because the picker's result arrives later in onActivityResult, which
        // otherwise could not tell which cover was being chosen.
        pickingHorizontal = horizontal
        // Allows a single image only, and the result returns under REQUEST_COVER.
        Matisse.from(this)
            .choose(MimeTypeManager.ofImage())
            .apply {
                theme(R.style.CustomMatisseStyle)
                maxSelectable(1)
                imageEngine(GlideMatisseImageLoader())
                showSingleMediaType(true)
                forResult(REQUEST_COVER)
            }
    }

    private fun showCover(view: ImageView, url: String) {
        Glide.with(this).load(url).placeholder(R.drawable.default_image).centerCrop().into(view)
    }

    // 封面上传后记下地址
    private fun uploadCover(path: String, horizontal: Boolean) {
        ApiClient.getInstance().createService(Api::class.java)
            .uploadFile(File(path))
            .compose(ApiClient.applySchedulers())
            .compose(ApiClient.applyLoading())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<UploadFile>() {
                override fun onSuccess(result: UploadFile) {
                    // horizontal is captured when the upload starts, so picking the other cover
                    // meanwhile does not change where this URL is stored.
                    if (horizontal) {
                        coverH = result.imgUrl
                        showCover(binding.coverHorizontal, coverH)
                    } else {
                        coverV = result.imgUrl
                        showCover(binding.coverVertical, coverV)
                    }
                }
            })
    }

    private fun submit() {
        val title = binding.etTitle.text.toString().trim()
        val typeValue = binding.etType.text.toString().trim()
        var benefit = binding.etSplitProfit.text.toString().trim()
        if (title.isEmpty()) {
            ToastUtils.showShort("请设置标题")
            return
        }
        if (coverV.isEmpty()) {
            ToastUtils.showShort("请上传封面")
            return
        }
        if (payType == LiveRoom.Type_Payment && typeValue.isEmpty()) {
            ToastUtils.showShort("请设置价格")
            return
        }
        if (payType == LiveRoom.Type_Password && typeValue.isEmpty()) {
            ToastUtils.showShort("请设置密码")
            return
        }
        // Profit sharing that is off, or on with an empty field, both send benefit as "0".
        if (!binding.switchSplitProfit.isChecked || benefit.isEmpty()) benefit = "0"

        val params = HashMap<String, String>()
        // Only an existing room adds live_id and group_id. A new room omits both keys.
        room?.let {
            params["live_id"] = it.id
            params["group_id"] = it.group_id
        }
        params["wid"] = wid
        params["title"] = title
        params["content"] = binding.etIntro.text.toString().trim()
        params["pic_path"] = coverV
        params["horizontal_icon"] = coverH
        params["pay_type"] = payType.toString()
        // Price and benefit are sent only in paid mode, and code only in password mode. This way
        // leftover etType text from another mode is not sent under the wrong key.
        if (payType == LiveRoom.Type_Payment) {
            params["price"] = typeValue
            params["benefit"] = benefit
        } else if (payType == LiveRoom.Type_Password) {
            params["code"] = typeValue
        }

        ApiClient.getInstance().createService(Api::class.java)
            .postLive(params)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<BaseResult>() {
                override fun onSuccess(result: BaseResult) {
                    val r = room
                    // Only the title, the vertical cover and wid are copied back into the room
                    // handed to the pusher page. Other edits, such as the pay type, are posted to
                    // the server but not applied to this object.
                    if (enter && r != null) {
                        r.title = title
                        r.pic_path = coverV
                        r.wid = wid
                        val bundle = Bundle()
                        bundle.putParcelable("LiveInfo", r)
                        ActivityUtils.startActivity(
                            bundle, this@CreateLiveRoomActivity, LivePusherActivity::class.java
                        )
                    } else {
                        ToastUtils.showShort("创建成功")
                    }
                    // Finishes in both branches, so going back from the pusher page does not
                    // return to this form.
                    finish()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_MERCHANT -> {
                val merchant = data.getSerializableExtra("data") as? Merchant ?: return
                // Picking the same merchant again does nothing. A different merchant replaces wid
                // and reloads the viewing-mode options for it.
                if (!TextUtils.equals(wid, merchant.wid)) {
                    wid = merchant.wid
                    binding.selectedMerchantText.text = merchant.name
                    loadTypes()
                }
            }
            REQUEST_COVER -> {
                val uri = Matisse.obtainResult(data)?.firstOrNull() ?: return
                // A uri with no file path that can be resolved is dropped without a message.
                val path = PathUtils.getPath(this, uri) ?: return
                uploadCover(path, pickingHorizontal)
            }
        }
    }

    /** 打开本页：enter 为 true 时确认 room 的设置后进入推流页，为 false 时创建直播间 */
    class Launcher internal constructor() {
        /**
         * A null room means create mode. CertificationActivity calls this with enter true and a
         * room.
         */
        fun start(activity: Activity, enter: Boolean, room: LiveRoom?) {
            val intent = Intent(activity, CreateLiveRoomActivity::class.java)
            intent.putExtra(KEY_ENTER, enter)
            intent.putExtra(KEY_ROOM, room)
            activity.startActivity(intent)
        }
    }

    companion object {
        const val KEY_ENTER = "enter"
        /**
         * Its value, "LiveInfo", is the same extra name that CertificationActivity reads and that
         * submit uses when opening LivePusherActivity.
         */
        const val KEY_ROOM = "LiveInfo"
        /**
         * These request codes tell the merchant picker's result apart from the image picker's
         * result in onActivityResult.
         */
        private const val REQUEST_MERCHANT = 2001
        private const val REQUEST_COVER = 2002

        @JvmField
        val launcher = Launcher()
    }
}
