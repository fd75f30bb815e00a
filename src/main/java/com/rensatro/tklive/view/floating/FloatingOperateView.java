/*
 * Draggable overlay with a column of four round buttons and a hidden comment list beside it. Each
 * button toggles its own state flag, repaints its background for that state, and reports the new
 * state to the single OnButtonClickListener; the return button reports only the click. The chat
 * button also shows or hides the list. The camera button only flips state, leaving any camera
 * window to the listener.
 */
package com.rensatro.tklive.view.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.rensatro.tklive.adapter.LiveMessageAdapter;

/**
 * 录屏直播退到后台时的悬浮操作栏：返回直播页、暂停/继续推流、显示评论、打开摄像头悬浮窗；可拖动
 */
public class FloatingOperateView extends FloatingLayout {

    public interface OnButtonClickListener {
        void onChatClick(View v, boolean checked);

        void onCameraClick(View v, boolean checked);

        void onReturnClick(View v);

        void onPlayClick(View v, boolean checked);
    }

    /**
     * ARGB: translucent black for unchecked buttons and translucent red for checked ones.
     */
    private static final int NORMAL_COLOR = 0x99000000;
    private static final int CHECKED_COLOR = 0xCCFF3345;

    private final TextView playButton;
    private final TextView chatButton;
    private final TextView cameraButton;
    private final RecyclerView recyclerView;
    private final LiveMessageAdapter adapter;
    private OnButtonClickListener listener;
    /**
     * Starts as playing, so the play button starts with its pause label and unchecked.
     */
    private boolean playing = true;
    private boolean chatOpen;
    private boolean cameraOpen;

    public FloatingOperateView(@NonNull Context context) {
        // Window starts at the left edge, a third of the screen height down.
        super(context, 0, ScreenUtils.getScreenHeight() / 3);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        // Buttons stack top to bottom in this order.
        TextView returnButton = addButton(buttons, "返回");
        playButton = addButton(buttons, "暂停");
        chatButton = addButton(buttons, "评论");
        cameraButton = addButton(buttons, "镜头");

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LiveMessageAdapter(context);
        recyclerView.setAdapter(adapter);
        GradientDrawable listBackground = new GradientDrawable();
        listBackground.setColor(0x66000000);
        listBackground.setCornerRadius(SizeUtils.dp2px(8));
        recyclerView.setBackground(listBackground);
        int padding = SizeUtils.dp2px(6);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setVisibility(GONE);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(SizeUtils.dp2px(220), SizeUtils.dp2px(180));
        listParams.topMargin = SizeUtils.dp2px(6);
        content.addView(recyclerView, listParams);
        // Gestures starting on the list scroll it instead of moving the window.
        setNoDragView(recyclerView);

        returnButton.setOnClickListener(v -> {
            if (listener != null) listener.onReturnClick(v);
        });
        playButton.setOnClickListener(v -> {
            // Toggles first, so the listener receives the new playing state.
            setIsPlaying(!playing);
            if (listener != null) listener.onPlayClick(v, playing);
        });
        chatButton.setOnClickListener(v -> {
            chatOpen = !chatOpen;
            recyclerView.setVisibility(chatOpen ? VISIBLE : GONE);
            updateChecked(chatButton, chatOpen);
            if (listener != null) listener.onChatClick(v, chatOpen);
        });
        cameraButton.setOnClickListener(v -> {
            cameraOpen = !cameraOpen;
            updateChecked(cameraButton, cameraOpen);
            if (listener != null) listener.onCameraClick(v, cameraOpen);
        });
    }

    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(12);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Builds a new oval background each time; checked state exists only as this color and the
        // owning flag.
        updateChecked(button, false);
        int size = SizeUtils.dp2px(48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Top and side margins only, so the column has no bottom margin.
        params.setMargins(SizeUtils.dp2px(6), SizeUtils.dp2px(6), SizeUtils.dp2px(6), 0);
        parent.addView(button, params);
        return button;
    }

    private static void updateChecked(TextView button, boolean checked) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(checked ? CHECKED_COLOR : NORMAL_COLOR);
        button.setBackground(background);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean isChatOpen() {
        return chatOpen;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    /** 推流是否已暂停 */
    public boolean isPaused() {
        return !playing;
    }

    /**
     * Updates the label and color without notifying the listener, so callers can sync external
     * state without a callback loop.
     */
    public void setIsPlaying(boolean playing) {
        this.playing = playing;
        playButton.setText(playing ? "暂停" : "继续");
        updateChecked(playButton, !playing);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LiveMessageAdapter getAdapter() {
        return adapter;
    }
}
