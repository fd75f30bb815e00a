/*
 * Function object that builds a new ImageSaver each time it is invoked.
 */
package com.rensatro.tklive.fragment

import com.rensatro.tklive.util.ImageSaver

internal object ModelFactory : () -> ImageSaver {
    override fun invoke(): ImageSaver {
        return ImageSaver()
    }
}
