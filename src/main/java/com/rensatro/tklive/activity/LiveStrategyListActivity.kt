/*
 * Shows a vertical list of strategy entries fetched from the server and opens a detail screen for
 * the tapped entry. onCreate sets up the RecyclerView and adapter, registers the click handler,
 * then starts the single request. That request fills the adapter when it succeeds. Each click
 * reads the tapped item back from the adapter and sends its id and title to
 * LiveStrategyDetailActivity.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.StrategyItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient

class LiveStrategyListActivity : BaseActivity() {

    /**
     * Binds each StrategyItem's title into the tv view; the null data argument means the list
     * starts empty until setList is called.
     */
    private class StrategyAdapter : BaseQuickAdapter<StrategyItem, BaseViewHolder>(
        R.layout.adapter_text_info, null
    ) {
        override fun convert(holder: BaseViewHolder, item: StrategyItem) {
            holder.setText(R.id.tv, item.title)
        }
    }

    /**
     * Assigned in onCreate before loadStrategies runs, because the success callback and the click
     * handler both read it.
     */
    private lateinit var mAdapter: StrategyAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_common_list
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "主播攻略"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds a 2-pixel gap above every row, including the first.
                outRect.top = 2
            }
        })
        mAdapter = StrategyAdapter()
        recyclerView.setAdapter(mAdapter)
        mAdapter.setOnItemClickListener(this::onItemClick)
        loadStrategies()
    }

    private fun loadStrategies() {
        // Calls getAnchorStrategies(0, 30) and binds the subscription to the activity lifecycle,
        // so the callback is not kept past that lifecycle.
        ApiClient.getInstance().createService(Api::class.java)
            .getAnchorStrategies(0, 30)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<ListModel<StrategyItem>>() {
                override fun onSuccess(result: ListModel<StrategyItem>) {
                    // setList replaces all current rows with the returned list.
                    mAdapter.setList(result.list)
                }

            })
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        // The cast holds because the only listener registration is on mAdapter, whose items are
        // StrategyItem.
        val item = adapter.getItem(pos) as StrategyItem
        val intent = Intent(this, LiveStrategyDetailActivity::class.java)
        // The detail screen receives the entry under the keys "id" and "title".
        intent.putExtra("id", item.id)
        intent.putExtra("title", item.title)
        startActivity(intent)
    }

}
