/*
 * Supplies a fresh ImageSaver on every call to invoke.
 */
package com.rensatro.tklive.fragment

import com.rensatro.tklive.util.ImageSaver

internal object VideoModelFactory : () -> ImageSaver {
    override fun invoke(): ImageSaver {
        return ImageSaver()
    }
}
