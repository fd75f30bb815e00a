/*
 * Builds a bottom-sheet menu with one row per material label passed in through newInstance, plus a
 * cancel button. A tap routes by the label's value: value 1 first opens the commodity list for a
 * result, value 2 opens the publish screen directly, and any other value opens video capture. The
 * label waiting for a commodity pick is kept in pendingLabel and saved with the instance state, so
 * the result callback can still start publishing after the fragment is recreated.
 */
package com.rensatro.tklive.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.activity.CaptureVideoActivity
import com.rensatro.tklive.activity.CommodityMaterialPublishActivity
import com.rensatro.tklive.activity.MaterialCommodityListActivity
import com.rensatro.tklive.model.Commodity
import com.rensatro.tklive.model.UserMaterial
import com.sdyjjj.yjys.R

/**
 * 发布素材的菜单：每个素材类型一项。商品素材（1）先选商品再进入发布页，图文素材（2）直接进入发布页，
 * 其他类型（视频）进入视频采集
 */
class PublishMaterialMenuDialog : BaseBottomSheetDialogFragment() {
    private var wid = ""
    private var unid = ""
    private var labels: List<UserMaterial.Label> = emptyList()
    // 正在为它选商品的类型
    private var pendingLabel: UserMaterial.Label? = null

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created; this also lets the callback work after recreation.
     */
    private val commodityPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val commodity = result.data?.getSerializableExtra("commodity") as? Commodity
            val label = pendingLabel
            // Publishing starts and the dialog closes only when the picker returns RESULT_OK with
            // a Commodity extra while a label is pending; otherwise the menu stays open.
            if (result.resultCode == Activity.RESULT_OK && commodity != null && label != null) {
                startPublish(label, commodity)
                dismiss()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        wid = args.getString("wid") ?: ""
        unid = args.getString("unid") ?: ""
        labels = args.getParcelableArrayList<UserMaterial.Label>("labels") ?: emptyList()
        // Restores the label waiting for a commodity pick, so a result delivered after recreation
        // still has it.
        pendingLabel = savedInstanceState?.getParcelable("pendingLabel")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pendingLabel", pendingLabel)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_publish_material_menu, container, false)
        val menu = view.findViewById<LinearLayout>(R.id.llMenu)
        // Rows follow the order of labels; with no labels, only the cancel button shows.
        labels.forEach { label ->
            menu.addView(createItem("发布" + label.label) { onLabelClick(label) })
        }
        view.findViewById<TextView>(R.id.btnCancel).apply {
            text = "取消"
            setOnClickListener { dismiss() }
        }
        return view
    }

    private fun createItem(text: String, onClick: () -> Unit): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.text_black))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50)
            )
            setOnClickListener { onClick() }
        }
    }

    private fun onLabelClick(label: UserMaterial.Label) {
        // Only value 1 keeps the dialog open while the picker runs; the other branches close it
        // right after starting their screen.
        when (label.value) {
            1 -> {
                pendingLabel = label
                val intent = Intent(requireContext(), MaterialCommodityListActivity::class.java)
                intent.putExtra("wid", wid)
                intent.putExtra("unid", unid)
                commodityPicker.launch(intent)
            }
            2 -> {
                startPublish(label, null)
                dismiss()
            }
            else -> {
                startActivity(Intent(requireContext(), CaptureVideoActivity::class.java))
                dismiss()
            }
        }
    }

    private fun startPublish(label: UserMaterial.Label, commodity: Commodity?) {
        val intent = Intent(requireContext(), CommodityMaterialPublishActivity::class.java)
        intent.putExtra("wid", wid)
        intent.putExtra("unid", unid)
        intent.putExtra("selType", label)
        // The commodity extra is added only after a commodity pick; value 2 publishing sends just
        // wid, unid and selType.
        if (commodity != null) intent.putExtra("commodity", commodity)
        startActivity(intent)
    }

    companion object {
        fun newInstance(
            wid: String,
            unid: String,
            labels: List<UserMaterial.Label>
        ): PublishMaterialMenuDialog {
            val args = Bundle()
            args.putString("wid", wid)
            args.putString("unid", unid)
            // Copied into an ArrayList because a Bundle stores parcelable lists only as that type.
            args.putParcelableArrayList("labels", ArrayList(labels))
            return PublishMaterialMenuDialog().apply { arguments = args }
        }
    }
}
