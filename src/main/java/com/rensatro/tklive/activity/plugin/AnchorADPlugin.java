/*
 * Shows a single draggable card for the currently chosen anchor on top of the activity's container
 * and reports its state through EventBus senders. AnchorADFragment drives it through the listener
 * callbacks: onAnchorsChanged sends the whole anchor list, and onAnchorShown and onAnchorRemoved
 * create, update or drop the card. A drag stores the card's position on currentAnchor as screen
 * percentages. A 3-second Handler debounce then sends that position, and flushPendingSave forces
 * any pending send at once. attach must come before any card is shown, because the view code reads
 * activityRef and container, and detach drops those references again.
 */
package com.rensatro.tklive.activity.plugin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.DraggableTouchListener;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.fragment.AnchorADFragment;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

@Deprecated
public class AnchorADPlugin implements AnchorADFragment.AnchorChangeListener {

    /**
     * Read once when the class loads and shared by every instance; used both to turn stored
     * percentages into pixels and to turn pixel positions back into percentages.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int screenHeight = ScreenUtils.getAppScreenHeight();

    /**
     * Fixed card size in pixels; defaultPosition subtracts it so the default spot keeps the whole
     * card on screen.
     */
    private final int adWidth = SizeUtils.dp2px(96);
    private final int adHeight = SizeUtils.dp2px(160);

    private WeakReference<AppCompatActivity> activityRef;
    private View adView;
    private ConstraintLayout container;

    /**
     * Stored only when onAnchorsChanged receives isSwitch true; getAnchors returns it and may
     * return null before that.
     */
    private List<Anchor> anchors;

    /**
     * The anchor the card currently shows, or null when no card is on screen; drag end and
     * reportAnchorPosition both read it.
     */
    private Anchor currentAnchor;

    /**
     * 拖动监听
     */
    private DraggableTouchListener dragListener = new DraggableTouchListener() {
        // Converts the view's pixel position into percentages of the screen, e.g. x 540 on a
        // 1080-wide screen gives left 50. It then cancels any pending save and schedules a new one
        // 3 s later, so a series of drags produces one report for the last position.
        @Override
        protected void onDragEnd(View view) {
            if (currentAnchor == null) {
                return;
            }
            currentAnchor.left = view.getX() * 100f / screenWidth;
            currentAnchor.top = view.getY() * 100f / screenHeight;
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 3 * 1000);
        }

        @Override
        protected void onDragStart(View view) {
            // Raises the dragged card above its siblings in the container so it is not drawn
            // underneath them.
            view.bringToFront();
        }

        @Override
        protected void onDrag(View view, float dx, float dy) {

        }
    };
    /**
     * 处理位置抄送
     */
    private Handler handler = new Handler(this::onSaveTimeout);
    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Posts the value 3 on the "LiveADPlugin" channel; CommodityADPlugin posts 0 on the
            // same channel when its list is clicked.
            EventSender sender = EventBus.sender("LiveADPlugin");
            sender.setValues(3);
            sender.post();
        }
    };

    /**
     * 创建广告view
     *
     */
    private View createAdView() {
        // Inflated without a parent, so layout params are set here; pinning to the parent's
        // top-start makes the later translation equal the offset from the container's top-left
        // corner.
        View view = View.inflate(activityRef.get(), R.layout.view_anchor_ad, null);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(adWidth, adHeight);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(dragListener);
        return view;
    }

    /**
     * anchors 转 json
     */
    private String anchorsToJson(List<Anchor> anchors) {
        // Builds a JSON array with one object per anchor; top and left are written only for shown
        // anchors. A JSONException is printed, and the text built up to that point is returned.
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.array();
            for (Anchor anchor : anchors) {
                jsonStringer.object();
                jsonStringer.key("id").value(anchor.id);
                jsonStringer.key("is_show").value(anchor.is_show);
                if (anchor.is_show) {
                    jsonStringer.key("top").value(anchor.top);
                    jsonStringer.key("left").value(anchor.left);
                }
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * currentAnchor 转 json
     */
    private String currentAnchorToJson() {
        // Wraps the current anchor in a one-element array; there is no anchor to report when the
        // card is hidden, so this returns null.
        if (currentAnchor == null) {
            return null;
        }
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.array();
            jsonStringer.object()
                    .key("is_show")
                    .value(currentAnchor.is_show)
                    .key("id")
                    .value(currentAnchor.id)
                    .key("top")
                    .value(currentAnchor.top)
                    .key("left")
                    .value(currentAnchor.left)
                    .endObject();
            jsonStringer.endArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * 获取默认位置坐标
     */
    private float[] defaultPosition() {
        // Places the card 15 dp from the right edge and 200 dp above the bottom. For example, at 3
        // px per dp on a 1080x2340 screen: x = 1080-288-45 = 747 and y = 2340-480-600 = 1260.
        int translationY = SizeUtils.dp2px(200);
        int translationX = SizeUtils.dp2px(15);
        int x = screenWidth - adWidth - translationX;
        int y = screenHeight - adHeight - translationY;
        return new float[]{x, y};
    }

    /**
     * 位置抄送延时执行
     */
    private boolean onSaveTimeout(Message msg) {
        // Returning true marks the message as handled; the message content is not used.
        reportAnchorPosition();
        return true;
    }

    /**
     * 上报 anchor 列表数据
     */
    private void sendAnchorList(String json) {
        // video_id repeats the live id, and type "7" marks an anchor list, while CommodityADPlugin
        // sends "6" on the same event code.
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("video_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("type", "7");
        params.put("content", json);
        EventSender thingsSetUpForSubmit = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        thingsSetUpForSubmit.setValues(params, ProgressTag.EMPTY);
        thingsSetUpForSubmit.post();
    }

    /**
     * 提交 anchor 位置数据
     */
    private void reportAnchorPosition() {
        // Sends only the shown anchor's id, visibility and percentage position, taken from
        // currentAnchorToJson.
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("content", currentAnchorToJson());
        EventSender eventSender = EventBus.sender(EventCodes.AUX_LIVE_POSITION);
        eventSender.setValues(params, ProgressTag.EMPTY);
        eventSender.post();
    }

    /**
     * 显示主播
     *
     */
    private void showAnchor(Anchor anchor) {
        // The card is created and added once and then reused; later calls only move it and refresh
        // its contents.
        if (adView == null) {
            adView = createAdView();
            container.addView(adView);
        }
        float x;
        float y;
        // Both values at -1 mean no saved position. The default spot is used and written back as
        // percentages, so a later report carries real values. If only one value is -1, the else
        // branch treats it as a percentage.
        if (anchor.top == -1 && anchor.left == -1) {
            float[] position = defaultPosition();
            x = position[0];
            y = position[1];
            anchor.left = x * 100f / screenWidth;
            anchor.top = y * 100f / screenHeight;
        } else {
            // 计算 view 坐标位置
            x = anchor.left / 100f * screenWidth;
            y = anchor.top / 100f * screenHeight;
        }
        // Translation is applied on top of the top-start constraint, so these values are pixel
        // offsets from the container's corner.
        adView.setTranslationX(x);
        adView.setTranslationY(y);

        ImageView ivCover = adView.findViewById(R.id.ivCover);
        TextView tvState = adView.findViewById(R.id.tvState);
        TextView tvNum = adView.findViewById(R.id.tvNum);
        ImageView ivAvatar = adView.findViewById(R.id.ivAvatar);
        TextView tvName = adView.findViewById(R.id.tvName);

        int strokeWidth = SizeUtils.dp2px(2);
        // live_status values other than 1, 2 and 3 leave tvState untouched, so the reused card
        // keeps the previous anchor's badge.
        if (anchor.live_status == 1) {
            tvState.setText("●直播中");
            tvState.setBackground(CommonUtils.createRoundedDrawable(ContextCompat.getColor(activityRef.get(), R.color.primary), strokeWidth));
        } else if (anchor.live_status == 3) {
            tvState.setText("预告");
            tvState.setBackground(CommonUtils.createRoundedDrawable(ContextCompat.getColor(activityRef.get(), R.color.green), strokeWidth));
        } else if (anchor.live_status == 2) {
            tvState.setText("未开播");
            tvState.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#848689"), strokeWidth));
        }

        tvName.setText(anchor.name);
        // 主播头像
        Glide.with(activityRef.get())
                .load(anchor.thumb_pic)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(ivAvatar);
        // 封面
        Glide.with(activityRef.get())
                .load(anchor.icon)
                .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(4)))
                .into(ivCover);

        tvNum.setText(anchor.popularity + "人观看");
        // currentAnchor is set only after the view is updated, and drag end and reports read it
        // from then on.
        currentAnchor = anchor;
    }

    @Override
    public void onAnchorsChanged(List<Anchor> anchors, boolean isSwitch) {
        // Without isSwitch, the list is neither stored nor sent. An empty list is sent as the
        // empty string rather than "[]".
        if (isSwitch) {
            this.anchors = anchors;
            // 开启则提交请求
            String json = anchors.size() == 0 ? "" : anchorsToJson(anchors);
            sendAnchorList(json);
        }
    }

    @Override
    public void onAnchorShown(Anchor anchor, int position) {
        // Hiding removes the card and clears currentAnchor, so a later drag end or report no
        // longer refers to that anchor.
        if (anchor.is_show) {
            showAnchor(anchor);
        } else {
            container.removeView(adView);
            adView = null;
            currentAnchor = null;
        }
    }

    @Override
    public void onAnchorRemoved(Anchor anchor) {
        // 如果主播播放的是被删除的，则移除主播view
        if (currentAnchor != null &&
                TextUtils.equals(anchor.id, currentAnchor.id)) {
            // Only the card's own anchor causes removal. The ids are compared with
            // TextUtils.equals, which accepts null on either side.
            container.removeView(adView);
            adView = null;
            currentAnchor = null;
        }
    }

    List<Anchor> getAnchors() {
        return anchors;
    }

    /**
     * 传参
     */
    void attach(AppCompatActivity activity) {
        // Must run before any show callback, because createAdView, the Glide loads and showAnchor
        // use the activity and the container.
        this.activityRef = new WeakReference<>(activity);
        container = activity.findViewById(R.id.clContainer);
    }

    /**
     * 清空引用
     */
    void detach() {
        // Drops the activity and view references, so the card code needs attach again before it
        // can show anything.
        activityRef.clear();
        activityRef = null;
        adView = null;
        container = null;
        handler = null;
    }

    /**
     * 立即抄送位置
     */
    void flushPendingSave() {
        // flush 保存
        if (handler.hasMessages(0)) {
            // Replaces the delayed save with an immediate one, so the last dragged position is
            // reported now instead of after 3 s; nothing is sent when no save is pending.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
