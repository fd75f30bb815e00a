/*
 * Turns a pasted link into a saved video: a tap on the execute button calls requestMaterial, which
 * asks the API for material behind the link. On success it starts download and copies the material
 * title to the clipboard. The download callbacks save the file through MediaSaver and report
 * progress and outcome in resultDialog. The shared handler carries those dialog updates, and its
 * message 0 closes the dialog two seconds after each outcome. onDestroy cancels the download and
 * removes pending message 0.
 */
package com.rensatro.tklive.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityCaptureVideoBinding
import com.rensatro.tklive.dialog.ResultDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.DataResult
import com.rensatro.tklive.model.VideoMaterial
import com.rensatro.tklive.util.MediaSaver
import com.rensatro.tklive.util.CommonUtils.createRoundedDrawable
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sdyjjj.yjys.R
import com.landalin.xlib.download.DownloadCallback
import com.landalin.xlib.download.Downloader
import com.landalin.xlib.download.FileInfo
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient
import io.reactivex.disposables.Disposable
import okhttp3.Call
import okhttp3.Response
import java.io.File
import java.io.IOException

class CaptureVideoActivity : BaseActivity() {

    /**
     * Lateinit, so initBinding must run before getContentView or the onCreate body reads it, or
     * access throws.
     */
    private lateinit var mBinding: ActivityCaptureVideoBinding
    private var disposable: Disposable? = null
    /**
     * Handle of the current download, kept so a new download or onDestroy can cancel it.
     */
    private var call: Call? = null
    private val loadingDialog by lazy { LoadingDialog(this) }
    private val resultDialog by lazy { ResultDialog(this) }

    /**
     * Only btnExecute is handled, and an empty link stops with a toast before any request is made.
     */
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            with(mBinding) {
                if (v == btnExecute) {
                    if (TextUtils.isEmpty(etLink.text)) {
                        ToastUtils.showShort("请先填写链接")
                        return
                    }
                    requestMaterial()
                }
            }

        }
    }
    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Message
     * what 0 means close resultDialog, and every other message is consumed and ignored.
     */
    private val handler = Handler {
        if (it.what == 0) {
            resultDialog.dismiss()
        }
        return@Handler true
    }

    /**
     * Cancels any earlier download first, so call always refers to the newest one. The file goes
     * into the external cache directory.
     */
    private fun download(url: String) {
        call?.cancel()
        var progressInfo = ""
        // Reads progressInfo only when it runs, so if several progress posts queue up, each shows
        // the latest text rather than the value at posting time.
        val runnable = Runnable {
            resultDialog.setSubResultText(progressInfo)
        }
        call = Downloader.download(url, externalCacheDir!!.absolutePath,
            object : DownloadCallback<FileInfo>() {
                override fun onSuccess(call: Call, response: Response, result: FileInfo) {
                    Log.d("CaptureVideo", "onSuccess")
                    val file = File(result.path)
                    if (file.exists()) {
                        // Saving happens only if the reported path exists. The success dialog
                        // below is still shown either way.
                        MediaSaver.companion.saveVideo(this@CaptureVideoActivity, file, url)
                    }
                    // Dialog work is posted to the handler rather than done in the callback, so it
                    // runs on the handler's thread.
                    handler.post {
                        with(resultDialog) {
                            showResult(true, "视频已保存至相册", false)
                            show()
                            ToastUtils.showShort("素材文案已复制到粘贴版")
                        }
                    }
                    handler.sendEmptyMessageDelayed(0, 2000)
                }

                override fun onProgress(
                    currentLength: Long,
                    totalLength: Long,
                    done: Boolean
                ) {
                    super.onProgress(currentLength, totalLength, done)
                    // Bytes to megabytes with one decimal, e.g. 5242880 of 10485760 bytes gives
                    // 5.0/10.0 after the prefix text.
                    val currentLengthF = currentLength / 1024F / 1024F
                    val currentLengthStr = String.format("%.1f", currentLengthF)
                    val totalLengthF = totalLength / 1024F / 1024F
                    val totalLengthStr = String.format("%.1f", totalLengthF)
                    Log.i("CaptureVideo", "onProgress, $currentLengthStr / $totalLengthStr,   $done")
                    val process =
                        "正在下载" + String.format("%.1f", currentLengthF) + "/" + String.format(
                            "%.1f",
                            totalLengthF
                        ) + "M"
                    progressInfo = process
                    handler.post(runnable)
                }

                // Shows the failure result, then closes it after 2000 ms like the success path
                // does.
                override fun onFailure(call: Call, e: IOException) {
                    super.onFailure(call, e)
                    Log.e("CaptureVideo", "onFailure,  " + e.message)
                    handler.post {
                        resultDialog.showResult(false, "下载失败，请重试", false)
                    }
                    handler.sendEmptyMessageDelayed(0, 2000)
                }
            })
    }

    /**
     * The bindToLifecycle step ties the request to the activity's lifecycle, so callbacks are not
     * meant to arrive after it ends.
     */
    private fun requestMaterial() {
        loadingDialog.show()
        val url = mBinding.etLink.text.toString()
        ApiClient.getInstance().createService(Api::class.java).getOctopusMaterials(url)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<DataResult<VideoMaterial>>() {
                // The loading dialog is dismissed in both outcomes, because it cannot be cancelled
                // by the user.
                override fun onFailure(e: Exception) {
                    loadingDialog.dismiss()
                    with(resultDialog) {
                        showResult(false, "采集失败，请重试", true)
                        show()
                    }
                    handler.sendEmptyMessageDelayed(0, 2000)
                }

                // The success dialog stays open here with no delayed close, and the download
                // callbacks later replace its text and schedule the close.
                override fun onSuccess(result: DataResult<VideoMaterial>) {
                    loadingDialog.dismiss()
                    with(resultDialog) {
                        showResult(true, "采集成功", true)
                        show()
                    }
                    download(result.data.url)
                    val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies only the material title as plain text. The video URL goes to download
                    // instead.
                    val clipData = ClipData.newPlainText("Label", result.data.title)
                    manager.primaryClip = clipData
                }
            })
    }

    override fun getContentView(): ConstraintLayout {
        return mBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets up a rounded grey input background with an 8 dp radius, wires the button, and loads
        // two example images.
        with(mBinding) {
            etLink.background = createRoundedDrawable(
                Color.parseColor("#EDEDED"),
                DensityUtils.dp2px(8).toFloat()
            )
            btnExecute.setOnClickListener(clickListener)
            Glide.with(this@CaptureVideoActivity).load(R.mipmap.img_vm_example1).into(ivFirst)
            Glide.with(this@CaptureVideoActivity).load(R.mipmap.img_vm_example2).into(ivSecond)
        }

    }

    /**
     * Cancelling the call and clearing message 0 keeps late download updates and the delayed
     * dismiss from touching dialogs of a destroyed activity.
     */
    override fun onDestroy() {
        disposable?.dispose()
        call?.cancel()
        if (handler.hasMessages(0)) {
            handler.removeMessages(0)
        }
        super.onDestroy()
    }

    override fun initBinding() {
        mBinding = ActivityCaptureVideoBinding.inflate(layoutInflater)
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.titleBarColor = Color.TRANSPARENT
        config.title = "采集视频素材"
        config.showBackButton = true
        config.showTitleBar = true
    }

    /**
     * A plain white text dialog shown while the API request runs. Because it is not cancelable,
     * only requestMaterial's callbacks close it.
     */
    private class LoadingDialog(context: Context) :
        Dialog(context, R.style.DialogStyle) {

        init {
            val textView = TextView(context)
            textView.text = "采集中，请稍后"
            textView.textSize = 16f
            textView.setTextColor(Color.WHITE)
            setContentView(textView)
            setCancelable(false)
        }
    }
}
