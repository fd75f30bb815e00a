/*
 * A base bottom-sheet dialog fragment that applies the MyDialog style and can be cancelled. On
 * start, it sizes its sheet container to getScreenHeight and opens it fully expanded.
 */
package com.rensatro.tklive.view.video

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sdyjjj.yjys.R

open class BaseBottomSheetDialog : BottomSheetDialogFragment() {
    private var contentLayout: FrameLayout? = null
    private var behavior: BottomSheetBehavior<FrameLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialog)
        setCancelable(true)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog
        // Looked up in onStart, once the fragment's dialog exists and holds its content.
        contentLayout = dialog.delegate.findViewById(R.id.design_bottom_sheet)
        contentLayout?.apply {
            val layoutParams = layoutParams as CoordinatorLayout.LayoutParams
            // Height and peek height both use this value, so the sheet has no partly collapsed
            // stop.
            layoutParams.height = getScreenHeight()
            this.layoutParams = layoutParams
            behavior = BottomSheetBehavior.from(this)
            behavior?.peekHeight = getScreenHeight()
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Subclasses can override this for a shorter sheet. The default is the full display height in
     * pixels.
     */
    protected open fun getScreenHeight(): Int {
        return resources.displayMetrics.heightPixels
    }
}
