/*
 * Shows a paged, searchable product list in single-select mode and returns the chosen Commodity to
 * the caller. One params map carries wid, unid, isMaterial, keywords and the paging offset across
 * every loadData call. A reset reload sets offset to 0 and replaces the list; a load-more appends
 * and takes the next offset from the response. The current choice is kept in selected and
 * reapplied to each new page, so a picked item stays marked.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient
import com.rensatro.tklive.adapter.CommodityAdapter
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityMaterialCommodityListBinding
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.Commodity
import com.rensatro.tklive.model.ListModel

/**
 * 选择素材关联的商品（community/hotProduct-list，可搜索、分页）：
 * 参数 wid、unid、commodity（已选的），确定后以 commodity 返回选中的商品
 */
class MaterialCommodityListActivity : BaseActivity() {
    private lateinit var binding: ActivityMaterialCommodityListBinding
    private val adapter = CommodityAdapter(0)
    /**
     * Shared request state: keywords persists between searches, and each response overwrites
     * offset.
     */
    private val params = HashMap<String, String>()
    private var selected: Commodity? = null

    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.searchBinding.btnSearch -> {
                    KeyboardUtils.hideSoftInput(this@MaterialCommodityListActivity)
                    // An empty search box still sends keywords, as an empty value that replaces
                    // any earlier keyword.
                    params["keywords"] = binding.searchBinding.etSearch.text.toString().trim()
                    loadData(true)
                }
                binding.cancelButton -> finish()
                binding.confirmButton -> confirm()
            }
        }
    }

    override fun initBinding() {
        binding = ActivityMaterialCommodityListBinding.inflate(layoutInflater)
    }

    override fun getContentView(): LinearLayout = binding.root

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "选择商品"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller's current pick, if any, is marked by id once its page loads.
        selected = intent.getSerializableExtra("commodity") as? Commodity
        params["wid"] = intent.getStringExtra("wid") ?: ""
        params["unid"] = intent.getStringExtra("unid") ?: ""
        params["isMaterial"] = "1"

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        adapter.setSelectMode(true, 1)
        adapter.setOnItemClickListener { item, position -> onItemClick(item, position) }
        // Pull-to-refresh is off. Only search reloads from the start, and load-more appends.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setOnLoadMoreListener { loadData(false) }
        binding.emptyText.text = "暂无商品"
        binding.searchBinding.btnSearch.setOnClickListener(clickListener)
        binding.cancelButton.setOnClickListener(clickListener)
        binding.confirmButton.setOnClickListener(clickListener)
        loadData(true)
    }

    private fun loadData(reset: Boolean) {
        if (reset) params["offset"] = "0"
        var observable = ApiClient.getInstance().createService(Api::class.java)
            .getHotProducts(params)
            .compose(ApiClient.applySchedulers())
        // The loading indicator is shown only for full reloads, not while paging.
        if (reset) observable = observable.compose(ApiClient.applyLoading())
        observable.compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<Commodity>>() {
                override fun onResult(success: Boolean, result: ListModel<Commodity>?, e: Exception?) {
                    // Called before the success check, so a failed page still ends the load-more
                    // state.
                    binding.refreshLayout.finishLoadMore()
                    if (!success || result == null) return
                    // Selection is matched by id, so the same product arriving as a new object on
                    // a fresh page is still marked.
                    result.list.forEach { it.isSelected = it.id == selected?.id }
                    if (reset) adapter.replaceItems(result.list) else adapter.addItems(result.list)
                    // The next offset comes from the response. For example, a first page reporting
                    // offset 20 makes the next load-more request start at 20.
                    params["offset"] = result.offset.toString()
                    // When hasMore is false, further load-more requests stop.
                    binding.refreshLayout.setNoMoreData(!result.hasMore)
                    // The check uses the adapter's total count, so an empty later page does not
                    // show the empty view while earlier items remain.
                    binding.emptyLayout.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
    }

    // 单选：选中一个时取消其他的
    private fun onItemClick(item: Commodity, position: Int) {
        // Clears every other marked row first, including one marked from the initial selection, so
        // at most one item stays selected.
        adapter.commodities.forEachIndexed { index, commodity ->
            if (commodity.isSelected && commodity !== item) {
                commodity.isSelected = false
                adapter.notifyItemChanged(index)
            }
        }
        // Tapping the selected item again unselects it and clears selected.
        item.isSelected = !item.isSelected
        selected = if (item.isSelected) item else null
        adapter.notifyItemChanged(position)
    }

    private fun confirm() {
        val commodity = selected
        if (commodity == null) {
            ToastUtils.showShort("请选择商品")
            return
        }
        // The Commodity is returned under the same "commodity" key that was read on entry.
        setResult(RESULT_OK, Intent().putExtra("commodity", commodity))
        finish()
    }
}
