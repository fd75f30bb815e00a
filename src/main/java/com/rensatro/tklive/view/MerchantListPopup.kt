/*
 * Shows a popup that lists merchants. The merchant whose wid matches the current selection is
 * marked in green with a check icon. Call initSelection before the popup is created, because
 * onCreate hands merchantList to the adapter and the binder reads selMerchant. While binding, the
 * adapter remembers which row is selected. A click then uses that stored row to redraw the old row
 * alongside the new one before telling the listener.
 */
package com.rensatro.tklive.view

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.impl.PartShadowPopupView
import com.sdyjjj.yjys.R

class MerchantListPopup(context: Context) : PartShadowPopupView(context) {
    private lateinit var merchantList: MutableList<Merchant>
    private lateinit var selMerchant: Merchant
    /**
     * Adapter position of the row last bound as selected; it stays -1 until a matching row is
     * bound.
     */
    private var selectedPosition = -1
    private var listener: OnMerchantSelectedListener? = null

    /**
     * Caps the popup at 360 dp, converted to pixels, so a long list scrolls inside it.
     */
    override fun getMaxHeight(): Int = DensityUtils.dp2px(360)

     fun setOnMerchantSelectedListener(listener: OnMerchantSelectedListener) {
        this.listener = listener
    }

    fun initSelection(merchant: Merchant, merchantList: MutableList<Merchant>) {
        this.selMerchant = merchant
        this.merchantList = merchantList
    }

    override fun onCreate() {
        super.onCreate()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val divider = RecycleViewItemDivider(
            context, RecyclerView.VERTICAL, 1,
            CommonUtils.getColorById(R.color.split_line)
        )
        divider.setMargin(DensityUtils.dp2px(15), DensityUtils.dp2px(15))
        recyclerView.addItemDecoration(divider)
        val adapter = object : BaseQuickAdapter<Merchant, BaseViewHolder>(
            R.layout.adapter_text_select) {
            override fun convert(holder: BaseViewHolder, item: Merchant) {
                holder.setText(R.id.tvText, item.name)
                // Selection is matched by wid, not by object identity.
                val isSelected = selMerchant.wid == item.wid
                if (isSelected) {
                    // Recorded at bind time so a later click knows which row to repaint as
                    // unselected.
                    selectedPosition = holder.adapterPosition
                }
                holder.setTextColorRes(
                    R.id.tvText,
                    if (isSelected) R.color.green else R.color.text_black
                )
                holder.setGone(R.id.ivChecker, !isSelected)
            }
        }

        // 禁用局部更新动画
        recyclerView.itemAnimator?.changeDuration = 0

        adapter.setOnItemClickListener { clickedAdapter, _, i ->
            onMerchantItemClick(clickedAdapter, i)
        }

        adapter.setNewInstance(merchantList)

        recyclerView.adapter = adapter
    }

    /**
     * 商家item点击事件
     */
    private fun onMerchantItemClick(
        adapter: BaseQuickAdapter<*, *>,
        position: Int
    ) {
        val merchant = adapter.getItem(position) as Merchant
        val changed = selMerchant.wid != merchant.wid
        if (changed) {
            // selMerchant is replaced before both notifications so the rebinds compare against the
            // new merchant. For example, with row 2 selected, a click on row 5 repaints row 2
            // plain and row 5 green, and selectedPosition becomes 5.
            selMerchant = merchant
            adapter.notifyItemChanged(selectedPosition)
            adapter.notifyItemChanged(position)
        }
        // Fires on every click, with changed false when the already selected merchant is tapped
        // again.
        listener?.onMerchantSelected(merchant, changed)
    }

    interface OnMerchantSelectedListener {
        fun onMerchantSelected(merchant: Merchant, changed: Boolean)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_merchant_list
    }
}
