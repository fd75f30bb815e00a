/*
 * A commodity-materials list screen whose item buttons either save all of an item's pictures to
 * the device or copy its text to the clipboard. A download click hands the pictures to ImageSaver,
 * whose callback shows a loading dialog, tracks the folder and running count of saved files, and
 * reports the result in a toast. While that dialog is up, the back key asks whether to cancel the
 * save. The save is also cancelled when the view is destroyed.
 */
package com.rensatro.tklive.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.os.bundleOf
import com.rensatro.tklive.dialog.LoadingDialog
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.model.CommodityMaterial
import com.rensatro.tklive.model.UserMaterial
import com.rensatro.tklive.util.ImageSaver
import com.blankj.utilcode.util.ToastUtils
import com.sdyjjj.yjys.R
import java.io.File

class CommodityMaterialsTypeBFragment : AbsCommodityMaterialsFragment() {

    companion object {
        fun newInstance(
            type: UserMaterial.Label,
            wid: String,
            unid: String,
            userId: String? = "",
            editable: Boolean = false,
            isUserHome: Boolean = false
        ): CommodityMaterialsTypeBFragment {
            val fragment = CommodityMaterialsTypeBFragment()
            // Values go into the arguments bundle rather than fields, so they come back when the
            // system recreates the fragment.
            fragment.arguments = bundleOf(
                "type" to type,
                "wid" to wid,
                "unid" to unid,
                "userId" to userId,
                "editable" to editable,
                "isUserHome" to isUserHome,
            )
            return fragment
        }
    }

    private val loadingDialog by lazy {
        // Lazy, so requireContext() is first called on use, after the fragment is attached.
        LoadingDialog(requireContext(), false)
    }

    private val imageSaver by lazy {
        ImageSaver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running save so its callbacks no longer drive dialogs once the view is gone.
        imageSaver.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMaterialAdapter().setShowCommodity(false)
    }

    /**
     * Returning true consumes the back press, so the loading dialog stays until the user answers.
     * Confirming cancels the saver before dismissing. Any other key, or back with no save running,
     * returns false and is handled normally.
     */
    private val keyListener = DialogInterface.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing) {
            val dialog = MessageDialog(requireContext())
            dialog.setMessage("是否要取消保存")
            dialog
                .setConfirmButton("是") { d1, _ ->
                    d1.dismiss()
                    imageSaver.cancel()
                    loadingDialog.dismiss()
                }
                .setCancelButton("否", null)
                .show()
            true
        } else false
    }

    override fun onItemButtonClick(item: CommodityMaterial, view: View) {
        if (view.id == R.id.btnDownload) {
            loadingDialog.setOnKeyListener(keyListener)
            // Captured before saving so onError can tell a partial save from a complete one.
            val count = item.pictures.size
            imageSaver.saveAllImages(requireContext(), item.pictures, object : ImageSaver.SaveCallback {
                private var savedDir = ""
                private var savedCount = 0
                override fun onStart() {
                    loadingDialog.setMessage("保存中")
                    loadingDialog.show()
                }


                override fun onSaved(
                    imageUrl: String,
                    filePath: String,
                    uri: Uri?,
                    savedTotal: Int,
                ) {
                    // Each saved file overwrites this, so it holds the folder of the latest file,
                    // or empty if the path has no parent.
                    savedDir = File(filePath).parent ?: ""
                    savedCount = savedTotal
                }

                override fun onFinish() {
                    loadingDialog.dismiss()
                    ToastUtils.showShort("图片已保存到：$savedDir")
                }

                override fun onError() {
                    loadingDialog.dismiss()
                    // With 5 pictures, an error after 3 saves reports 3 saved, and an error before
                    // any save reports failure. If savedCount has reached count, no toast is
                    // shown.
                    when {
                        savedCount == 0 -> {
                            ToastUtils.showShort("保存失败")
                        }

                        savedCount < count -> {
                            ToastUtils.showShort("已保存${savedCount}张到目录：$savedDir")
                        }
                    }
                }

            })
        } else if (view.id == R.id.btnCopyText) {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("Label", item.content))
            ToastUtils.showShort("文案复制成功")
        }
    }
}
