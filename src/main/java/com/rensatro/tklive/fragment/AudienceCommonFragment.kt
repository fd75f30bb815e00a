/*
 * Shows the paged list of online viewers for the current live session, along with the signed-in
 * user's avatar, name, rank and contributed amount. onCreate sets the request parameters once.
 * onViewCreated builds the list and loads the first page with a loading indicator, and the
 * adapter's load-more callback fetches later pages through the same loadData path. After each
 * successful page, loadData writes the server's returned offset back into the shared params map.
 * Tapping a row's child view remembers that user and opens a user info dialog, and a FOCUS_CHANGED
 * event for that same user updates its focus flag and redraws its row.
 */
package com.rensatro.tklive.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.adapter.AudienceAdapter
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.databinding.FragmentAudienceCommonBinding
import com.rensatro.tklive.dialog.UserInfoDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.UserInfo
import com.rensatro.tklive.util.PrefsHelper
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import java.util.HashMap

class AudienceCommonFragment : BaseFragment(), EventReceiver {

    private lateinit var mBinding: FragmentAudienceCommonBinding
    private lateinit var mAdapter: AudienceAdapter
    /**
     * The user whose row was tapped last; onEvent reacts only to focus changes for this one user,
     * so earlier taps are no longer tracked.
     */
    private var selectedUser: UserInfo? = null
    /**
     * Query parameters shared by every request; the offset entry is overwritten after each
     * successful page so the next call continues from it.
     */
    private val params = HashMap<String, String>()

    /**
     * Later pages load without the loading indicator, unlike the first load in onViewCreated.
     */
    private val loadMoreListener = OnLoadMoreListener { loadData(false) }

    /**
     * Stores the tapped user before opening the dialog so that a FOCUS_CHANGED event coming back
     * can be matched in onEvent.
     */
    private val itemChildClickListener = OnItemChildClickListener { helper, view, position ->
        val user = helper.getItem(position) as UserInfo
        selectedUser = user
        UserInfoDialog.UserInfoLoader.show(user.id, childFragmentManager)
    }

    /**
     * Builds a new centered placeholder each time the list turns out empty: a bold light-grey
     * title with a smaller light-grey hint below it.
     */
    private fun createEmptyView(): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.layoutParams = ViewGroup.LayoutParams(-1, -1)

        val title = TextView(context)
        title.text = "暂无观众"
        title.setTextSize(17f)
        title.setTypeface(null, Typeface.BOLD)
        title.setTextColor(Color.parseColor("#BFBFBF"))
        val lp = LinearLayout.LayoutParams(-2, -2)
        lp.gravity = Gravity.CENTER
        root.addView(title, lp)

        val desc = TextView(context)
        desc.text = "快去分享直播间增加人气"
        desc.setTextSize(12f)
        desc.setTextColor(Color.parseColor("#BFBFBF"))
        // Copies the title's wrap-content size and centered gravity, then adds a 12dp gap below
        // the title.
        val descParams = LinearLayout.LayoutParams(lp)
        descParams.topMargin = SizeUtils.dp2px(12f)
        root.addView(desc, descParams)

        return root
    }

    /**
     * Requests one page of online users. On success it fills the header texts and the list; on
     * failure it shows the empty placeholder or a load-more failure, depending on whether rows
     * already exist.
     */
    private fun loadData(showLoading: Boolean) {
        var request = ApiClient.getInstance().createService(Api::class.java).getOnlineUsers(params)
        if (showLoading) {
            request = request.compose(ApiClient.applyLoading())
        }
        // Scheduling and lifecycle binding are applied after the optional loading transformer, so
        // they cover the callback whether or not the indicator is shown.
        request.compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<UserInfo>>() {
                @SuppressLint("SetTextI18n")
                override fun onResult(success: Boolean, result: ListModel<UserInfo>?, e: Exception?) {
                    if (success) {
                        val data = result!!
                        // A rank of 0 is shown as a dash instead of a number.
                        mBinding.rankText.text = if (data.rank == 0) "－" else data.rank.toString()
                        mBinding.valueText.text = "已贡献" + data.amount
                        // With no viewers at all, only the placeholder is set, and the count text,
                        // info view and stored offset keep their previous state.
                        if (data.total == 0) {
                            mAdapter.setEmptyView(createEmptyView())
                            return
                        }
                        mBinding.countText.text = "今日累计观众：" + data.total
                        mBinding.infoView.visibility = View.VISIBLE

                        // A returned offset of 1 marks the first page, so the rows are replaced
                        // rather than appended. For example, a first response with offset 1 and 10
                        // users sets exactly those 10 rows, and a later response with offset 2
                        // appends its rows.
                        if (data.offset == 1) {
                            mAdapter.setNewInstance(data.list)
                            mAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                        } else {
                            mAdapter.addData(data.list)
                        }
                        // hasMore decides whether the adapter keeps offering another page or shows
                        // its end state; passing false to loadMoreEnd keeps the end view visible.
                        if (data.hasMore) {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        }
                        // Stores the server's offset so the next load-more request sends it back;
                        // the first request sends 0, and its page is recognised by a returned
                        // offset of 1.
                        params["offset"] = data.offset.toString()
                        return
                    }

                    // Failure path: with no rows the placeholder is shown, otherwise the pending
                    // load-more is marked failed so the adapter can offer a retry.
                    if (mAdapter.itemCount == 0) {
                        mAdapter.setEmptyView(createEmptyView())
                    } else {
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes to FOCUS_CHANGED events, with the registration tied to this fragment's
        // lifecycle through bindLifecycle.
        val reg = EventBus.registrar(EventCodes.FOCUS_CHANGED)
        reg.bindLifecycle(this)
        reg.register(this)

        // Session identifiers are copied once here, so a later change in LiveSession does not
        // reach this fragment's requests.
        params["live_id"] = LiveSession.liveId
        params["wid"] = LiveSession.wid
        params["unid"] = LiveSession.unid
        params["offset"] = "0"
        params["size"] = "10"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentAudienceCommonBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the stored avatar, with the default image used both while loading and when loading
        // fails.
        Glide.with(view)
            .load(PrefsHelper.getPref("avatar", ""))
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .dontAnimate()
            .into(mBinding.avatarImage)
        mBinding.nameText.text = PrefsHelper.getPref("name", "")

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // mAdapter is assigned only here, and both loadData and onEvent use it, so they rely on
        // the view having been created first.
        mAdapter = AudienceAdapter(false)
        recyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        mAdapter.setOnItemChildClickListener(itemChildClickListener)

        loadData(true)
    }

    /**
     * When the event carries the remembered user's id with a different focus flag, copies the new
     * flag onto that user and redraws its row.
     */
    override fun onEvent(message: EventMessage) {
        if (message.isEvent(EventCodes.FOCUS_CHANGED)) {
            val data = message.getValue(UserInfo::class.java)
            val current = selectedUser
            if (current != null && data.id == current.id && data.is_focus != current.is_focus) {
                current.is_focus = data.is_focus
                // indexOf finds the row by equality with the stored user; -1 means it is no longer
                // listed, so nothing is redrawn.
                val index = mAdapter.data.indexOf(current)
                if (index != -1) {
                    mAdapter.setData(index, current)
                }
            }
        }
    }
}
