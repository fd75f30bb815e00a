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
import com.blankj.utilcode.util.z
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
    private var selectedUser: UserInfo? = null
    private val params = HashMap<String, String>()

    private val loadMoreListener = OnLoadMoreListener { loadData(false) }

    private val itemChildClickListener = OnItemChildClickListener { helper, view, position ->
        val user = helper.getItem(position) as UserInfo
        selectedUser = user
        UserInfoDialog.show(user.id, childFragmentManager)
    }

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
        val descParams = LinearLayout.LayoutParams(lp)
        descParams.topMargin = z.a(12f)
        root.addView(desc, descParams)

        return root
    }

    private fun loadData(showLoading: Boolean) {
        val loading = ApiClient.getInstance().createService(Api::class.java).getOnlineUsers(params)
        if (showLoading) {
            // The returned stream is not used; the chain below starts from the original request
            loading.k(ApiClient.applyLoading())
        }
        loading.k(ApiClient.applySchedulers())
            .k(lifecycleProvider().bindToLifecycle())
            .c(object : ApiResultCallback<ListModel<UserInfo>>() {
                @SuppressLint("SetTextI18n")
                override fun onResult(success: Boolean, result: ListModel<UserInfo>?, e: Exception?) {
                    if (success) {
                        val data = result!!
                        mBinding.rankText.text = if (data.rank == 0) "－" else data.rank.toString()
                        mBinding.valueText.text = "已贡献" + data.amount
                        if (data.total == 0) {
                            mAdapter.h0(createEmptyView())
                            return
                        }
                        mBinding.countText.text = "今日累计观众：" + data.total
                        mBinding.infoView.visibility = View.VISIBLE

                        if (data.offset == 1) {
                            mAdapter.m0(data.list)
                            mAdapter.F().g()
                        } else {
                            mAdapter.h(data.list)
                        }
                        if (data.hasMore) {
                            mAdapter.F().p()
                        } else {
                            mAdapter.F().q(false)
                        }
                        params["offset"] = data.offset.toString()
                        return
                    }

                    if (mAdapter.itemCount == 0) {
                        mAdapter.h0(createEmptyView())
                    } else {
                        mAdapter.F().r()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reg = EventBus.registrar(EventCodes.USER_INFO)
        reg.bind(this)
        reg.register(this)

        params["live_id"] = LiveSession.LIVE_ID
        params["wid"] = LiveSession.WID
        params["unid"] = LiveSession.UNID
        params["offset"] = "0"
        params["size"] = "10"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentAudienceCommonBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Glide.with(view)
            .v(PrefsHelper.getPref("avatar", ""))
            .W(R.mipmap.default_avatar)
            .k(R.mipmap.default_avatar)
            .i()
            .z0(mBinding.avatarImage)
        mBinding.nameText.text = PrefsHelper.getPref("name", "")

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = AudienceAdapter(false)
        recyclerView.adapter = mAdapter
        mAdapter.F().setOnLoadMoreListener(loadMoreListener)
        mAdapter.setOnItemChildClickListener(itemChildClickListener)

        loadData(true)
    }

    override fun onEventReceived(message: EventMessage) {
        if (message.isCode(EventCodes.USER_INFO)) {
            val data = message.getData(UserInfo::class.java)
            val current = selectedUser
            if (current != null && data.id == current.id && data.is_focus != current.is_focus) {
                current.is_focus = data.is_focus
                val index = mAdapter.v().indexOf(current)
                if (index != -1) {
                    mAdapter.e0(index, current)
                }
            }
        }
    }
}
