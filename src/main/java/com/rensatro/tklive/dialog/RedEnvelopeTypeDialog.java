/*
 * Shows a bottom sheet listing red envelope types, each row with a label, tip, icon and check
 * mark, and reports the tapped type to a listener. The host must call setTypes, then optionally
 * setSelectedType, before the view is created. onViewCreated then copies that list into the
 * adapter and marks the stored index. A tap marks the row in the adapter and then passes that
 * row's item to the listener, while the cancel button only dismisses.
 */
package com.rensatro.tklive.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.model.RedEnvelopeType;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

import java.util.List;

public class RedEnvelopeTypeDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener
{
	/**
	 * Held by reference from setTypes; it is null when the system recreates the fragment, which
	 * makes onViewCreated dismiss.
	 */
	private List<RedEnvelopeType> types;
	/**
	 * Index into types found by equals, or -1 when the given type is not in the list.
	 */
	private int selectedIndex;

	private RedEnvelopeTypeAdapter typeAdapter;

	private CouponTypeSelectedListener couponTypeListener;

	@NonNull
	@Override
	protected View createContentView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
	{
		View v = inflater.inflate(R.layout.dialog_red_envelope_type, null);
		RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		RecycleViewItemDivider divider = new RecycleViewItemDivider(
				getContext(),
				LinearLayoutManager.VERTICAL,
				1,
				ContextCompat.getColor(getContext(), R.color.split_line));
		// No line is drawn below the last row.
		divider.setShowLastDivider(false);
		recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(typeAdapter = new RedEnvelopeTypeAdapter());
		typeAdapter.setOnItemClickListener(itemClickListener);
		v.findViewById(R.id.btnCancel).setOnClickListener(this);
		return v;
	}

	public void setSelectedType (RedEnvelopeType type)
	{
		// Reads types, so setTypes must be called first.
		selectedIndex = types.indexOf(type);
	}

	public void setTypes (List<RedEnvelopeType> types)
	{
		this.types = types;
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick (@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position)
		{
			// The row is marked before the listener is called; with no listener registered, a tap
			// still moves the check mark.
			typeAdapter.setSelectedPosition(position);

			if (couponTypeListener != null) {
				couponTypeListener.onCouponTypeSelected(typeAdapter.getItem(position));
			}
		}
	};

	@Override
	public void onClick (View v)
	{
		if (v.getId() == R.id.btnCancel) {
			dismiss();
		}
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// 系统恢复的弹窗没有类型列表，直接关闭
		if (types == null) {
			dismissAllowingStateLoss();
			return;
		}

		// fill the list only the first time the view is created
		if (typeAdapter.getData().size() == 0) {
			typeAdapter.setNewData(types);
			// Runs after setNewData because setSelectedPosition looks up the item at this index in
			// the newly set data.
			typeAdapter.setSelectedPosition(selectedIndex);
		}
	}

	public void setOnCouponTypeSelectedListener (CouponTypeSelectedListener listener)
	{
		this.couponTypeListener = listener;
	}

	public interface CouponTypeSelectedListener
	{
		void onCouponTypeSelected (RedEnvelopeType type);
	}

	@Override
	protected float getDimAmount ()
	{
		return 0.6f;
	}

	@Override
	public void onDestroy ()
	{
		// Dropped so the dialog keeps no reference to the host after destruction.
		couponTypeListener = null;
		super.onDestroy();
	}

	private static class RedEnvelopeTypeAdapter extends BaseQuickAdapter<RedEnvelopeType, BaseViewHolder>
	{
		/**
		 * The selection is kept as the item rather than a position, and convert compares each row
		 * against it by equals.
		 */
		private RedEnvelopeType selectedType;

		public RedEnvelopeTypeAdapter ()
		{
			super(R.layout.adapter_red_envelope_type);
		}

		@Override
		protected void convert (@NonNull BaseViewHolder viewHolder, RedEnvelopeType type)
		{
			viewHolder.setText(R.id.tvName, type.label);
			viewHolder.setText(R.id.tvTip, type.tips);
			viewHolder.setImageResource(R.id.ivIcon, getIconResource(type.value));
			viewHolder.getView(R.id.ivChecker).setSelected(type.equals(selectedType));
		}

		void setSelectedPosition (int position)
		{
			RedEnvelopeType item = getItem(position);
			// On the first selection no other row shows a check, so only this row is redrawn.
			// Switching, for example from row 0 to row 2, redraws every row so row 0 loses its
			// check. Choosing the already selected item changes nothing.
			if (selectedType == null) {
				selectedType = item;
				notifyItemChanged(position);
			} else if (!item.equals(selectedType)) {
				selectedType = item;
				notifyDataSetChanged();
			}
		}

		private int getIconResource (int type)
		{
			// Value 2, and any value outside 1 to 5, yields 0.
			if (type == 1) {
				return R.mipmap.icon_coupon_glj;
			}
			if (type == 2) {
				return 0;
			} else if (type == 3) {
				return R.mipmap.icon_coupon_dh;
			} else if (type == 4) {
				return R.mipmap.icon_coupon_lm;
			} else if (type == 5) {
				return R.mipmap.icon_coupon_yx;
			}
			return 0;
		}
	}
}
