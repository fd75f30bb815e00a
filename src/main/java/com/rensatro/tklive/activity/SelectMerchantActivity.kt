/*
 * Lets the user pick a merchant from a paged server list and hands the chosen one back to the
 * caller as the "data" extra with RESULT_OK. The offset field starts at 0, is sent with each
 * request and is replaced by the offset from each successful non-empty response, so load-more
 * requests continue after the last page. Paging state is driven through the adapter's load-more
 * module, not a refresh layout. The adapter marks with a checked icon the merchant whose wid
 * equals the "wid" extra this screen was started with.
 */
package com.rensatro.tklive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.util.EmptyView
import com.rensatro.tklive.util.EmptyView.Builder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient

import java.io.Serializable

class SelectMerchantActivity : BaseActivity() {
    private lateinit var mAdapter: MerchantAdapter
    /**
     * Page position sent to getMerchantList; it is 0 for the first request and changes only after
     * a successful non-empty page.
     */
    private var offset = 0
    private lateinit var mListEmpty: EmptyView.EmptyViewProvider

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.title = "选择商户"
        config.showBackButton = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = RecycleViewItemDivider(this, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(this, R.color.split_line))
        dividerItemDecoration.setMargin(DensityUtils.dp2px(75), 0)
        recyclerView.addItemDecoration(dividerItemDecoration)
        // A missing "wid" extra becomes an empty string, so only a merchant whose wid is itself
        // empty would show as checked.
        mAdapter = MerchantAdapter(intent.getStringExtra("wid") ?: "")
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(itemClickListener)
        mAdapter.loadMoreModule.setOnLoadMoreListener(loadMoreListener)
        val builder = Builder(this)
        builder.setEmptyText("没有商家可供选择")
        mListEmpty = builder.build()
        fetchMerchants(true)
    }

    /**
     * Both listeners are property initializers, so they already exist when onCreate registers them
     * even though they are declared after it.
     */
    private val loadMoreListener = OnLoadMoreListener { fetchMerchants(false) }

    private val itemClickListener = OnItemClickListener { adapter, _, position ->
        val item = adapter.getItem(position)
        val intent = Intent()
        // The merchant is sent back as a Serializable extra, so the caller reads "data" with
        // getSerializableExtra.
        intent.putExtra("data", item as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun fetchMerchants(showLoading: Boolean) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        var observable = api.getMerchantList(offset)
        if (showLoading) {
            observable = observable.compose(ApiClient.applyLoading())
        }
        observable.compose(ApiClient.applySchedulers()).compose(rxLifecycle.bindToLifecycle()).subscribe(object : ApiResultCallback<ListModel<Merchant>>() {
            override fun onSuccess(result: ListModel<Merchant>) {
                // An empty result shows the empty view and returns early, leaving offset and the
                // load-more state as they were.
                if (result.total == 0) {
                    mAdapter.setEmptyView(mListEmpty.getEmptyView(false, false))
                    return
                }
                if (result.offset == 1) {
                    mAdapter.setNewInstance(result.list)
                    // After a first page, load-more is switched off when the rows do not fill the
                    // screen.
                    mAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
                } else {
                    mAdapter.addData(result.list)
                }
                if (result.hasMore) {
                    mAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    // Ends paging; with false the end-of-list footer stays visible.
                    mAdapter.loadMoreModule.loadMoreEnd(false)
                }
                offset = result.offset
            }

            override fun onFailure(e: Exception) {
                super.onFailure(e)
                // With no rows yet, the failure shows the empty view built with true as its first
                // argument; with rows already shown it only marks the load-more footer as failed,
                // which lets that page be requested again.
                if (mAdapter.getItemCount() == 0) {
                    mAdapter.setEmptyView(mListEmpty.getEmptyView(true, false))
                } else {
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_common_list

    /**
     * Implementing LoadMoreModule is what gives this adapter the loadMoreModule used in
     * fetchMerchants.
     */
    private class MerchantAdapter(private val selectedId: String) : BaseQuickAdapter<Merchant, BaseViewHolder>(R.layout.adapter_choose_merchant, null),
        com.chad.library.adapter.base.module.LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: Merchant) {
            holder.setText(R.id.tvName, item.name)
            Glide.with(holder.itemView)
                .load(item.logo)
                .placeholder(R.drawable.default_image)
                .into(holder.getView<ImageView>(R.id.ivAvatar))
            // TextUtils.equals also returns true when both values are null and false when only one
            // is.
            if (TextUtils.equals(selectedId, item.wid))
                holder.setImageResource(R.id.ivChecker, R.mipmap.icon_checked)
            else
                holder.setImageResource(R.id.ivChecker, R.mipmap.icon_uncheck)
        }
    }
}
