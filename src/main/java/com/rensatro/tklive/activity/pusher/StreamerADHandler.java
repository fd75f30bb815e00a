/*
 * Drives a draggable scrolling-text banner on a live-stream pusher screen. bind stores a Streamer
 * model, applies its style, colours, speed and percentage position to the banner views, and wires
 * the click, drag and text listeners. A click on the banner, or a switch to style 1 or 2, opens
 * StreamerConfigDialog, whose callbacks restyle the views live and, on dismissal, may report the
 * model. reportLayout turns the layout into screen percentages and posts it on the event bus,
 * either directly or through a handler message sent three seconds after a drag ends. The streamer
 * field is shared state that bind must set before setStyle, the dialog or a drag report use it.
 */
package com.rensatro.tklive.activity.pusher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.DraggableTouchListener;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.dialog.StreamerConfigDialog;
import com.rensatro.tklive.model.Streamer;
import com.rensatro.tklive.view.MarqueeView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class StreamerADHandler {
    private final View blockView;
    private final SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            showConfigDialog();
        }
    };
    private final StreamerConfigDialog.StreamerConfigListener configListener = new StreamerConfigDialog.StreamerConfigListener() {
        @Override
        public void onBgColorChanged(int color) {
            streamerView.setBackgroundColor(color);
            // The block view takes the same colour forced fully opaque (alpha 255), so a
            // translucent banner background still has a solid block behind it.
            blockView.setBackgroundColor(ColorUtils.setAlphaComponent(color, 255));
        }

        @Override
        public void onContentChanged(CharSequence s) {
            marqueeView.setText(s);
            if (!TextUtils.isEmpty(s)) {
                // When the measured text is wider than the marquee, it is scrolled so its end is
                // visible. For example, text 900 px wide in a 600 px view scrolls to x 300. Text
                // that fits is left where it is.
                int textWidth = (int) marqueeView.getPaint().measureText(s.toString());
                if (textWidth > marqueeView.getWidth()) {
                    marqueeView.scrollTo(textWidth - marqueeView.getWidth(), 0);
                }
            }
        }

        @Override
        public void onDismissed(Streamer newStreamer) {
            // The model is replaced and reported only when there was none, when setStyle switched
            // the style, or when the dialog's model prints differently from the current one.
            // Scrolling restarts in every case, because showConfigDialog stopped it.
            if (streamer == null || styleChanged
                    || !TextUtils.equals(String.valueOf(streamer), newStreamer.toString())) {
                streamer = newStreamer;
                reportLayout(newStreamer);
            }
            startMarquee();
        }

        @Override
        public void onSizeTypeChanged(int sizeType) {
            // Size type sets both the scroll speed and the text size, which is looked up in
            // Streamer.Type2TextSizes by the same type.
            applySpeed(sizeType);
            marqueeView.setTextSize(Streamer.Type2TextSizes.get(sizeType));
        }

        @Override
        public void onTextColorChanged(int color) {
            marqueeView.setTextColor(color);
        }

        @Override
        public void onBackPressed() {
            // A back press is forwarded as value 1 on the "LiveADPlugin" sender rather than
            // handled here.
            EventSender sender = EventBus.sender("LiveADPlugin");
            sender.setValues(1);
            sender.post();
        }
    };
    private final View container;
    private final FragmentManager fragmentManager;
    // Message 0 reports the current layout once dragging has settled
    private final Handler handler = new Handler(message -> onHandlerMessage(this, message));
    private final MarqueeView marqueeView;
    /**
     * Screen size is captured once at construction. The percentages in reportLayout and the pixel
     * positions in applyStreamer both depend on these two values.
     */
    private final int screenHeight = ScreenUtils.getAppScreenHeight();
    private final int screenWidth = ScreenUtils.getScreenWidth();
    private Streamer streamer;
    private final View streamerView;
    /**
     * Only setStyle writes this, when the new style differs from the model's. onDismissed reads it
     * to force a report even when the model string is unchanged.
     */
    private boolean styleChanged;
    private final DraggableTouchListener touchListener = new DraggableTouchListener() {
        @Override
        protected void onDragEnd(View v) {
            startMarquee();
            // Acts as a debounce. Each drag end cancels any pending report and schedules a new one
            // 3000 ms later, so a quick series of drags yields one report 3 s after the last.
            // flushPendingUpdate can send that report early.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 3000L);
        }

        @Override
        protected void onDragStart(View v) {
            // Bringing the banner to the front keeps it above its siblings while it is dragged.
            // Scrolling stops for the drag and resumes in onDragEnd.
            v.bringToFront();
            marqueeView.stopScrolling();
        }

        @Override
        protected void onDrag(View v, float dx, float dy) {
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is centred in the marquee, and non-empty text is aligned to the start.
            if (TextUtils.isEmpty(s)) {
                marqueeView.setGravity(17);
            } else {
                marqueeView.setGravity(8388611);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Looks up the banner, marquee and block views by id in the container. No listeners are
     * attached until bind is called.
     */
    public StreamerADHandler(FragmentManager fragmentManager, View viewContainer) {
        this.fragmentManager = fragmentManager;
        this.container = viewContainer;
        View streamerView = viewContainer.findViewById(R.id.viewStreamer);
        this.streamerView = streamerView;
        View marquee = viewContainer.findViewById(R.id.marquee);
        this.marqueeView = (MarqueeView) marquee;
        View block = viewContainer.findViewById(R.id.viewBlock);
        this.blockView = block;
    }

    /**
     * Converts the banner's current size and position to percentages and posts them, with the
     * session ids, as a type "2" auxiliary event. Width, height and left are divided by screen
     * width, and top by screen height. For example, width 540 on a 1080-wide screen gives "50.0",
     * and y 480 on a 1920-high screen gives top 25.0. The target is modified in place before its
     * toString becomes the content.
     */
    private final void reportLayout(Streamer target) {
        int width = this.streamerView.getWidth();
        int height = this.streamerView.getHeight();
        float x = this.streamerView.getX();
        float top = this.streamerView.getY();
        target.width = String.valueOf((((float) width) * 100.0f) / ((float) this.screenWidth));
        target.height = String.valueOf((((float) height) * 100.0f) / ((float) this.screenWidth));
        target.left = (x * 100.0f) / ((float) this.screenWidth);
        target.top = (top * 100.0f) / ((float) this.screenHeight);
        Map hashMap = new HashMap();
        String liveId = LiveSession.liveId;
        hashMap.put("video_id", liveId);
        String wid = LiveSession.wid;
        hashMap.put("wid", wid);
        String groupId = LiveSession.groupId;
        hashMap.put("group_id", groupId);
        hashMap.put("type", "2");
        String content = target.toString();
        hashMap.put("content", content);
        EventSender sender = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        sender.setValues(hashMap, ProgressTag.EMPTY);
        sender.post();
    }

    private final void applySpeed(int sizeType) {
        // Size type 1 gives speed 0.4 and type 2 gives 0.3. Any other value, including 0, gives
        // 0.5.
        if (sizeType != 1) {
            if (sizeType != 2) {
                this.marqueeView.setSpeed(0.5f);
            } else {
                this.marqueeView.setSpeed(0.3f);
            }
        } else {
            this.marqueeView.setSpeed(0.4f);
        }
    }

    /**
     * Requires streamer to be non-null, which bind ensures. Style 0 only hides the banner (GONE)
     * and skips all styling. Style 1 stretches it to the parent's width without the block. Any
     * other style uses a fixed 240 dp width with the block shown.
     */
    private final void applyStreamer() {
        Streamer current = this.streamer;
        if (current.style != 0) {
            if (current.style != 1) {
                View view = this.streamerView;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = SizeUtils.dp2px(240.0f);
                view.setLayoutParams(layoutParams);
                this.streamerView.setVisibility(0);
                this.blockView.setVisibility(0);
                startMarquee();
            } else {
                View view = this.streamerView;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = -1;
                view.setLayoutParams(layoutParams);
                this.streamerView.setVisibility(0);
                this.blockView.setVisibility(8);
                startMarquee();
            }
            applySpeed(current.sizeType);
            this.marqueeView.setText(current.content);
            this.marqueeView.setTextSize(Streamer.Type2TextSizes.get(current.sizeType));
            this.marqueeView.setTextColor(Streamer.getColor(current.textColor));
            this.streamerView.setBackgroundColor(Streamer.getColor(current.bgColor));
            this.blockView.setBackgroundColor(ColorUtils.setAlphaComponent(Streamer.getColor(current.bgColor), 255));
            // Stored percentages are turned back into pixels using the screen size captured at
            // construction. For example, left 25 on a 1080-wide screen gives a translation of 270.
            this.streamerView.setTranslationX(current.left / 100.0f * ((float) this.screenWidth));
            this.streamerView.setTranslationY(current.top / 100.0f * ((float) this.screenHeight));
            return;
        }
        this.streamerView.setVisibility(8);
    }

    /**
     * Returning true marks every message as handled. Only what 0 triggers a report, and it uses
     * whichever model is current when the message runs.
     */
    private static final boolean onHandlerMessage(StreamerADHandler owner, Message message) {
        if (message.what == 0) {
            Streamer current = owner.streamer;
            owner.reportLayout(current);
        }
        return true;
    }

    private final void showConfigDialog() {
        StreamerConfigDialog streamerConfigDialog = new StreamerConfigDialog();
        streamerConfigDialog.setOnStreamerConfigListener(this.configListener);
        Bundle bundle = new Bundle();
        // The current model is passed as a serializable argument so the dialog starts from it.
        // Scrolling stops while the dialog is shown and restarts in onDismissed.
        bundle.putSerializable("argument_streamer", this.streamer);
        streamerConfigDialog.setArguments(bundle);
        this.marqueeView.stopScrolling();
        streamerConfigDialog.show(this.fragmentManager, "StreamerConfigDialog");
    }

    private final void startMarquee() {
        CharSequence text = this.marqueeView.getText();
        boolean blank = false;
        // Null or whitespace-only text never starts scrolling; otherwise the marquee is started
        // with 2000L.
        if (text == null || StringsKt.isBlank(text)) {
            blank = true;
        }
        if (!blank) {
            this.marqueeView.startMarquee(2000L);
        }
    }

    public final void bind(Streamer streamer) {
        this.marqueeView.addTextChangedListener(this.textWatcher);
        this.streamerView.setOnClickListener(this.clickListener);
        this.streamerView.setOnTouchListener(this.touchListener);
        // A null model is replaced by a new default Streamer, so the other methods can dereference
        // streamer after bind.
        if (streamer == null) {
            streamer = new Streamer();
        }
        this.streamer = streamer;
        applyStreamer();
    }

    /**
     * Acts only if a drag report is still waiting. It cancels the delayed message and sends it at
     * once, so nothing is posted when no drag is pending.
     */
    public final void flushPendingUpdate() {
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }
    }

    public final Streamer getStreamer() {
        return this.streamer;
    }

    /**
     * styleChanged records whether the style differs before the model is updated. Style 0 hides
     * the banner and reports at once. Style 1 spans the full width at x 0. Style 2 uses 240 dp
     * centred horizontally, e.g. (1080 − 720) / 2 = 180 px when 240 dp is 720 px. Styles 1 and 2
     * open the config dialog and leave reporting to onDismissed; other values only update the
     * model.
     */
    public final void setStyle(int style) {
        boolean changed = true;
        if (style == this.streamer.style) {
            changed = false;
        }
        this.styleChanged = changed;
        this.streamer.style = style;
        if (style != 0) {
            if (style != 1) {
                if (style == 2) {
                    View view = this.streamerView;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = SizeUtils.dp2px(240.0f);
                    view.setLayoutParams(layoutParams);
                    this.streamerView.setTranslationX(((float) (this.screenWidth - layoutParams.width)) / 2.0f);
                    this.streamerView.setVisibility(0);
                    this.blockView.setVisibility(0);
                    showConfigDialog();
                }
            } else {
                View view = this.streamerView;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = -1;
                view.setLayoutParams(layoutParams);
                this.streamerView.setTranslationX(0.0f);
                this.streamerView.setVisibility(0);
                this.blockView.setVisibility(8);
                showConfigDialog();
            }
        } else {
            this.streamerView.setVisibility(8);
            reportLayout(this.streamer);
        }
    }

    /**
     * true shows the banner unless a model exists with style 0, so a null model still shows it.
     * false makes it INVISIBLE (4), which keeps its space, unlike the GONE used for style 0.
     */
    public final void setVisible(boolean visible) {
        boolean hidden = false;
        if (visible) {
            Streamer current = this.streamer;
            if (current != null && current.style == 0) {
                hidden = true;
            }
            if (!hidden) {
                this.streamerView.setVisibility(0);
                return;
            }
            return;
        }
        this.streamerView.setVisibility(4);
    }
}
