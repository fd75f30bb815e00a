/*
 * Runs a scrolling text banner overlay: its style, colors, text and size come from a config
 * dialog, and its on-screen layout is saved as percentages. Clicking the banner opens the dialog
 * and pauses scrolling; dismissing it saves when settings or style changed, then resumes
 * scrolling. A drag stops scrolling, and its end restarts a 3 second delayed save driven by
 * handler message 0, which flushDelayedSave can send at once. applyStyle hides the banner or
 * switches it between full width and a centered 240dp strip with a backing block view. attach must
 * run before any other call because it finds the views.
 */
package com.rensatro.tklive.activity.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.DraggableTouchListener;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.StreamerConfigDialog;
import com.rensatro.tklive.model.Streamer;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.view.MarqueeView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@Deprecated
class StreamerOverlayHandler {
    /**
     * Read once at class load for the pixel-to-percentage conversions.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int screenHeight = ScreenUtils.getAppScreenHeight();
    private WeakReference<AppCompatActivity> activityRef;
    private View streamerView;
    private MarqueeView marquee;
    private View blockView;
    private Streamer streamer;
    /**
     * Set by applyStyle and read when the dialog closes, to force a save after a style switch.
     */
    private boolean styleChanged;
    /**
     * Message 0 is the only one used; it saves the layout, but only once a streamer exists.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0 && streamer != null)
                saveStreamerLayout(streamer);
            return true;
        }
    });
    private View.OnClickListener clickListener = v -> onViewClick(v);
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is centered, and any text aligns to the start.
            if (TextUtils.isEmpty(s))
                marquee.setGravity(Gravity.CENTER);
            else
                marquee.setGravity(Gravity.START);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private StreamerConfigDialog.StreamerConfigListener configListener = new StreamerConfigDialog.StreamerConfigListener() {
        @Override
        public void onBgColorChanged(int bgColor) {
            streamerView.setBackgroundColor(bgColor);
            // The block view takes the same color with alpha forced to 255, while the banner keeps
            // the chosen alpha.
            blockView.setBackgroundColor(ColorUtils.setAlphaComponent(bgColor, 255));
        }

        @Override
        public void onContentChanged(CharSequence content) {
            marquee.setText(content);

            if (!TextUtils.isEmpty(content)) {
                int textWidth = (int) marquee.getPaint().measureText(content.toString());
                // Text wider than the marquee is scrolled so its end shows: 600 px of text in a
                // 400 px marquee scrolls to 200.
                if (textWidth > marquee.getWidth()) {
                    marquee.scrollTo(textWidth - marquee.getWidth(), 0);
                }
            }
        }

        @Override
        public void onDismissed(Streamer settings) {
            // Saves when no streamer exists yet, the style changed since applyStyle, or the
            // settings' text form differs from the current one; the dialog's settings then replace
            // the streamer.
            if (streamer == null || styleChanged || !TextUtils.equals(streamer.toString(), settings.toString())) {
                streamer = settings;
                saveStreamerLayout(streamer);
            }

            resumeScroll();
        }

        @Override
        public void onSizeTypeChanged(int sizeType) {
            applySpeed(sizeType);
            // Speed and text size both follow the size type; the size comes from
            // Streamer.Type2TextSizes.
            marquee.setTextSize(Streamer.Type2TextSizes.get(sizeType));
        }

        @Override
        public void onTextColorChanged(int color) {
            marquee.setTextColor(color);
        }

        @Override
        public void onBackPressed() {
            // Posts the value 1 under the "LiveADPlugin" code.
            EventSender sender = EventBus.sender("LiveADPlugin");
            sender.setValues(1);
            sender.post();
        }
    };
    private DraggableTouchListener touchListener = new DraggableTouchListener() {
        @Override
        protected void onDrag(View targetView, float dx, float dy) {
        }

        @Override
        protected void onDragEnd(View targetView) {
            resumeScroll();
            // Removing the queued save before sending a new one means only the last drag within 3
            // seconds leads to a save.
            if (handler.hasMessages(0))
                handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        @Override
        protected void onDragStart(View targetView) {
            targetView.bringToFront();
            marquee.stopScrolling();
        }
    };

    /**
     * 保存conf布局信息
     */
    private void saveStreamerLayout(Streamer streamer) {
        int width = streamerView.getWidth();
        int height = streamerView.getHeight();
        float x = streamerView.getX();
        float y = streamerView.getY();

        // Width and height are stored as strings of percentages of screen width, giving "50.0" for
        // 540 px on a 1080 px screen. Top alone uses screen height.
        streamer.width = String.valueOf(width * 100f / screenWidth);
        streamer.height = String.valueOf(height * 100f / screenWidth);
        streamer.left = x * 100f / screenWidth;
        streamer.top = y * 100f / screenHeight;

        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        // Type "2" marks the banner, against "3" for picture ads.
        params.put("type", "2");
        params.put("content", streamer.toString());

        EventSender sender = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        sender.setValues(params, ProgressTag.EMPTY);
        sender.post();
    }

    private void onViewClick(View v) {
        // Returns early when CommonUtils.isDoubleClick reports true, so the dialog is not opened
        // for that click.
        if (CommonUtils.isDoubleClick(v))
            return;

        showConfigDialog();
    }

    private void applySpeed(int style) {
        // Any value other than 1 or 2, including 0, gets 0.5.
        if (style == 2) {
            marquee.setSpeed(0.3f);
        } else if (style == 1) {
            marquee.setSpeed(0.4f);
        } else {
            marquee.setSpeed(0.5f);
        }
    }

    private void showConfigDialog() {
        StreamerConfigDialog dialog = new StreamerConfigDialog();
        dialog.setOnStreamerConfigListener(configListener);

        Bundle args = new Bundle();
        // The current streamer, possibly still null, is passed to the dialog, which returns its
        // settings through onDismissed.
        args.putSerializable("argument_streamer", streamer);
        dialog.setArguments(args);

        // Scrolling stops while the dialog is open; onDismissed starts it again.
        marquee.stopScrolling();
        dialog.show(activityRef.get().getSupportFragmentManager(), "StreamerConfigDialog");
    }

    private void resumeScroll() {
        // The null check covers calls after detach, and scrolling restarts only when the marquee
        // has text.
        if (marquee != null && !TextUtils.isEmpty(marquee.getText()))
            marquee.startMarquee(2000L);
    }

    Streamer getStreamer() {
        return streamer;
    }

    void attach(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);

        streamerView = activity.findViewById(R.id.viewStreamer);
        marquee = activity.findViewById(R.id.marquee);
        blockView = activity.findViewById(R.id.viewBlock);

        marquee.addTextChangedListener(textWatcher);
        streamerView.setOnClickListener(clickListener);
        streamerView.setOnTouchListener(touchListener);
    }

    void detach() {
        activityRef.clear();
        activityRef = null;
        streamerView = null;
        marquee = null;
        blockView = null;
        // The queued save is removed before the views are cleared, so it never measures a released
        // view.
        handler.removeMessages(0);
        handler = null;
    }

    void flushDelayedSave() {
        // Nothing happens with no save queued; a queued save is replaced by an immediate one.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    void applyStyle(int newStyle) {
        // Reads streamer.style, so a streamer must already exist.
        styleChanged = newStyle != streamer.style;
        streamer.style = newStyle;
        if (newStyle == 0) {
            // Style 0 hides the banner and saves at once, without opening the dialog.
            streamerView.setVisibility(View.GONE);
            saveStreamerLayout(streamer);
        } else if (newStyle == 1) {
            ViewGroup.LayoutParams params = streamerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            streamerView.setLayoutParams(params);
            streamerView.setTranslationX(0);
            streamerView.setVisibility(View.VISIBLE);
            blockView.setVisibility(View.GONE);
            showConfigDialog();
        } else if (newStyle == 2) {
            ViewGroup.LayoutParams params = streamerView.getLayoutParams();
            params.width = SizeUtils.dp2px(240f);
            streamerView.setLayoutParams(params);
            // Centers the strip with integer division: at 3x density, 240dp is 720 px, and on a
            // 1080 px screen the offset is (1080 - 720) / 2 = 180.
            streamerView.setTranslationX((screenWidth - params.width) / 2);
            streamerView.setVisibility(View.VISIBLE);
            blockView.setVisibility(View.VISIBLE);
            showConfigDialog();
        }
    }
}
