/*
 * Shows a four-column grid of image URLs with selection tags and lets the user pick up to
 * maxSelectCount of them. Tapping a thumbnail opens a full-screen ImageWatcher2 preview. The save
 * button sends the selected URLs, and whether they differ from the first selection, to the
 * registered listener. Selection state lives in each pair's Boolean flag, and
 * SelectableImageAdapter.selectedPositions mirrors it. setData must run before onViewCreated,
 * because that method reads the lateinit image list.
 */
package com.rensatro.tklive.fragment

import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.imagewatcher.ImageWatcher2
import com.rensatro.tklive.model.MPair
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R

class ShareMaterialImagesFragment : BaseFragment() {

    /**
     * Lazy, so the watcher and its context lookup are created only on the first thumbnail tap,
     * when the fragment is attached.
     */
    private val imageWatcherLazy = lazy {
        val watcher = ImageWatcher2(requireContext())
        watcher.setEnabled(true)
        watcher
    }
    private val imageWatcher: ImageWatcher2 get() = imageWatcherLazy.value
    private lateinit var mAdapter: SelectableImageAdapter

    /**
     * The selection passed to setData, which save compares against the final selection.
     */
    private lateinit var mOriSelList: List<String>

    /**
     * Pairs of image URL and selected flag; the tag handler changes the flag in place and save
     * reads it.
     */
    private lateinit var mImageList: MutableList<MPair<String, Boolean>>
    /**
     * A value of 1 switches the tag handler to single-choice mode.
     */
    private var maxSelectCount: Int = 1

    private val itemClickListener = OnItemClickListener { adapter, _, position ->
        val urls = ArrayList<Uri>()
        mAdapter.data.forEach {
            urls.add(Uri.parse(it.first))
        }
        // Maps adapter positions to the ImageViews of the rows now attached, so the watcher can
        // open from the tapped thumbnail; rows scrolled off screen have no entry.
        val imageViewCaches = SparseArray<ImageView>()
        val childCount = adapter.recyclerView.childCount
        for (i in 0 until childCount) {
            val child = adapter.recyclerView.getChildAt(i)
            val childPosition = adapter.recyclerView.getChildAdapterPosition(child)
            val imageView = child.findViewById<ImageView>(R.id.ivPic) ?: continue
            // Skips children that are not bound to an adapter position, such as views being
            // removed.
            if (childPosition == RecyclerView.NO_POSITION) continue
            imageViewCaches.put(childPosition, imageView)
        }
        imageWatcher.show(imageViewCaches.get(position), imageViewCaches, urls)
    }

    /**
     * In single mode the tag acts like a radio button. In multi mode it toggles, but only up to
     * the limit. Example: with max 3 and {0,2,5} selected, tapping 7 is ignored and tapping 2
     * leaves {0,5}.
     */
    private val itemChildClickListener = OnItemChildClickListener { adapter, view, position ->
        if (view.id == R.id.ivSelectorTag) {
            val ada = adapter as SelectableImageAdapter
            val item = ada.getItem(position)
            val tag = view.findViewById<View>(R.id.ivSelectorTag)
            if (maxSelectCount == 1) {
                // An already selected item cannot be deselected in single mode.
                if (ada.selectedPositions.contains(position)) {
                    return@OnItemChildClickListener
                }
                ada.selectedPositions.forEach {
                    // Views that are off screen return null and are skipped; resetting their flag
                    // lets convert draw them unselected when they are bound again.
                    adapter.getViewByPosition(it, R.id.ivSelectorTag)?.isSelected = false
                    ada.getItem(it).second = false
                }
                // Removing the set's own elements from it empties the set.
                ada.selectedPositions.removeAll(ada.selectedPositions)
                tag.isSelected = true
                item.second = true
                ada.selectedPositions.add(position)
            } else {
                if (ada.selectedPositions.contains(position)) {
                    ada.selectedPositions.remove(position)
                    item.second = false
                    tag.isSelected = false
                } else if (ada.selectedPositions.size < maxSelectCount) {
                    item.second = true
                    ada.selectedPositions.add(position)
                    tag.isSelected = true
                }
            }
        }
    }

    /**
     * 保存
     */
    private val saveClickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v.id == R.id.btnSave) {
                val selectedUrls = ArrayList<String>()
                mAdapter.data.forEach {
                    if (it.second) {
                        selectedUrls.add(it.first)
                    }
                }
                // A different count always counts as a change. With equal counts, it is a change
                // only if some original URL is missing, e.g. original [a,b] and selected [a,c].
                if (selectedUrls.size != mOriSelList.size) {
                    listener?.onImageSelected(selectedUrls, true)
                } else {
                    val isChanged = !(selectedUrls.toSet().containsAll(mOriSelList.toSet()))
                    listener?.onImageSelected(selectedUrls, isChanged)
                }
            }
        }
    }

    /**
     * Each URL is marked selected if selList contains it. The adapter is refreshed at once only
     * when resumed; otherwise onViewCreated picks up the list.
     */
    fun setData(
        allList: List<String>,
        selList: List<String>,
        maxSelectCount: Int
    ) {
        mImageList = ArrayList<MPair<String, Boolean>>().also { allGoodsImageList ->
            allList.forEach { img ->
                allGoodsImageList.add(MPair(img, selList.contains(img)))
            }
        }
        mOriSelList = selList
        this.maxSelectCount = maxSelectCount
        // Before the fragment is resumed, mAdapter may not be initialised yet.
        if (isResumed) {
            mAdapter.setNewInstance(mImageList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_share_material_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnSave).setOnClickListener(saveClickListener)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        mAdapter = SelectableImageAdapter()
        recyclerView.adapter = mAdapter
        // Throws if setData has not been called, since mImageList is lateinit.
        mAdapter.setNewInstance(mImageList)
        mAdapter.setOnItemClickListener(itemClickListener)
        mAdapter.setOnItemChildClickListener(itemChildClickListener)
    }

    /**
     * Stays null until one is registered, and save then reports nothing.
     */
    private var listener: OnImageSelectedListener? = null

    interface OnImageSelectedListener {
        fun onImageSelected(selected: List<String>, changed: Boolean)
    }

    fun setOnImageSelectedListener(listener: OnImageSelectedListener) {
        this.listener = listener
    }

    private class SelectableImageAdapter : BaseQuickAdapter<MPair<String, Boolean>, BaseViewHolder>(R.layout.adapter_material_image) {

        /**
         * Adapter positions of the selected items. The tag handler clears them in single mode and
         * counts them against maxSelectCount in multi mode.
         */
        val selectedPositions = HashSet<Int>()

        init {
            addChildClickViewIds(R.id.ivSelectorTag)
        }

        /**
         * Rebuilds selectedPositions from the flags before the base adapter takes the list, so
         * both start in step.
         */
        override fun setNewInstance(list: MutableList<MPair<String, Boolean>>?) {
            selectedPositions.clear()
            list?.forEachIndexed { index, pair ->
                if (pair.second) {
                    selectedPositions.add(index)
                }
            }
            super.setNewInstance(list)
        }

        override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, i: Int) {
            super.onItemViewHolderCreated(viewHolder, i)
            viewHolder.getView<View>(R.id.ivSelectorTag).visibility = View.VISIBLE
        }

        override fun convert(holder: BaseViewHolder, item: MPair<String, Boolean>) {
            Glide.with(holder.itemView)
                .load(item.first)
                .placeholder(R.drawable.default_image)
                .centerCrop()
                .into(holder.getView<ImageView>(R.id.ivPic))

            // Binding re-adds the position of selected items; the HashSet keeps repeated binds
            // from adding duplicates.
            holder.getView<View>(R.id.ivSelectorTag).isSelected = item.second
            if (item.second) {
                selectedPositions.add(holder.adapterPosition)
            }

        }

    }

}
