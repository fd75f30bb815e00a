/*
 * Shows the paged list of VIP viewers for the current live session below a header whose button
 * opens a web page. onCreate sets the request parameters once. onViewCreated builds the list, adds
 * the header and loads the first page with a loading indicator, and the adapter's load-more
 * callback fetches later pages through the same loadData. After each successful page, loadData
 * saves the server's offset and page link. Tapping a row remembers that user and opens a user info
 * dialog, and a FOCUS_CHANGED event for that user updates its focus flag and redraws its row.
 */
package com.rensatro.tklive.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.adapter.AudienceAdapter
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.dialog.UserInfoDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.UserInfo
import com.rensatro.tklive.util.CommonUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import java.util.HashMap

class AudienceVipFragment : BaseFragment(), EventReceiver {

    private lateinit var mAdapter: AudienceAdapter
    /**
     * Page link from the latest successful response; the header button does nothing while it is
     * null or empty.
     */
    private var url: String? = null
    /**
     * The user tapped last, and the only one whose focus changes onEvent applies.
     */
    private var selectedUser: UserInfo? = null
    /**
     * Query parameters for every request; the offset entry is rewritten after each successful
     * page.
     */
    private val params = HashMap<String, String>()

    /**
     * Load-more pages skip the loading indicator.
     */
    private val loadMoreListener = OnLoadMoreListener { loadData(false) }

    /**
     * Saves the tapped user first so that onEvent can match the later FOCUS_CHANGED event.
     */
    private val itemChildClickListener = OnItemChildClickListener { helper, view, position ->
        val user = helper.getItem(position) as UserInfo
        selectedUser = user
        UserInfoDialog.UserInfoLoader.show(user.id, childFragmentManager)
    }

    /**
     * Builds the empty placeholder. The root has no centering gravity, so the title is placed 70dp
     * from the top, and both texts are centered only horizontally.
     */
    private fun createEmptyView(): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = ViewGroup.LayoutParams(-1, -1)

        val title = TextView(context)
        title.text = "暂无贵宾"
        title.setTextSize(17f)
        title.setTypeface(null, Typeface.BOLD)
        title.setTextColor(Color.parseColor("#BFBFBF"))
        val lp = LinearLayout.LayoutParams(-2, -2)
        lp.gravity = Gravity.CENTER
        lp.topMargin = DensityUtils.dp2px(70)
        root.addView(title, lp)

        val desc = TextView(context)
        desc.text = "成为荣耀贵族，万众瞩目"
        desc.setTextSize(12f)
        desc.setTextColor(Color.parseColor("#BFBFBF"))
        // Starts from the title's parameters, including its 70dp top margin, and replaces that
        // margin with 12dp.
        val descParams = LinearLayout.LayoutParams(lp)
        descParams.topMargin = DensityUtils.dp2px(12)
        root.addView(desc, descParams)

        return root
    }

    /**
     * Inflates the VIP header, gives its inner view a yellow background with 4dp rounded corners,
     * and wires its button to onHeaderClick.
     */
    private fun createHeaderView(): View {
        val header = LayoutInflater.from(context).inflate(R.layout.view_vip_header, null)
        val viewHeader = header.findViewById<View>(R.id.viewHeader)
        viewHeader.background = CommonUtils.createRoundedDrawable(
            ContextCompat.getColor(context!!, R.color.yellow),
            DensityUtils.dp2px(4).toFloat()
        )
        header.findViewById<View>(R.id.btn).setOnClickListener { onHeaderClick(it) }
        return header
    }

    /**
     * Requests one page of VIP users. A returned offset of 1 replaces the rows and any other
     * offset appends them; for example, offset 1 with 10 users sets those 10 rows.
     */
    private fun loadData(showLoading: Boolean) {
        var request = ApiClient.getInstance().createService(Api::class.java).getVipList(params)
        if (showLoading) {
            request = request.compose(ApiClient.applyLoading())
        }
        request.compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<UserInfo>>() {
                override fun onResult(success: Boolean, result: ListModel<UserInfo>?, e: Exception?) {
                    if (success) {
                        val data = result!!
                        // The link is saved before the empty check, so the header button works
                        // even when there are no VIP users.
                        url = data.url
                        // With a total of 0 only the placeholder is set; the offset and load-more
                        // state stay as they were.
                        if (data.total == 0) {
                            mAdapter.setEmptyView(createEmptyView())
                            return
                        }
                        if (data.offset == 1) {
                            mAdapter.setNewInstance(data.list)
                            mAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                        } else {
                            mAdapter.addData(data.list)
                        }
                        // hasMore chooses between letting the adapter ask for another page and
                        // showing its end view.
                        if (data.hasMore) {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        }
                        // The next request sends back this offset, while the first request sends
                        // 0.
                        params["offset"] = data.offset.toString()
                        return
                    }

                    // On failure, an empty list gets the placeholder, while a list that already
                    // has rows marks the pending load-more as failed.
                    if (mAdapter.itemCount == 0) {
                        mAdapter.setEmptyView(createEmptyView())
                    } else {
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    private fun onHeaderClick(view: View) {
        // Skips the launch when no link has arrived yet or the server sent an empty one.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Opens the page with the current session identifiers read at click time.
        CommonWebActivity.launch(
            activity,
            url,
            LiveSession.liveId,
            LiveSession.wid,
            LiveSession.groupId,
            LiveSession.unid,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens for FOCUS_CHANGED, with the registration bound to this fragment's lifecycle.
        val reg = EventBus.registrar(EventCodes.FOCUS_CHANGED)
        reg.bindLifecycle(this)
        reg.register(this)

        // Session values are copied once; offset starts at 0 and each page asks for 10 rows.
        params["live_id"] = LiveSession.liveId
        params["wid"] = LiveSession.wid
        params["unid"] = LiveSession.unid
        params["offset"] = "0"
        params["size"] = "10"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = AudienceAdapter(true)
        // Keeps the header shown alongside the empty placeholder, so its button stays reachable
        // when there are no VIP users.
        mAdapter.headerWithEmptyEnable = true
        recyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        mAdapter.addHeaderView(createHeaderView())
        mAdapter.setOnItemChildClickListener(itemChildClickListener)
        loadData(true)
    }

    /**
     * When the event carries the remembered user's id with a different focus flag, copies the new
     * flag onto that user and redraws its row if it is still listed.
     */
    override fun onEvent(message: EventMessage) {
        if (message.isEvent(EventCodes.FOCUS_CHANGED)) {
            val data = message.getValue(UserInfo::class.java)
            val current = selectedUser
            if (current != null && data.id == current.id && data.is_focus != current.is_focus) {
                current.is_focus = data.is_focus
                // The lookup is by equality with the stored user; -1 means the row is gone and
                // nothing is redrawn.
                val index = mAdapter.data.indexOf(current)
                if (index != -1) {
                    mAdapter.setData(index, current)
                }
            }
        }
    }
}
