/*
 * Shows the server's operator list, marks the operator whose id is stored under the "YYSID"
 * preference, and lets the user switch to another one after confirming. onCreate builds the list
 * and starts the asynchronous load, and a tap then goes through showSwitchConfirm to
 * switchOperator. Switching calls changeYys and then login off the main thread. On success it
 * stores the login data, resets the HTTP base URL and restarts at HomeActivity in a new task.
 * yysId is read once, when the activity is constructed, and drives both the checkmark and the
 * check that ignores taps on the current operator.
 */
package com.rensatro.tklive.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.api.ApiClient
import com.rensatro.tklive.common.RecycleViewItemDivider
import com.rensatro.tklive.databinding.ActivityChgYysBinding
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.model.IdLabel
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.util.UserPrefs
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.progress.ProgressManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChgYysActivity : BaseActivity() {

    private lateinit var binding: ActivityChgYysBinding
    private lateinit var adapter: OperatorAdapter
    private var yysId: String = PrefsHelper.getPref("YYSID", "")

    /**
     * Stays null until the loaded list contains an item whose id equals yysId. While it is null
     * the dialog shows the shorter message.
     */
    private var currentOperator: String? = null

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "切换运营商"
    }

    /**
     * binding is lateinit, so getContentView throws if it runs before this method.
     */
    override fun initBinding() {
        binding = ActivityChgYysBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        val divider = RecycleViewItemDivider(
            this, LinearLayoutManager.VERTICAL, 2,
            ContextCompat.getColor(this, R.color.split_line)
        )
        divider.setMargin(DensityUtils.dp2px(15), DensityUtils.dp2px(15))
        binding.recyclerView.addItemDecoration(divider)
        adapter = OperatorAdapter()
        binding.recyclerView.adapter = adapter
        // This only records the id. convert reads it each time a row is bound, so the mark shows
        // up once setList delivers the rows.
        adapter.setSelectedId(yysId)

        loadOperatorList()

        adapter.setOnItemClickListener { adapter, view, position ->
            showSwitchConfirm(adapter, view, position)
        }
    }

    private fun showSwitchConfirm(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because this listener is attached only to OperatorAdapter, whose items
        // are IdLabel.
        val item = adapter.getItem(position) as IdLabel
        // Tapping the operator that is already selected does nothing.
        if (item.id == yysId) return

        var message = "切换到运营商[${item.name}]"
        if (currentOperator != null) {
            message = "你当前为[${currentOperator}]运营商,将切换至[${item.name}]"
        }
        val confirmDialog = MessageDialog(this@ChgYysActivity)
        confirmDialog.setMessage(message)
        confirmDialog.setTitle("请确定是否切换运营商")
        // Both buttons share this listener. Only the positive button starts the switch, and either
        // button closes the dialog.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switchOperator(item.id)
            }
            dialog.dismiss()
        }
        confirmDialog.setConfirmButton(R.string.confirm, listener)
        confirmDialog.setCancelButton(R.string.cancel, listener)
        confirmDialog.show()
    }

    private fun switchOperator(operatorId: String) {
        lifecycleScope.launch {
            ProgressManager.getInstance().show()
            // Null when changeYys throws, returns null or returns not ok, or when login throws.
            val loginInfo = withContext(Dispatchers.IO) {
                try {
                    val changeResult = ApiClient.service.changeYys(operatorId)
                    // The new login reuses the phone and platform_id already stored in
                    // preferences.
                    if (changeResult != null && changeResult.ok) {
                        val phone = PrefsHelper.getPref("phone", "")
                        val platformId = PrefsHelper.getPref("platform_id", "")
                        val params = mapOf(
                            "account" to phone,
                            "platform_id" to platformId
                        )
                        ApiClient.service.login(params)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // Exceptions are caught inside the IO block, so the progress indicator is dismissed on
            // every path except cancellation.
            ProgressManager.getInstance().dismiss()
            if (loginInfo != null && loginInfo.ok) {
                PrefsHelper.instance.saveLoginInfo(loginInfo)
                UserPrefs.setUserId(loginInfo.user_id)
                UserPrefs.put("PlatformID", loginInfo.platform_id)
                // 更新 HttpClient 的 baseUrl
                com.landalin.xlib.http.ApiClient.getInstance().setBaseUrl(loginInfo.api + "/")
                // 跳转到 HomeActivity
                val intent = Intent(this@ChgYysActivity, HomeActivity::class.java).apply {
                    putExtra("tabInfo", loginInfo.tab)
                    putExtra("menuUrl", loginInfo.menu)
                    // These flags clear the existing back stack, and finish() then removes this
                    // screen as well.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                finish()
            } else {
                ToastUtils.showLong("切换失败")
            }
        }
    }

    private fun loadOperatorList() {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    ApiClient.service.getYys("")
                } catch (e: Exception) {
                    null
                }
            }
            if (result != null && result.ok) {
                // find takes the first matching item. If none matches, currentOperator keeps its
                // previous value.
                result.list.find { it.id == yysId }?.let { currentOperator = it.name }
                // setList replaces the adapter's data, which rebinds rows using the selectedId set
                // in onCreate.
                adapter.setList(result.list)
            }
        }
    }

    /**
     * Each row is bound to the tvText label and the ivChecker icon in adapter_text_select.
     */
    private class OperatorAdapter : BaseQuickAdapter<IdLabel, BaseViewHolder>(R.layout.adapter_text_select, null) {

        private var selectedId: String? = null

        override fun convert(holder: BaseViewHolder, item: IdLabel) {
            holder.setText(R.id.tvText, item.name)
            // Only the row whose id equals selectedId gets the selected colour and a visible
            // checker. Every other row is reset, because recycled holders may still carry the
            // selected state.
            if (selectedId == item.id) {
                holder.setTextColorRes(R.id.tvText, R.color.label_selected)
                holder.setVisible(R.id.ivChecker, true)
            } else {
                holder.setTextColorRes(R.id.tvText, R.color.label_normal)
                holder.setVisible(R.id.ivChecker, false)
            }
        }

        /**
         * The change takes effect only for rows bound after this call.
         */
        fun setSelectedId(id: String) {
            selectedId = id
        }
    }
}
