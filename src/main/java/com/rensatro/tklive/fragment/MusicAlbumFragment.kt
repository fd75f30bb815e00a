/*
 * Shows one album's songs in a paged list and drives playback and favoriting through the event bus
 * instead of direct calls. Pages are requested by posting a MUSIC_PLAY event of type 0 with the
 * current offset. The reply comes back to onEvent, which replaces or appends rows and stores the
 * returned offset, total and hasMore. Tapping a row or the play button posts a type 1 MUSIC_PLAY
 * event with that paging state and the loaded rows, and favorite taps post MUSIC_COLLECT.
 * Subscriptions are made in onCreate, so they exist before the first delayed request is sent.
 */
package com.rensatro.tklive.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.activity.pusher.MusicManager
import com.rensatro.tklive.adapter.MusicAdapter
import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Music
import com.rensatro.tklive.util.EmptyView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.gson.reflect.TypeToken
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http2.ProgressTag

import java.util.HashMap

/**
 * 歌单列表页
 */
@SuppressLint("SetTextI18n")
class MusicAlbumFragment : BaseFragment(), EventReceiver {

    /**
     * Paging offset taken from the last successful reply and sent back with the next request;
     * reset to 0 when a changed album is shown.
     */
    private var offset = 0
    private var hasMore = false
    // 总数
    private var total: Int = 0

    private lateinit var adapter: MusicAdapter
    private lateinit var emptyView: EmptyView.DefaultProvider
    private lateinit var viewDivider: View
    private lateinit var btnPlay: TextView
    /**
     * Compared with the album in MUSIC_PLAY_INDEX events, so only this album's playing row is
     * highlighted.
     */
    private var albumId: String = "0"
    /**
     * Set by setAlbumId and read in onHiddenChanged to decide whether the list must be cleared and
     * reloaded.
     */
    private var albumChanged = false
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v == btnPlay) {
                val poster = EventBus.sender(EventCodes.MUSIC_PLAY)
                // Type 1 marks a play request and index 0 starts from the first loaded song; the
                // current offset, hasMore and total go along with the loaded rows.
                poster.setValues(
                    MusicManager.MusicEvent(
                        albumId,
                        1,
                        offset,
                        hasMore,
                        total,
                        adapter.data,
                        0
                    )
                )
                poster.post()
            }
        }
    }

    // 设置歌单ID
    fun setAlbumId(albumId: String) {
        // "favorite" always counts as changed, so it reloads every time it is shown; any other ID
        // counts only when it differs from the current one. Each call overwrites the previous
        // flag.
        albumChanged = TextUtils.equals(albumId, "favorite") || !TextUtils.equals(albumId, this.albumId)
        this.albumId = albumId
    }

    private val itemClickListener = OnItemClickListener { baseAdapter, clickedView, position ->
        val poster = EventBus.sender(EventCodes.MUSIC_PLAY)
        // Same event as the play button, but playback starts at the tapped position.
        poster.setValues(
            MusicManager.MusicEvent(
                albumId,
                1,
                offset,
                hasMore,
                total,
                adapter.data,
                position
            )
        )
        poster.post()
    }

    private val itemChildClickListener = OnItemChildClickListener { adapter, view, position ->
        if (EventBus.registrar(EventCodes.MUSIC_COLLECT).isProcessing()) {
            return@OnItemChildClickListener
        }
        val music = adapter.getItem(position) as Music

        val ivFavoriteTag = view.findViewById<ImageView>(R.id.ivFavoriteTag)
        // The icon is chosen from the state before the toggle, so a collected song shows the
        // unlike icon at once.
        ivFavoriteTag.setImageResource(
            if (music.collected) R.mipmap.icon_unlike else R.mipmap.icon_like
        )

        val params = HashMap<String, Any?>()
        params["title"] = music.title
        params["author"] = music.author
        params["thumbnail"] = music.thumbnail
        params["url"] = music.url
        params["source"] = music.code.toString()
        // "2" asks to remove from favorites and "1" to add, both judged from the pre-toggle state.
        params["action"] = if (music.collected) "2" else "1"

        val poster = EventBus.sender(EventCodes.MUSIC_COLLECT)
        // The Boolean is the state before the local flip below. The trailing 1 is the type that
        // onEvent checks when MUSIC_COLLECT comes back.
        poster.setValues(
            params,
            music,
            music.collected,
            1
        )
        poster.post()

        // 本地更新收藏状态
        music.collected = !music.collected
    }

    private fun requestMusicList(refresh: Boolean) {
        // Type 0 asks for a page, and the stored offset selects which one. Load-more sets
        // isLoading to true and a refresh sets it to false.
        val event = MusicManager.MusicEvent(albumId, 0, offset)
        event.isLoading = !refresh
        val poster = EventBus.sender(EventCodes.MUSIC_PLAY)
        // A refresh uses a tag built by ProgressTag.of, and load-more uses the default tag.
        poster.setValues(event, if (refresh) ProgressTag.of("") else ProgressTag.DEFAULT)
        poster.post()
    }

    private val loadMoreListener = OnLoadMoreListener {
        requestMusicList(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_album, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emptyViewBuilder = EmptyView.Builder(requireContext())
        emptyViewBuilder.setEmpty("暂无歌曲", R.mipmap.img_commodity_empty)
        emptyView = emptyViewBuilder.build()
        viewDivider = view.findViewById(R.id.viewDivider)
        btnPlay = view.findViewById(R.id.btnPlay)
        btnPlay.setOnClickListener(clickListener)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The cast assumes the animator is a SimpleItemAnimator. Turning off change animations
        // makes changed rows redraw without a cross-fade.
        val itemAnimator = mRecyclerView.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter = MusicAdapter()
        mRecyclerView.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        // Load-more is not triggered while the rows do not fill the screen; onEvent rechecks this
        // after each first page.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.setOnItemClickListener(itemClickListener)
        adapter.setOnItemChildClickListener(itemChildClickListener)

        val itemDivider = RecycleViewItemDivider(
            context,
            LinearLayoutManager.VERTICAL,
            2,
            ContextCompat.getColor(requireContext(), R.color.split_line)
        )
        itemDivider.setMargin(DensityUtils.dp2px(15), DensityUtils.dp2px(15))
        itemDivider.setShowLastDivider(false)
        mRecyclerView.addItemDecoration(itemDivider)
        // Hidden until a reply with a non-zero total arrives.
        setPlayButtonVisible(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so btnPlay is set. The first page is requested 300 ms later
        // through the button's handler.
        btnPlay.postDelayed({
            requestMusicList(true)
        }, 300)
    }

    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.MUSIC_PLAY)) {
            val musicEvent = event.getValue(MusicManager.MusicEvent::class.java)
            if (musicEvent.type == 0) {
                // Only successful replies not flagged isRefresh change the list.
                if (!musicEvent.isRefresh && event.isSuccess()) {
                    val listModel: ListModel<Music> =
                        event.getData(object : TypeToken<ListModel<Music>>() {}.type)
                    // An empty album clears the rows and shows the empty card. It returns before
                    // offset, hasMore and total are updated.
                    if (listModel.total == 0) {
                        adapter.setNewInstance(null)
                        val emptyCard = emptyView.getEmptyView(false, false)
                        adapter.setEmptyView(emptyCard)
                        return
                    }
                    total = listModel.total
                    setPlayButtonVisible(true)
                    // A reply offset of 1 marks the first page and replaces the rows; any other
                    // value appends. For example, starting from 0, a reply with offset 1 replaces
                    // the rows, the next load-more sends 1, and a reply with offset 2 appends.
                    if (listModel.offset == 1) {
                        adapter.setNewInstance(listModel.list)
                        adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                    } else {
                        adapter.addData(listModel.list)
                    }
                    if (listModel.hasMore) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        adapter.loadMoreModule.loadMoreEnd(false)
                    }
                    // Stored after the list is updated, so the next request and play events use
                    // the reply's values.
                    offset = listModel.offset
                    hasMore = listModel.hasMore
                }
            } else if (musicEvent.type == 1) {
                // Play replies without an album ID leave the highlight unchanged.
                if (musicEvent.albumId.isEmpty()) {
                    return
                }
                adapter.updatePlaying(musicEvent.index)
            }
        } else if (event.isEvent(EventCodes.MUSIC_COLLECT)) {
            // Values are read back by type: the Int type, the Music instance and the Boolean state
            // set by the sender.
            val type = event.getValue(Int::class.javaObjectType) as Int
            if (type == 1) {
                val music = event.getValue(Music::class.java)
                val collected = event.getValue(Boolean::class.javaObjectType)
                // Sets the song to the opposite of the Boolean in the event. For this fragment's
                // own posts, that Boolean is the state before the tap.
                music.collected = !collected
            }
        } else if (event.isEvent(EventCodes.MUSIC_PLAY_INDEX)) {
            val currentAlbum = event.getValue(String::class.java)
            // Highlights only when the playing album is this one.
            if (TextUtils.equals(currentAlbum, albumId)) {
                val index = event.getValue(Int::class.javaObjectType) as Int
                adapter.updatePlaying(index)
            }
        }
    }

    private fun setPlayButtonVisible(visible: Boolean) {
        if (!visible) {
            btnPlay.visibility = View.GONE
            viewDivider.visibility = View.GONE
        } else {
            // The label shows the total from the latest reply, and the divider follows the
            // button's visibility.
            btnPlay.text = "播放全部${total}首"
            btnPlay.visibility = View.VISIBLE
            viewDivider.visibility = View.VISIBLE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Clears the rows and offset before reloading, so the new album starts at the first
            // page and old rows are not shown in the meantime.
            if (albumChanged) {
                offset = 0
                setPlayButtonVisible(false)
                adapter.removeEmptyView()
                adapter.setNewInstance(null)
                btnPlay.postDelayed({
                    requestMusicList(true)
                }, 300)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each of the three codes handled in onEvent is bound to this fragment's lifecycle and
        // registered with this fragment as the receiver.
        val listSubscription = EventBus.registrar(EventCodes.MUSIC_PLAY)
        listSubscription.bindLifecycle(this)
        listSubscription.register(this)
        val collectSubscription = EventBus.registrar(EventCodes.MUSIC_COLLECT)
        collectSubscription.bindLifecycle(this)
        collectSubscription.register(this)
        val playIndexSubscription = EventBus.registrar(EventCodes.MUSIC_PLAY_INDEX)
        playIndexSubscription.bindLifecycle(this)
        playIndexSubscription.register(this)
    }
}
