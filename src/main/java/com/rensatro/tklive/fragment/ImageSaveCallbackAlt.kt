/*
 * Keeps the folder of each saved image and, once saving finishes, toasts it; the start and error
 * hooks are left empty.
 */
package com.rensatro.tklive.fragment

import android.net.Uri
import com.rensatro.tklive.util.ImageSaver
import com.blankj.utilcode.util.ToastUtils
import java.io.File

class ImageSaveCallbackAlt : ImageSaver.SaveCallback {

    private var savedDir: String = ""

    override fun onStart() {}

    override fun onSaved(imageUrl: String, filePath: String, uri: Uri?, savedCount: Int) {
        val file = File(filePath)
        // Replaced on each save, so only the most recent file's folder is shown.
        savedDir = file.parent ?: ""
    }

    override fun onError() {}

    override fun onFinish() {
        ToastUtils.showShort("图片已保存到：$savedDir")
    }

}
