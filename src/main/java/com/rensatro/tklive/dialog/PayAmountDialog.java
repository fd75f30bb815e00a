/*
 * Shows an amount to pay and lets the user choose between two balance sources, identified by
 * pay_type 2 (the viewSelfBalance row) and pay_type 1 (the viewMerchantBalance row). setData fills
 * the rows from the given list and picks a default. A row click looks its type up again in the
 * stored list, and updateSelection copies selectedType onto the two checker views. setData must
 * run before any row click, because getType walks payTypes.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.rensatro.tklive.databinding.DialogPayAmountBinding;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.PayType;
import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

public class PayAmountDialog extends BaseBuilderDialog<PayAmountDialog> implements View.OnClickListener {

    private DialogPayAmountBinding binding;
    private PayType selectedType;
    private List<PayType> payTypes;

    public PayAmountDialog(@NonNull Context context) {
        super(context);

        setTitleText("您需要支付");

        // Inflates into containerView, which comes from the base dialog, and attaches the views to
        // it immediately.
        binding = DialogPayAmountBinding.inflate(LayoutInflater.from(context), containerView, true);
        binding.viewSelfBalance.setOnClickListener(this);
        binding.viewMerchantBalance.setOnClickListener(this);

        binding.tvPayAmount.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#FFF5F5F5"), SizeUtils.dp2px(8.0F)));
    }

    /**
     * Returns the first entry with the matching code, or null when there is none.
     */
    private PayType getType(int type) {
        for (PayType payType : payTypes) {
            if (payType.pay_type == type) {
                return payType;
            }
        }
        return null;
    }

    /**
     * Each checker is selected only when selectedType has its code, so a null selection clears
     * both.
     */
    private void updateSelection() {
        binding.ivSelfChecker.setSelected(selectedType != null && selectedType.pay_type == 2);
        binding.ivMerchantChecker.setSelected(selectedType != null && selectedType.pay_type == 1);
    }

    public PayType getSelectedType() {
        return selectedType;
    }

    /**
     * Type 2 always becomes the default. For [type 1, type 2], type 1 is picked first and then
     * replaced; for [type 2, type 1], type 1 does not replace it. Entries with other codes are
     * ignored.
     */
    public void setData(String amount, List<PayType> types) {
        binding.tvPayAmount.setText(String.format("%s兑换券", amount));
        payTypes = types;
        for (PayType payType : types) {
            if (payType.pay_type == 2) {
                binding.viewSelfBalance.setVisibility(View.VISIBLE);
                binding.tvSelfBalance.setText(String.format("剩余%s兑换券", payType.value));
                binding.viewSelfBalance.setTag(payType);
                selectedType = payType;
            } else if (payType.pay_type == 1) {
                binding.viewMerchantBalance.setVisibility(View.VISIBLE);
                binding.tvMerchantBalance.setText(String.format("剩余%s兑换券", payType.value));
                binding.viewMerchantBalance.setTag(payType);
                if (selectedType == null) {
                    selectedType = payType;
                }
            }
        }
        updateSelection();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.viewSelfBalance) {
            selectedType = getType(2);
        } else if (view == binding.viewMerchantBalance) {
            selectedType = getType(1);
        }
        updateSelection();
    }

}
