/*
 * Saves images, then shares them. A progress indicator shows from start until finish or error. In
 * the friend case the content URIs of the saved images are collected and shared through
 * WeChatShare; otherwise the fragment's share dialog is shown.
 */
package com.rensatro.tklive.fragment

import android.net.Uri
import com.rensatro.tklive.util.ImageSaver
import com.rensatro.tklive.util.WeChatShare
import com.landalin.xlib.progress.ProgressManager

class ShareSaveCallback(
    private val isFriend: Boolean,
    private val fragment: ShareMaterialFragment
) : ImageSaver.SaveCallback {

    private val uris = ArrayList<Uri>()

    override fun onStart() {
        ProgressManager.getInstance().show()
    }

    override fun onSaved(
        imageUrl: String,
        filePath: String,
        uri: Uri?,
        savedCount: Int
    ) {
        if (isFriend) {
            // In the friend case the saver must pass a uri, since !! throws on null.
            uris.add(uri!!)
        }
    }

    override fun onError() {
        ProgressManager.getInstance().dismiss()
    }

    override fun onFinish() {
        ProgressManager.getInstance().dismiss()
        if (isFriend) {
            WeChatShare.shareImages(fragment.requireContext(), uris)
        } else {
            // isFriend is always false in this branch.
            fragment.showShareDialog(isFriend)
        }
    }

}
