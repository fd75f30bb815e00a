/*
 * Shows a three-column grid of music albums, led by a favorites entry, and a search box that swaps
 * the grid for a list of matching songs. Album taps go to the host's OnAlbumActionListener. Play
 * buttons and song taps post MUSIC_PLAY events, and heart taps post MUSIC_COLLECT events. Events
 * of both kinds, registered in onCreate, come back through onEvent, which moves the playing marks.
 * playingId tracks the marked album and playingIndex the marked search row; both are read by
 * search, loading and event code. onViewCreated must run before any of these, and musicAdapter
 * exists only after the first search.
 */
package com.rensatro.tklive.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.activity.pusher.MusicManager
import com.rensatro.tklive.adapter.MusicAdapter
import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.common.RoundOutlineProvider
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentMusicAlbumListBinding
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Music
import com.rensatro.tklive.model.MusicAlbum
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.EmptyView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonParser
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.sdyjjj.yjys.R

class MusicAlbumListFragment : BaseFragment(), EventReceiver {
    private lateinit var mBinding: FragmentMusicAlbumListBinding
    private lateinit var mAlbumAdapter: Adapter
    /**
     * Built lazily by showList(true) on the first search and kept afterwards; it stays null until
     * the user searches.
     */
    private var musicAdapter: MusicAdapter? = null
    private lateinit var mListEmpty: EmptyView.DefaultProvider
    /**
     * Set by the host through setListener; every call site uses a safe call, so a missing listener
     * just skips the notification.
     */
    private var listener: OnAlbumActionListener? = null
    /**
     * Id of the album whose isPlaying flag is set in mAlbumAdapter. It is seeded from MusicManager
     * in onViewCreated and replaced by every updatePlayingState call.
     */
    private var playingId: String? = null
    /**
     * Row in musicAdapter whose song is marked playing, or -1 when no row is marked.
     */
    private var playingIndex = -1

    private val searchClickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            // The listener is attached only to btnSearch, but the check keeps other views from
            // triggering a search.
            if (v == mBinding.searchLayout.btnSearch) {
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    v.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                // showList must run before searchMusic so that musicAdapter exists when onSuccess
                // dereferences it with !!.
                showList(true)
                listener?.onSearchStarted()
                val keyWords = mBinding.searchLayout.etSearch.text.toString()
                searchMusic(keyWords)
                // A new search replaces the result list, so any stored row index would point at an
                // unrelated song.
                playingIndex = -1
            }
        }
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The search button shows only while the box holds text.
            mBinding.searchLayout.btnSearch.visibility =
                if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
            // before > count means characters were removed, so the grid comes back only when the
            // user deletes down to empty. For example, deleting the last letter gives before=1,
            // count=0, while typing into an empty box never matches.
            if (TextUtils.isEmpty(s) && before > count) {
                showList(false)
                listener?.onSearchCleared()
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private val albumClickListener = OnItemClickListener { gridAdapter, view, i ->
        onAlbumItemClick(
            gridAdapter,
            view,
            i
        )
    }

    /**
     * Only btnPlay is registered as a child click id in Adapter, so this fires just for the play
     * button on an album cell.
     */
    private val albumChildClickListener = OnItemChildClickListener { adapter, view, i ->
        playAlbum(
            adapter,
            view,
            i
        )
    }
    private val musicClickListener = OnItemClickListener { adapter, view, i ->
        playMusic(
            adapter,
            view,
            i
        )
    }
    private val musicChildClickListener =
        OnItemChildClickListener { adapter, view, i -> toggleFavorite(adapter, view, i) }

    /**
     * Grid adapter for albums. Position 0 is expected to be the favorites entry that loadAlbums
     * prepends, so it is drawn with a solid color and icon instead of a loaded cover.
     */
    private class Adapter : BaseQuickAdapter<MusicAlbum, BaseViewHolder>(R.layout.adapter_music_album) {
        /**
         * Square cover size in pixels, computed on the first holder creation and reused for every
         * later cell.
         */
        private var coverHeight = 0
        private val spacing = DensityUtils.dp2px(8)

        init {
            addChildClickViewIds(R.id.btnPlay)
        }

        override fun convert(holder: BaseViewHolder, item: MusicAlbum) {
            // Only the first row gets the fixed favorites look; every other row loads item.icon
            // through Glide.
            if (holder.adapterPosition == 0) {
                holder.getView<View>(R.id.viewCover)
                    .setBackgroundColor(Color.parseColor("#FF5C64"))
                holder.setImageResource(R.id.ivIcon, R.mipmap.icon_favorite)
                holder.setText(R.id.tvName, item.name)
            } else {
                Glide.with(holder.itemView)
                    .load(item.icon)
                    .placeholder(R.drawable.default_image)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(holder.getView<ImageView>(R.id.ivCover))
                holder.setText(R.id.tvName, item.name)
            }

            // 根据播放状态设置播放标记
            if (item.isPlaying) {
                Glide.with(holder.itemView)
                    .asGif()
                    .load(R.mipmap.icon_playing)
                    .into(holder.getView<ImageView>(R.id.ivPlayTag))
            } else {
                // Recycled holders may still show the animated GIF, so the static icon must be set
                // explicitly.
                holder.getView<ImageView>(R.id.ivPlayTag).setImageResource(R.mipmap.icon_play_arc)
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // 添加间隔
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    // Positions 1, 4, 7… get no right gap, and every other position gets spacing.
                    // For example, positions 0, 2 and 3 get spacing and position 4 gets none.
                    if (position % 3 != 1) {
                        outRect.right = spacing
                    }
                    // The last cell gets 20dp of bottom room, unless it is also the first cell, as
                    // in a list holding only the favorites entry.
                    if (position != 0 && position == parent.adapter!!.itemCount - 1) {
                        outRect.bottom = DensityUtils.dp2px(20)
                    }
                }
            })
        }

        override fun onItemViewHolderCreated(holder: BaseViewHolder, i: Int) {
            super.onItemViewHolderCreated(holder, i)
            // coverHeight splits the grid width minus the gaps between columns. For example, a
            // width of 1080px, a spacing of 24px and 3 spans give (1080 - 2*24) / 3 = 344px.
            if (coverHeight == 0) {
                val spanCount = (recyclerView.layoutManager as GridLayoutManager).spanCount
                // Requires a GridLayoutManager on the RecyclerView, which onViewCreated sets
                // before attaching the adapter.
                coverHeight = (recyclerView.width - (spanCount - 1) * spacing) / spanCount
            }
            val viewCover = holder.getView<View>(R.id.viewCover)
            viewCover.layoutParams.height = coverHeight
            // Rounds the cover corners with the same radius as the gap, and clipToOutline makes
            // the image respect that shape.
            viewCover.outlineProvider = RoundOutlineProvider(spacing)
            viewCover.clipToOutline = true

            holder.getView<View>(R.id.btnPlay)
                .setBackground(
                    CommonUtils.createRoundedDrawable(
                        Color.parseColor("#50FFFFFF"),
                        DensityUtils.dp2px(30).toFloat()
                    )
                )
        }
    }

    /**
     * An album already flagged as playing only shows a toast. Otherwise a MUSIC_PLAY event
     * carrying the album id is posted, and the mark itself moves only when onEvent receives a type
     * 2 event.
     */
    private fun playAlbum(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val album = adapter.getItem(i) as MusicAlbum
        if (album.isPlaying) {
            ToastUtils.showShort("正在播放当前歌单")
        } else {
            val poster = EventBus.sender(EventCodes.MUSIC_PLAY)
            poster.setValues(
                MusicManager.MusicEvent(
                    album.id,
                    2,
                    0
                )
            )
            poster.post()
        }
    }

    private fun onAlbumItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val album = adapter.getItem(i) as MusicAlbum
        listener?.onAlbumClick(album)
    }

    /**
     * Walks the album list once. When playingId differs from newlyId, the row with the old id is
     * cleared, and the row with newlyId is set. For example, with playingId "a" and newlyId "b",
     * row a becomes false and row b becomes true. If the two ids are equal, that row is only set
     * true again. playingId is replaced afterwards, so the next call clears this album.
     */
    private fun updatePlayingState(newlyId: String?) {
        val list = mAlbumAdapter.data
        var position = 0
        for (album in list) {
            val temp = album as MusicAlbum
            if (playingId != null && !TextUtils.equals(
                    playingId,
                    newlyId
                ) && TextUtils.equals(temp.id, playingId)
            ) {
                // 改变上一个专辑歌曲的播放状态
                temp.isPlaying = false
                // setData replaces the item at that position and refreshes only that row.
                mAlbumAdapter.setData(position, temp)
            } else if (TextUtils.equals(temp.id, newlyId)) {
                temp.isPlaying = true
                mAlbumAdapter.setData(position, temp)
            }
            position++
        }
        playingId = newlyId
    }

    /**
     * Results replace the whole search list. An empty result installs the empty-search view and
     * clears old results.
     */
    private fun searchMusic(keyWords: String) {
        ApiClient.getInstance().createService(Api::class.java)
            .searchMusic(keyWords)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .compose(ApiClient.applyLoading("  搜索中...  "))
            .subscribe(object :
                ApiResultCallback<ListModel<Music>>() {
                override fun onSuccess(result: ListModel<Music>) {
                    if (result.list.isEmpty()) {
                        musicAdapter!!.setEmptyView(
                            mListEmpty.getEmptyView(false, false)
                        )
                        // Passing null clears the previous results, so the empty view becomes
                        // visible instead of stale songs.
                        musicAdapter!!.setNewInstance(null)
                    } else {
                        musicAdapter?.setNewInstance(result.list)
                        // Turns load-more off when the results do not fill the screen.
                        musicAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
                    }
                }
            })
    }

    /**
     * Ignored while an earlier collect request is still being processed. The heart icon and
     * music.collected flip at once. Action "2" is sent when the song is currently collected and
     * "1" when it is not, together with the song and its state before the flip.
     */
    private fun toggleFavorite(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        if (EventBus.registrar(EventCodes.MUSIC_COLLECT).isProcessing()) return
        val music = adapter.getItem(i) as Music
        view.findViewById<ImageView>(R.id.ivFavoriteTag).setImageResource(
            if (music.collected) R.mipmap.icon_unlike else R.mipmap.icon_like
        )
        val map: MutableMap<String, String> = HashMap()
        map["title"] = music.title
        map["author"] = music.author
        map["thumbnail"] = music.thumbnail
        map["url"] = music.url
        map["source"] = music.code.toString()
        map["action"] = if (music.collected) "2" else "1"
        val poster = EventBus.sender(EventCodes.MUSIC_COLLECT)
        // The Boolean sent here is the pre-toggle state. onEvent reads it back and sets collected
        // to its inverse, which matches the local flip on the last line.
        poster.setValues(map, music, music.collected, 0)
        poster.post()
        music.collected = !music.collected
    }

    /**
     * Fetches the album list and reads result.info as a JSON object whose "total" and "title"
     * describe the favorites entry. The playing album is flagged before the rows are added.
     * addData appends, so every call adds the rows again after any already shown.
     */
    private fun loadAlbums() {
        val api = ApiClient.getInstance().createService(
            Api::class.java
        )
        api.getMusicAlbumList("")
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .subscribe(object :
                ToastErrorObserver<ListModel<MusicAlbum>>() {
                override fun onSuccess(result: ListModel<MusicAlbum>) {
                    val `object` = JsonParser()
                        .parse(result.info).asJsonObject
                    val total = `object`["total"].asInt
                    val myTitle = `object`["title"].asString
                    val list = result.list
                    // The synthetic entry with id "favorite" must sit at index 0, because Adapter
                    // styles position 0 as favorites.
                    list.add(0, MusicAlbum("favorite", "", myTitle, total, ""))
                    // Only the first album matching playingId is flagged. The loop stops there,
                    // and no row is flagged if none matches.
                    for (temp in list) {
                        if (TextUtils.equals(temp.id, playingId)) {
                            temp.isPlaying = true
                            break
                        }
                    }
                    mAlbumAdapter.addData(list)
                }
            })
    }

    /**
     * The search list and its decoration are built once. Later calls only switch which of the two
     * RecyclerViews is visible.
     */
    private fun showList(showList: Boolean) {
        if (showList) {
            if (null == musicAdapter) {
                (mBinding.recyclerView1.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                    false
                mBinding.recyclerView1.layoutManager =
                    LinearLayoutManager(context)
                musicAdapter =
                    MusicAdapter()
                musicAdapter!!.setOnItemChildClickListener(musicChildClickListener)
                musicAdapter!!.setOnItemClickListener(musicClickListener)
                mBinding.recyclerView1.adapter = musicAdapter
                val divider = RecycleViewItemDivider(
                    context,
                    1,
                    2,
                    ContextCompat.getColor(requireContext(), R.color.split_line)
                )
                divider.setShowLastDivider(false)
                divider.setMargin(DensityUtils.dp2px(15), DensityUtils.dp2px(15))
                mBinding.recyclerView1.addItemDecoration(divider)
            }
            mBinding.recyclerView.visibility = View.GONE
            mBinding.recyclerView1.visibility = View.VISIBLE
        } else {
            mBinding.recyclerView1.visibility = View.GONE
            mBinding.recyclerView.visibility = View.VISIBLE
        }
    }

    fun setListener(listener: OnAlbumActionListener) {
        this.listener = listener
    }

    interface OnAlbumActionListener {
        fun onAlbumClick(album: MusicAlbum?)
        fun onSearchCleared()
        fun onSearchStarted()
    }

    /**
     * Setting null text on a non-empty box fires the watcher with before > count, which restores
     * the grid and calls onSearchCleared.
     */
    fun clearSearch() {
        mBinding.searchLayout.etSearch.setText(null)
        mBinding.searchLayout.etSearch.clearFocus()
    }

    /**
     * Registration happens in onCreate and is bound to this fragment's lifecycle, so events can
     * arrive only after that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 歌曲收藏事件
        val collectEvent = EventBus.registrar(EventCodes.MUSIC_COLLECT)
        collectEvent.bindLifecycle(this)
        collectEvent.register(this)
        // 播放事件
        val playEvent = EventBus.registrar(EventCodes.MUSIC_PLAY)
        playEvent.bindLifecycle(this)
        playEvent.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentMusicAlbumListBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = EmptyView.Builder(requireContext())
        builder.setEmpty("还没有收录这首歌", R.mipmap.img_empty_search)
        mListEmpty = builder.build()

        // 初始化搜索框
        mBinding.searchLayout.etSearch.hint = "搜索歌曲、歌手"
        mBinding.searchLayout.etSearch.addTextChangedListener(searchTextWatcher)
        mBinding.searchLayout.btnSearch.setOnClickListener(searchClickListener)

        (mBinding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // The three columns here are what Adapter's cover-size math and spacing decoration are
        // computed for.
        mBinding.recyclerView.layoutManager =
            GridLayoutManager(context, 3).apply {
                spanSizeLookup = MusicAlbumListFragmentOnViewCreatedClosure1x1()
            }
        mAlbumAdapter = Adapter()
        mBinding.recyclerView.adapter = mAlbumAdapter
        mAlbumAdapter.setOnItemClickListener(albumClickListener)
        mAlbumAdapter.setOnItemChildClickListener(albumChildClickListener)

        // playingId is read before loadAlbums so the asynchronous result can flag the album that
        // is already playing.
        playingId = MusicManager.getCurrentAlbumId()
        loadAlbums()
    }

    /**
     * For MUSIC_PLAY, type 1 concerns a single song, or an album when albumId is set, and type 2
     * is the reply to an album play. For MUSIC_COLLECT, the collected flag of the song carried in
     * the event is set.
     */
    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.MUSIC_PLAY)) {
            val data: MusicManager.MusicEvent = event.getValue(
                MusicManager.MusicEvent::class.java
            )
            if (data.type == 1) {
                // 带有专辑 id 时只更新专辑的播放状态
                if (data.albumId.isNotEmpty()) {
                    updatePlayingState(data.albumId)
                    return
                }
                // 更新上一个播放歌曲的状态
                if (playingIndex != -1) {
                    // getItemOrNull tolerates an index past the end of the current results; only a
                    // row still marked playing is cleared.
                    val playing = musicAdapter!!.getItemOrNull(playingIndex) as Music?
                    if (playing != null && playing.isPlaying) {
                        playing.isPlaying = false
                        musicAdapter!!.setData(playingIndex, playing)
                    }
                }
                val list = data.musicList
                // Only the first song of musicList is looked up, and the lookup depends on Music
                // equality to find its row in the search results.
                val temp = list!![0]
                val index = musicAdapter!!.data.indexOf(temp)
                // 列表中不存在该歌曲时不处理
                if (index == -1) return
                temp.isPlaying = true
                musicAdapter!!.setData(index, temp)
                // The index is kept so the next type 1 event can clear this row.
                playingIndex = index
            } else if (data.type == 2) {
                // The mark moves only on a successful reply. A reply with total 0 shows a toast
                // and leaves the previous album marked.
                val success = event.isSuccess()
                // 专辑没有曲目时提示播放失败
                if (success) {
                    val list: ListModel<Music> =
                        event.getData(MusicAlbumListTypeToken().type)
                    if (list.total == 0) {
                        ToastUtils.showShort("没有歌曲，播放失败")
                        return
                    }
                    updatePlayingState(data.albumId)
                }
            }
        } else if (event.isEvent(EventCodes.MUSIC_COLLECT)) {
            val action = event.getValue(
                Int::class.javaObjectType
            )
            // Only an Int value of 0 updates the song, setting collected to the inverse of the
            // Boolean posted by toggleFavorite.
            if (action == 0) {
                val music = event.getValue(
                    Music::class.java
                )
                val favorite = event.getValue(
                    Boolean::class.javaObjectType
                )
                music.collected = !favorite
            }
        }
    }

    /**
     * Posts a MUSIC_PLAY event with an empty album id and a one-song list. The row is marked later
     * in onEvent, which finds musicList[0] in the search results.
     */
    private fun playMusic(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val music = adapter.getItem(i) as Music
        val poster = EventBus.sender(EventCodes.MUSIC_PLAY)
        poster.setValues(
            MusicManager.MusicEvent(
                "",
                1,
                0, false, 0,
                listOf(music),
                0
            )
        )
        poster.post()
    }

}
