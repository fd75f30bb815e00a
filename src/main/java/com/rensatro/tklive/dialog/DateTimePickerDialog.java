/*
 * Shows a date-time picker in a dialog pinned to the bottom of the screen at full width. Callers
 * set the start, end and selected dates and the listener before the dialog shows. onViewCreated
 * copies each non-null date into the picker once, so a setter called after the view exists does
 * not reach the picker already on screen. The confirm button passes the picker's current date to
 * the listener, and only the cancel button dismisses the dialog.
 */
package com.rensatro.tklive.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensatro.tklive.view.pickerView.DateTimePickerView;
import com.sdyjjj.yjys.R;

import java.util.Calendar;

public class DateTimePickerDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private DateTimePickerView pickerView;
    private CharSequence title;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar selectedDate;
    private OnDateSelectedListener listener;

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(DateTimePickerDialog dialog, Calendar calendar);
    }

    /**
     * Confirm leaves the dialog open, so dismissing after a choice is up to the listener; with no
     * listener set, confirm does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        } else if (v.getId() == R.id.tvSure) {
            if (listener != null) {
                listener.onDateSelected(this, pickerView.getSelectedDate());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialogFragmentStyle);
    }

    /**
     * The inflated view is kept across view recreation; when it is reused, its old parent is
     * emptied so it can be attached again, since a view that still has a parent cannot be added to
     * another.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_date_time_picker, null);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeAllViews();
            }
        }
        return rootView;
    }

    /**
     * Window attributes are set here because the dialog and its window exist by the time the
     * fragment starts; MATCH_PARENT width plus BOTTOM gravity give the full-width bottom layout.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /**
     * A null date is skipped, which leaves the picker's own value for that bound or selection in
     * place.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView btnCancel = view.findViewById(R.id.tvCancel);
        TextView btnSure = view.findViewById(R.id.tvSure);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        pickerView = view.findViewById(R.id.datePickerView);

        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (startDate != null) {
            pickerView.setStartDate(startDate);
        }
        if (selectedDate != null) {
            pickerView.setSelectedDate(selectedDate);
        }
        if (endDate != null) {
            pickerView.setEndDate(endDate);
        }
    }

    /**
     * The listener is read at click time, so setting it after the dialog is shown still takes
     * effect on the next confirm.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }
}
