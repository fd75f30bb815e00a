/*
 * Bottom-sheet dialog that edits a Streamer's text, size and text and background colors, starting
 * from the Streamer passed in the "argument_streamer" argument. onViewCreated looks up the views,
 * attaches one shared click listener and a text watcher, and then calls initViewState to load the
 * Streamer and mark the matching options as selected. Every later edit is written into that
 * Streamer and reported to the listener at once. On dismiss the edited Streamer goes to
 * onDismissed. The listener set through setOnStreamerConfigListener is cleared in onDestroy.
 */
package com.rensatro.tklive.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.rensatro.tklive.model.Streamer;
import com.rensatro.tklive.view.ColorPanelView;
import com.sdyjjj.yjys.R;

public class StreamerConfigDialog extends BaseBottomSheetDialogFragment
        implements DialogInterface.OnShowListener {

    private View backButton;
    private TextView titleView;
    private EditText contentEdit;
    private TextView countView;
    private LinearLayout sizeContainer;
    private LinearLayout textColorContainer;
    private LinearLayout bgColorContainer;

    private View selectedSizeView;
    private View selectedTextColorView;
    private View selectedBgColorView;

    private Streamer streamer;
    private StreamerConfigListener listener;

    /**
     * Removes newlines before the count and the stored content are taken, but leaves the
     * EditText's own text as typed. For example, "ab\ncd" stores "abcd" and shows "4/60". Empty
     * input keeps the text as it is, so the count reads "0/60".
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CharSequence text = s;
            if (!TextUtils.isEmpty(s)) {
                text = s.toString().replace("\n", "");
            }

            String countStr = text.length() + "/60";
            countView.setText(String.valueOf(countStr));

            // streamer must already be set here, because initViewState's setText call fires this
            // watcher.
            streamer.content = text.toString();
            if (listener != null) listener.onContentChanged(text);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * A single listener serves the back button and the children of all three option rows. It
     * decides which one was tapped by the view's parent. Tapping the option that is already
     * selected returns early, so no callback fires.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewParent parent = view.getParent();
            if (parent == sizeContainer) {
                if (selectedSizeView == view) return;
                if (selectedSizeView != null) {
                    selectedSizeView.setSelected(false);
                }
                view.setSelected(true);
                selectedSizeView = view;

                // The type is the child's position in the size row: the first child gives 0, the
                // second gives 1, and any other child gives 2.
                int type = 0;
                if (view == sizeContainer.getChildAt(0)) {
                    type = 0;
                } else if (view == sizeContainer.getChildAt(1)) {
                    type = 1;
                } else {
                    type = 2;
                }
                streamer.sizeType = type;

                if (listener != null) listener.onSizeTypeChanged(type);
            } else if (view.getParent() == textColorContainer) {
                if (selectedTextColorView == view) return;
                if (selectedTextColorView != null) {
                    selectedTextColorView.setSelected(false);
                }
                view.setSelected(true);
                selectedTextColorView = view;

                ColorPanelView colorPanel = (ColorPanelView) view;
                int color = colorPanel.getColor();
                streamer.setTextColor(color);

                if (listener != null) listener.onTextColorChanged(color);
            } else if (view.getParent() == bgColorContainer) {
                if (selectedBgColorView == view) return;
                if (selectedBgColorView != null) {
                    selectedBgColorView.setSelected(false);
                }
                view.setSelected(true);
                selectedBgColorView = view;

                ColorPanelView colorPanel = (ColorPanelView) view;
                int color = colorPanel.getColor();
                // The background is stored at alpha 128, about half opacity. For example, swatch
                // 0xFF3366CC becomes 0x803366CC. The listener gets this same value with alpha
                // applied.
                int color2 = ColorUtils.setAlphaComponent(color, 128);
                streamer.setBgColor(color2);

                if (listener != null) listener.onBgColorChanged(color2);
            } else if (view == backButton){
                dismiss();
                if (listener != null) listener.onBackPressed();
            }
        }
    };

    /**
     * Only direct children of the container get the listener; nested views inside a child do not.
     */
    private void setChildrenClickListener(ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            child.setOnClickListener(clickListener);
        }
    }

    /**
     * Works on the value returned by clone() and not on the argument object. Any edit made to it
     * is what onDismissed later reports.
     */
    private void initViewState() {
        this.streamer = ((Streamer) requireArguments()
                .getSerializable("argument_streamer")).clone();

        titleView.setText(streamer.style == 1 ?
                "长条广告" : "短条广告");

        // If either color list is empty, the Streamer is reset to defaults: empty content, size
        // type 1, and the first swatch of each color row, with the background at alpha 128.
        if (streamer.textColor.size() == 0
                || streamer.bgColor.size() == 0) {
            streamer.content = "";
            streamer.sizeType = 1;

            ColorPanelView view1 = (ColorPanelView) textColorContainer.getChildAt(0);
            int textColor = view1.getColor();
            ColorPanelView view2 = (ColorPanelView) bgColorContainer.getChildAt(0);
            int bgColor = ColorUtils.setAlphaComponent(view2.getColor(), 128);
            streamer.setTextColor(textColor);
            streamer.setBgColor(bgColor);
        }
        // setText fires contentWatcher, which writes the content back and calls onContentChanged
        // once during setup.
        contentEdit.setText(streamer.content);

        // init size
        if (streamer.sizeType == 0) {
            selectedSizeView = sizeContainer.getChildAt(0);
        } else if (streamer.sizeType == 1) {
            selectedSizeView = sizeContainer.getChildAt(1);
        } else {
            selectedSizeView = sizeContainer.getChildAt(2);
        }
        selectedSizeView.setSelected(true);

        // The first swatch whose color equals the stored text color is selected. If none match,
        // nothing is highlighted and selectedTextColorView stays null.
        int childCount = textColorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorPanelView child = (ColorPanelView) textColorContainer.getChildAt(i);
            if (Streamer.getColor(streamer.textColor) == child.getColor()) {
                child.setSelected(true);
                selectedTextColorView = child;
                break;
            }
        }

        childCount = bgColorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorPanelView child = (ColorPanelView) bgColorContainer.getChildAt(i);
            // The stored background carries alpha 128, so its alpha is set back to 255 before it
            // is compared with the opaque swatch colors.
            if (ColorUtils.setAlphaComponent(Streamer.getColor(streamer.bgColor), 255) == child.getColor()) {
                child.setSelected(true);
                selectedBgColorView = child;
                break;
            }
        }
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_streamer_config, container, false);
    }

    @Override
    public void onDestroy() {
        // Cleared before super so that callbacks from destroy or a late dismiss reach no listener.
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes the edited Streamer, including any edits made before the back button was pressed.
        if (listener != null) listener.onDismissed(streamer);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookup, wiring and state loading happen only while contentEdit is still null, so a later
        // call does not add a second text watcher or reload the state.
        if (contentEdit == null) {
            backButton = view.findViewById(R.id.btnBack);
            titleView = view.findViewById(R.id.tvDialogTitle);
            contentEdit = view.findViewById(R.id.etContent);
            countView = view.findViewById(R.id.tvContentCount);
            sizeContainer = view.findViewById(R.id.llTextSize);
            textColorContainer = view.findViewById(R.id.llTextColor);
            bgColorContainer = view.findViewById(R.id.llBackgroundColor);

            backButton.setVisibility(View.VISIBLE);
            backButton.setAlpha(1f);
            backButton.setOnClickListener(clickListener);

            contentEdit.addTextChangedListener(contentWatcher);

            setChildrenClickListener(sizeContainer);
            setChildrenClickListener(textColorContainer);
            setChildrenClickListener(bgColorContainer);

            initViewState();
        }

        // Runs on every call, but onShow does nothing.
        requireDialog().setOnShowListener(this);
    }

    public void setOnStreamerConfigListener(StreamerConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    /**
     * Each callback receives the same value just written into the Streamer. onBgColorChanged
     * therefore gets the color with alpha 128.
     */
    public interface StreamerConfigListener {
        void onContentChanged(CharSequence content);

        /**
         * @param type 0, 1 or 2 for the first, second or third size option
         */
        void onSizeTypeChanged(int type);

        void onTextColorChanged(@ColorInt int color);

        void onBgColorChanged(@ColorInt int color);

        void onDismissed(Streamer streamer);

        void onBackPressed();
    }
}
