/*
 * Grid span lookup that gives the item at position 0 two spans and every other item one.
 */
package com.rensatro.tklive.fragment

import androidx.recyclerview.widget.GridLayoutManager

class MusicAlbumListFragmentOnViewCreatedClosure1x1 internal constructor() : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (position == 0) 2 else 1
    }
}
