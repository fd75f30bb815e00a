/*
 * Lists live-streaming platforms and switches the user's login to the tapped one. onCreate reads
 * the isFromLogin flag and builds the list with a divider. It marks the platform saved in prefs
 * and loads the list with status 0. A tap calls switchLogin with the stored phone, and
 * PlatformSwitchCallback saves the result and restarts into HomeActivity. Both requests are bound
 * to the activity lifecycle, and their errors are shown as toasts.
 */
package com.rensatro.tklive.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Platform
import com.rensatro.tklive.util.PrefsHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient

class SwitchPlatformActivity : BaseActivity() {

    private lateinit var adapter: PlatformAdapter
    /**
     * Read from the "isFromLogin" extra. When true, every tap performs a switch, even on the
     * platform already saved.
     */
    private var fromLogin: Boolean = false
    /**
     * Outside the login flow, tapping the platform whose id equals the saved platform_id just
     * closes the screen without a request. Any other platform triggers switchLogin.
     */
    private val itemClickListener = OnItemClickListener { adapter, view, pos ->
        val item = adapter.getItem(pos) as Platform
        val account = PrefsHelper.getPref("phone", "")
        if (fromLogin) {
            switchPlatform(item, account)
        } else {
            val platformId = PrefsHelper.getPref("platform_id", "")
            if (TextUtils.equals(platformId, item.platform_id)) {
                finish()
            } else {
                switchPlatform(item, account)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.apply {
            showBackButton = true
            showTitleBar = true
            title = "选择直播平台"
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_common_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromLogin = intent.getBooleanExtra("isFromLogin", false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(RecycleViewItemDivider(this,
            LinearLayoutManager.VERTICAL,
            2,
            ContextCompat.getColor(this, R.color.split_line)
        ).apply {
            setMargin(DensityUtils.dp2px(15),DensityUtils.dp2px(15))
        })
        adapter = PlatformAdapter()
        recyclerView.adapter = adapter
        // Set before any data arrives, so the first bind already shows the selected tag on the
        // saved platform.
        adapter.setPlatformId(PrefsHelper.getPref("platform_id", ""))
        adapter.setOnItemClickListener(itemClickListener)
        // Loads with status 0. On error the toast appears and the list stays empty.
        loadPlatforms(0)
    }

    private fun loadPlatforms(status: Int) {
        ApiClient.getInstance()
            .createService(Api::class.java)
            .getLoginPlatforms(status)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<ListModel<Platform>>() {
                override fun onSuccess(t: ListModel<Platform>) {
                    // Replaces the whole adapter contents with the returned list.
                    adapter.setList(t.list)
                }
            })
    }

    /**
     * Passes this activity to the callback so it can start HomeActivity and finish this screen on
     * success.
     */
    private fun switchPlatform(item: Platform, account: String) {
        ApiClient.getInstance()
            .createService(Api::class.java)
            .switchLogin(item.platform_id, account)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(PlatformSwitchCallback(item, this))
    }

    /**
     * Binds each Platform to the adapter_platform row. The selected platform id is kept so each
     * row can show or hide its tag.
     */
    private class PlatformAdapter : BaseQuickAdapter<Platform, BaseViewHolder>(R.layout
        .adapter_platform,null) {

        private var platformId: String? = null

        override fun convert(holder: BaseViewHolder, item: Platform) {
            val context = holder.itemView.context
            holder.setText(R.id.tvName, item.name)
            // Example: num 12 is shown as "12个直播间".
            holder.setText(R.id.tvLiveRoomCount, "${item.num}个直播间")
            // The tag is visible only on the row whose platform_id equals the stored id.
            // TextUtils.equals treats two nulls as equal and one null as unequal.
            holder.setVisible(R.id.tvSelectedTag, TextUtils.equals(platformId, item.platform_id))
            // Shows a placeholder while loading and crops the icon to fill its view with 4 dp
            // rounded corners.
            Glide.with(context)
                .load(item.icon)
                .placeholder(R.drawable.default_image)
                .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
                .into(holder.getView<ImageView>(R.id.ivAvatar))
        }

        fun setPlatformId(platformId: String?) {
            this.platformId = platformId
        }

    }

}
