/*
 * Bottom-sheet form for configuring and sending a red envelope during a live session. onCreate
 * seeds a base parameter map with session ids; that map is sent as-is when loading envelope types
 * and pay types, and copied and extended by buildParams for the send request. On view creation the
 * types are loaded silently and the first remaining one is selected; the user can then change the
 * type, the start time, the amount, the count and the message. Confirm validates the input and
 * then sends directly, except for type value 3, which first fetches pay types and sends only after
 * a pay type is chosen in PayAmountDialog.
 */
package com.rensatro.tklive.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.common.ClickDebounceLinkMovementMethod;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.DialogRedEnvelopeConfigBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.PayType;
import com.rensatro.tklive.model.RedEnvelopeType;
import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RedEnvelopeConfigDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    private DialogRedEnvelopeConfigBinding binding;
    private List<RedEnvelopeType> redEnvelopeTypes;
    private RedEnvelopeType selectedType;
    /**
     * Start time in Unix seconds; 0 means start immediately, and in that case no start_time key is
     * sent.
     */
    private long startTime;
    /**
     * Base request parameters filled in onCreate and reused by every request; buildParams copies
     * it so per-send keys are not added to it.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Checks run in order and stop at the first failure with a toast: a type must be selected, the
     * amount must be non-empty and not zero, and the count may be empty but not zero.
     */
    private boolean validateInput() {
        if (selectedType == null) {
            Toast.makeText(getContext(), "请选择红包类型", Toast.LENGTH_SHORT).show();
            return false;
        }

        String amount = binding.etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount) || Float.parseFloat(binding.etAmount.getText().toString()) == 0) {
            Toast.makeText(getContext(), "请输入金额", Toast.LENGTH_SHORT).show();
            return false;
        }

        String count = binding.etCount.getText().toString().trim();
        // An empty count passes here because buildParams then falls back to the field's hint.
        if (!TextUtils.isEmpty(count) && Integer.parseInt(binding.etCount.getText().toString()) == 0) {
            Toast.makeText(getContext(), "请输入大于1的红包个数", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    private HashMap<String, String> buildParams() {
        // Working on a copy leaves this.params holding only the session ids for the later type and
        // pay-type queries.
        HashMap params = new HashMap<>(this.params);
        params.put("nums", TextUtils.isEmpty(binding.etCount.getText().toString()) ? binding.etCount.getHint().toString() : binding.etCount.getText().toString());
        params.put("total", binding.etAmount.getText().toString());
        // An empty message is sent as the hint text, so the request always carries a non-empty
        // info value when the hint is set.
        params.put("info", TextUtils.isEmpty(binding.etMessage.getText()) ? binding.etMessage.getHint().toString() : binding.etMessage.getText().toString());
        // Requires selectedType to be non-null, which onClick ensures by calling validateInput
        // first.
        params.put("type", String.valueOf(selectedType.value));
        params.put("label", selectedType.label);
        if (startTime != 0) {
            params.put("start_time", String.valueOf(startTime));
        }

        return params;
    }

    private void sendRedEnvelope(HashMap<String, String> params) {
        ApiClient.getInstance().createService(Api.class)
                .openRedEnvelope(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResult item) {
                        ToastUtils.showShort("红包发送成功");
                        dismiss();
                    }
                });
    }

    /**
     * Returns a new list with every entry whose pay_type is 3 removed; a null input gives an empty
     * list rather than null.
     */
    private List<PayType> filterPayTypes(List<PayType> payTypes) {
        List<PayType> newPayTypes = new ArrayList<>();

        if (payTypes == null) {
            return newPayTypes;
        }

        for (PayType payType : payTypes) {
            if (payType.pay_type != 3) {
                newPayTypes.add(payType);
            }
        }

        return newPayTypes;
    }

    /**
     * Returns a new list without entries whose value is 1 or 2; a null input gives an empty list,
     * so callers can check size() safely.
     */
    private List<RedEnvelopeType> filterRedEnvelopeTypes(List<RedEnvelopeType> types) {
        List<RedEnvelopeType> newTypes = new ArrayList<>();

        if (types == null) {
            return newTypes;
        }

        for (RedEnvelopeType type : types) {
            if (type.value != 1 && type.value != 2) {
                newTypes.add(type);
            }
        }

        return newTypes;
    }

    private void fetchPayTypes() {
        ApiClient.getInstance().createService(Api.class)
                .exchangeBalance(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<ListModel<PayType>>() {
                    @Override
                    protected void onSuccess(@NonNull ListModel<PayType> item) {
                        List<PayType> payTypes = filterPayTypes(item.getList());
                        showPayDialog(binding.etAmount.getText().toString(), payTypes);
                    }
                });
    }

    /**
     * With openDialog false this is a silent preload from onViewCreated; with true it adds the
     * loading transformer and opens the type picker once the list arrives.
     */
    private void loadRedEnvelopeTypes(boolean openDialog) {
        ApiClient.getInstance().createService(Api.class)
                .getRedEnvelopeTypes(params)
                .compose(openDialog ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<RedEnvelopeType>>() {
                    @Override
                    protected void onSuccess(@NonNull ListModel<RedEnvelopeType> item) {
                        redEnvelopeTypes = RedEnvelopeConfigDialog.this.filterRedEnvelopeTypes(item.getList());
                        // An empty list leaves selectedType null, so the next tap on the type row
                        // calls this method again instead of opening an empty picker.
                        if (redEnvelopeTypes.size() == 0) {

                            return;
                        }
                        // The first remaining type becomes the default, so after a preload the
                        // form is immediately usable.
                        selectedType = redEnvelopeTypes.get(0);
                        refreshTypeViews();

                        if (openDialog) {
                            showTypePicker();
                        }
                    }
                });
    }

    private void onPayTypeSelected(DialogInterface dialog, int which) {
        dialog.dismiss();

        // This cast relies on the interface passed to the confirm callback being the
        // PayAmountDialog created in showPayDialog.
        PayAmountDialog payAmountDialog = (PayAmountDialog) dialog;

        PayType payType = payAmountDialog.getSelectedType();

        // Fresh parameters are built here, at confirm time in the pay dialog, so they reflect the
        // form as it is now; pay_type is the only key added on top.
        HashMap<String, String> params = buildParams();
        params.put("pay_type", String.valueOf(payType.pay_type));
        sendRedEnvelope(params);
    }


    private void onDateSelected(DateTimePickerDialog picker, Calendar calendar) {
        // Milliseconds are truncated to whole seconds, e.g. 90,500 ms becomes 90;
        // showDateTimePicker multiplies by 1000 to restore the preselected time.
        startTime = calendar.getTimeInMillis() / 1000L;
        binding.tvDate.setText(CommonUtils.formatTime(calendar.getTimeInMillis(), "MM-dd HH:mm"));
        picker.dismiss();
    }

    private void onTypeSelected(RedEnvelopeTypeDialog dialog, RedEnvelopeType type) {
        dialog.dismiss();

        selectedType = type;

        refreshTypeViews();
    }

    private void onTimeOptionSelected(BottomActionSheet sheet, int position) {
        // Position 0 resets to an immediate start and clears startTime; position 1 opens the
        // picker, which sets startTime only if a date is then chosen; the sheet closes in both
        // cases.
        if (position == 0) {
            binding.tvDate.setText("立即开抢");
            startTime = 0;
        } else if (position == 1) {
            showDateTimePicker();
        }

        sheet.dismiss();
    }

    /**
     * Requires selectedType to be non-null. The tip view is changed only for values 3, 4 and 5, so
     * any other value keeps whatever tip the previous type left.
     */
    private void refreshTypeViews() {
        RedEnvelopeType type = selectedType;
        binding.tvType.setText(type.label);
        binding.tvAmountUnit.setText(type.unit);
        binding.etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        binding.etAmount.setHint("0.00");
        if (type.value == 3) {
            // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when
            // switching types.
            binding.tvTypeAmountTip.setVisibility(View.INVISIBLE);
        } else if (type.value == 5) {
            binding.tvTypeAmountTip.setText("营销券无需花钱，可按需填写金额");
            binding.tvTypeAmountTip.setVisibility(View.VISIBLE);
        } else if (type.value == 4) {
            binding.tvTypeAmountTip.setText(String.format("个人余额: %s%s", type.my_amount, type.unit));
            binding.tvTypeAmountTip.setVisibility(View.VISIBLE);
        }
    }

    private void showPayDialog(String payAmount, List<PayType> payTypes) {
        PayAmountDialog dialog = new PayAmountDialog(getContext());
        dialog.setData(payAmount, payTypes);
        ((PayAmountDialog) dialog.setConfirmButton("确定", (d, which) -> {
            onPayTypeSelected(d, which);
        })).setCancelButton("取消", null);
        dialog.show();
    }

    private void showDateTimePicker() {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.setOnDateSelectedListener((picker, calendar) -> {
            onDateSelected(picker, calendar);
        });

        // The selectable range runs from now to 24 hours later; 1 * 24 * 60 * 60 * 1000 =
        // 86,400,000 ms still fits in an int.
        dialog.setStartDate(Calendar.getInstance());
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endCalendar.getTimeInMillis() + 1 * 24 * 60 * 60 * 1000);
        dialog.setEndDate(endCalendar);
        // An existing start time is preselected so reopening the picker continues from the last
        // choice.
        if (startTime != 0) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(startTime * 1000);
            dialog.setSelectedDate(selectedCalendar);
        }

        dialog.show(getChildFragmentManager(), "DateTimePickerDialog");
    }

    private void showTypePicker() {
        RedEnvelopeTypeDialog dialog = new RedEnvelopeTypeDialog();
        dialog.setOnCouponTypeSelectedListener(type -> {
            onTypeSelected(dialog, type);
        });

        dialog.setTypes(redEnvelopeTypes);
        dialog.setSelectedType(selectedType);
        // Shown with the child fragment manager, so the picker belongs to this sheet.
        dialog.show(getChildFragmentManager(), "RedEnvelopeTypeDialog");
    }

    private void showTimeOptions() {
        BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
        builder.setItems("立即开抢", "设置其他时间");
        builder.setOnItemClickListener((sheet, position) -> {
            onTimeOptionSelected(sheet, position);
        });
        BottomActionSheet actionSheet = builder.build();
        actionSheet.showSheet(getChildFragmentManager());

    }

    @Override
    @NonNull
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogRedEnvelopeConfigBinding.inflate(inflater, container, false);
        binding.tvRecord.setOnClickListener(this);
        binding.tvDateTip.setMovementMethod(ClickDebounceLinkMovementMethod.getInstance());
        binding.viewType.setOnClickListener(this);
        binding.viewDate.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);

        CommonUtils.limitDecimalInput(binding.etAmount);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are ignored before any branch runs, which keeps
        // confirm from sending twice.
        if (CommonUtils.isDoubleClick(this)) {
            return;
        }

        if (v == binding.tvRecord) {
            // This sheet closes itself, so the record dialog is shown on the activity's fragment
            // manager rather than on this sheet's child manager.
            dismiss();
            RedEnvelopeRecordDialog redEnvelopeRecordDialog = new RedEnvelopeRecordDialog();
            redEnvelopeRecordDialog.show(getActivity().getSupportFragmentManager(), "RedEnvelopeRecordDialog");
        } else if (v.getId() == R.id.viewType) {
            // A null selection means the preload has not produced a type yet, so the types are
            // fetched with a loading indicator and the picker opens afterwards.
            if (selectedType == null) {
                loadRedEnvelopeTypes(true);
            } else {
                showTypePicker();
            }
        } else if (v.getId() == R.id.viewDate) {
            // With no time set the picker opens directly; otherwise a sheet offers to reset to an
            // immediate start or pick another time.
            if (startTime == 0) {
                showDateTimePicker();
            } else {
                showTimeOptions();
            }
        } else if (v.getId() == R.id.btnConfirm) {
            if (!validateInput()) {
                return;
            }

            // Type value 3 has to choose a payment method first, so sending is deferred to
            // onPayTypeSelected.
            if (selectedType.value == 3) {
                fetchPayTypes();
            } else {
                HashMap<String, String> params = buildParams();
                sendRedEnvelope(params);
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These ids are set here, before the view exists, so the preload started in onViewCreated
        // already sends them.
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SpannableString spannableString = new SpannableString(binding.tvDateTip.getText());
        // The last three characters of the tip open the timing explanation
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RedEnvelopeTimingDialog dialog = new RedEnvelopeTimingDialog(getContext());
                dialog.show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in white instead of the default link color; super still
                // applies the underline.
                ds.setColor(Color.WHITE);
            }
        }, spannableString.length() - 3, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.tvDateTip.setText(spannableString);

        loadRedEnvelopeTypes(false);
    }

    @Override
    protected Drawable getDialogBackground() {
        // 8 dp is converted to pixels and used for the first two corner radii, with 0 for the last
        // two, on the primary color.
        float radius = SizeUtils.dp2px(8.0F);
        return CommonUtils.createCornerRadiiDrawable(ContextCompat.getColor(getContext(), R.color.primary), radius, radius, 0f, 0f);
    }


}
