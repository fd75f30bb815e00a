package com.rensatro.tklive.fragment

import android.media.MediaPlayer
import android.widget.ImageView
import java.util.concurrent.atomic.AtomicReference

// Fades the image out as soon as the player reports info.
class VideoInfoListener(private val imageView: AtomicReference<ImageView?>) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        imageView.get()!!.animate().alpha(0F).setDuration(200).start()
        return false
    }
}
