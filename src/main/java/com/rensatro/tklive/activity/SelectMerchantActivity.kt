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
import com.rensatro.tklive.dp
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.util.EmptyView
import com.rensatro.tklive.util.EmptyView.DefaultProvider.Builder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.e.d_2
import com.chad.library.adapter.base.e.h_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient

import java.io.Serializable

class SelectMerchantActivity : BaseActivity() {
    private lateinit var mAdapter: MerchantAdapter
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
        dividerItemDecoration.setMargin(75.dp, 0)
        recyclerView.addItemDecoration(dividerItemDecoration)
        mAdapter = MerchantAdapter(intent.getStringExtra("wid") ?: "")
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(itemClickListener)
        mAdapter.F().setOnLoadMoreListener(loadMoreListener)
        val builder = Builder(this)
        builder.empty("没有商家可供选择")
        mListEmpty = builder.build()
        fetchMerchants(true)
    }

    private val loadMoreListener = h_2 { fetchMerchants(false) }

    private val itemClickListener = d_2 { adapter, _, position ->
        val item = adapter.getItem(position)
        val intent = Intent()
        intent.putExtra("data", item as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun fetchMerchants(showLoading: Boolean) {
        val api = ApiClient.getInstance().createService(Api::class.java)
        val observable = api.getMerchantList(offset)
        if (showLoading) {
            observable.k(ApiClient.applyLoading())
        }
        observable.k(ApiClient.applySchedulers()).k(rxLifecycle.bindToLifecycle()).c(object : ApiResultCallback<ListModel<Merchant>>() {
            override fun onSuccess(result: ListModel<Merchant>) {
                if (result.total == 0) {
                    mAdapter.h0(mListEmpty.getEmptyView(false, false))
                    return
                }
                if (result.offset == 1) {
                    mAdapter.m0(result.list)
                    mAdapter.F().g()
                } else {
                    mAdapter.h(result.list)
                }
                if (result.hasMore) {
                    mAdapter.F().p()
                } else {
                    mAdapter.F().q(false)
                }
                offset = result.offset
            }

            override fun onFailure(e: Exception) {
                super.onFailure(e)
                if (mAdapter.getItemCount() == 0) {
                    mAdapter.h0(mListEmpty.getEmptyView(true, false))
                } else {
                    mAdapter.F().r()
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_common_list

    private class MerchantAdapter(private val selectedId: String) : BaseQuickAdapter<Merchant, BaseViewHolder>(R.layout.adapter_choose_merchant, null),
        com.chad.library.adapter.base.g.d_2 {
        override fun o(holder: BaseViewHolder, item: Merchant) {
            holder.setText(R.id.tvName, item.name)
            Glide.with(holder.itemView)
                .load(item.logo)
                .W(R.drawable.default_image)
                .into(holder.getView<ImageView>(R.id.ivAvatar))
            if (TextUtils.equals(selectedId, item.wid))
                holder.setImageResource(R.id.ivChecker, R.mipmap.icon_checked)
            else
                holder.setImageResource(R.id.ivChecker, R.mipmap.icon_uncheck)
        }
    }
}
