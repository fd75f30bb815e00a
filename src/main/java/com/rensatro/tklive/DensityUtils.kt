/*
 * Kotlin helpers exposed to Java as static methods. They convert dp to pixels through SizeUtils,
 * branch on an EventMessage's success flag, and run a block only when two values are both
 * non-null.
 */
package com.rensatro.tklive

import com.blankj.utilcode.util.SizeUtils
import com.landalin.xlib.eventbus.EventMessage
import com.rensatro.tklive.util.CommonUtils

/** dp 换算，以及处理事件结果的小工具 */
object DensityUtils {

    @JvmStatic
    fun dp2px(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())

    /** 事件处理成功时执行 block，否则提示错误 */
    @JvmStatic
    fun handleResult(event: EventMessage, block: () -> Unit) {
        if (event.isSuccess) {
            block()
        } else {
            // Also taken when a task finished without setting success, since success starts false.
            CommonUtils.showErrorToast(event)
        }
    }

    /** 同上，失败时提示错误后再执行 onError */
    @JvmStatic
    fun handleResult(event: EventMessage, block: () -> Unit, onError: () -> Unit) {
        if (event.isSuccess) {
            block()
        } else {
            CommonUtils.showErrorToast(event)
            // onError runs after the error toast, not in place of it.
            onError()
        }
    }

    /** 两个值都不为 null 时执行 block */
    @JvmStatic
    fun <A, B> safeLet(a: A?, b: B?, block: (A, B) -> Unit) {
        if (a != null && b != null) {
            block(a, b)
        }
    }
}
