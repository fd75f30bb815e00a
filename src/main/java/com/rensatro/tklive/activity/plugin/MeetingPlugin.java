/*
 * Manages the host side of a multi-host video link on a live pusher screen. Server replies and
 * chat messages deliver the list of linked anchors. setAnchors filters out the host's own entry,
 * then builds slots or diffs them against the previous list. Each slot owns a player and a video
 * view inserted into a ConstraintLayout. The host preview and up to three remote slots are
 * arranged by setLayoutMode and layoutSlots around three guidelines. While a link is active, a
 * Handler polls the link list every 10 seconds until resetLink, a stop event, or onDestroy tears
 * everything down.
 */
package com.rensatro.tklive.activity.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.activity.pusher.LiveComponents;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.InviteLinkDialog;
import com.rensatro.tklive.dialog.LiveLinkListDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.dialog.WaitingDialog;
import com.rensatro.tklive.util.PushConfigHelper;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.model.MeetingEventResult;
import com.rensatro.tklive.model.MsgContent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.landalin.xlib.plugin.BaseActivityPlugin;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached before use: attach sets pusherActivity, container and the guidelines that
 * almost every other method reads. Link requests are posted as EventBus events and their replies
 * come back through onEvent.
 */
public final class MeetingPlugin extends BaseActivityPlugin implements
        View.OnClickListener, EventReceiver {
    /**
     * Evaluated once at class initialization, like the gap below, so every instance shares the
     * same width.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int gapPx = SizeUtils.dp2px(4);
    /**
     * The width:height ratio for a slot in the half-width column. For example, with a width of
     * 1080 and a gap of 12, it is (1080 - 36) / 2 / (1080 - 36 + 12) = 522 / 1056 ≈ 0.494, so the
     * view is about twice as tall as it is wide.
     */
    private static final float slotRatio =
            (screenWidth - gapPx * 3) / 2f / (screenWidth - gapPx * 3 + gapPx);
    /**
     * Set true when the invite dialog is shown and false when it is dismissed. It is public static
     * so code outside this instance can check it.
     */
    public static boolean inviteDialogShowing;
    /**
     * 主播
     */
    private final LiveComponents liveComponents;
    /**
     * Cast from the activity given to attach; supplies the context, fragment manager and floating
     * fragment.
     */
    private LivePusherActivity pusherActivity;
    /**
     * 根布局
     */
    private ConstraintLayout container;
    /**
     * 主播名称
     */
    private String hostName;
    /**
     * 存放[{@link LinkSlot}]的集合
     */
    private SparseArray<LinkSlot> slots;
    /**
     * 分隔线
     */
    private Guideline guideVertical, guideTop, guideBottom;
    /**
     * 主播连线中
     */
    private View hintView;
    /**
     * 主播名称标签
     */
    private TextView nameLabel;
    /**
     * 挂断按钮
     */
    private ImageView hangupButton;
    /**
     * child index
     */
    private int childIndex = 4, layoutMode = 0;
    /**
     * Percent of the bottom guideline read in attach; adjustGuideline restores it when the preview
     * fills the parent again.
     */
    private float guideBasePercent;
    /**
     * 是否开启连线功能
     */
    private boolean linkEnabled, invitePending;

    /**
     * Anchors currently shown, without the host's own entry. A null value means no link list has
     * been applied yet, which makes setAnchors build the slots instead of diffing.
     */
    private List<Anchor> linkedAnchors;
    /**
     * 弹窗
     */
    private InviteLinkDialog inviteDialog;
    /**
     * Created on each successful outgoing invite; while it is showing, incoming invite requests
     * are not displayed.
     */
    private WaitingDialog waitingDialog;
    /**
     * 连线任务id
     */
    private String accTaskId, inviteLogId;

    /**
     * Only the slot map is created here; the views and the activity arrive later in attach.
     */
    public MeetingPlugin(@NonNull LiveComponents liveComponents) {
        this.liveComponents = liveComponents;
        this.slots = new SparseArray<>();
    }

    /**
     * 设置连线主播
     */
    private synchronized void setAnchors(List<Anchor> list) {
        // A null list becomes empty, so a first call still sets linkedAnchors to a non-null list
        // and later calls take the diff path.
        final List<Anchor> newList;
        if (list == null) {
            newList = new ArrayList<>();
        } else {
            // Also records accTaskId and hostName from the host's own entry. The later layout
            // steps depend on this: the delayed name label reads hostName.
            newList = filterOwnAnchors(list);
        }
        if (linkedAnchors == null) {
            linkedAnchors = newList;
            addSlots(newList);
        } else {
            // Must run before linkedAnchors is replaced, because diffAnchors compares the new list
            // with the old one held in that field.
            diffAnchors(newList);
            linkedAnchors = newList;
        }
    }

    /**
     * Detaches the preview's name label and hangup button. The fields are cleared so
     * addNameLabelAndButton creates fresh views on its next call.
     */
    private void removeLabels() {
        if (nameLabel != null && nameLabel.getParent() != null) {
            container.removeView(nameLabel);
        }
        if (hangupButton != null && hangupButton.getParent() != null) {
            hangupButton.setOnClickListener(null);
            container.removeView(hangupButton);
        }
        nameLabel = null;
        hangupButton = null;
    }

    private void removeHintView() {
        if (hintView != null) {
            container.removeView(hintView);
        }
    }

    /**
     * Slot keys are positions 1 to 3. Only counts 1, 2 and 3 change the layout, so an empty map
     * does nothing. Views already in the container are kept, and only new slots are added and
     * started, so calling this again after addSlot grows the layout step by step.
     */
    private void layoutSlots() {
        if (slots.size() == 1) {
            // 一画面模式
            setLayoutMode(1);
            LinkSlot slot = slots.get(1);
            layoutFirstSlot(slot);

            childIndex = slot.addToGroup(container, childIndex);
            startPlay(slot.player, slot.videoView, slot.anchor.play_url);
        } else if (slots.size() == 2) {
            // 两画面模式
            setLayoutMode(1);
            LinkSlot slot1 = slots.get(1);
            if (container.indexOfChild(slot1.videoView) == -1) {
                layoutFirstSlot(slot1);
                slot1.params.dimensionRatio = "1:1";
                childIndex = slot1.addToGroup(container, childIndex);
                startPlay(slot1.player, slot1.videoView, slot1.anchor.play_url);
            } else {
                slot1.params.dimensionRatio = "1:1";
                slot1.videoView.setLayoutParams(slot1.params);
            }

            LinkSlot slot2 = slots.get(2);
            layoutBelowSlot(slot1, slot2);
        } else if (slots.size() == 3) {
            // 三画面模式
            // 填充
            setLayoutMode(2);
            LinkSlot slot1 = slots.get(1);
            if (container.indexOfChild(slot1.videoView) == -1) {
                layoutFirstSlot(slot1);
                slot1.params.dimensionRatio = "1:1";
                childIndex = slot1.addToGroup(container, childIndex);
                startPlay(slot1.player, slot1.videoView, slot1.anchor.play_url);
            }

            LinkSlot slot2 = slots.get(2);
            if (container.indexOfChild(slot2.videoView) == -1) {
                layoutBelowSlot(slot1, slot2);
            }

            LinkSlot slot3 = slots.get(3);
            layoutSideSlot(slot3);
        }
    }

    /**
     * 添加画面
     */
    private void addSlots(List<Anchor> newList) {
        // Each anchor gets the next 1-based key, so with an empty map the keys become 1, 2, 3 in
        // list order.
        for (final Anchor anchor : newList) {
            final int nextIndex = slots.size() + 1;
            slots.put(nextIndex, new LinkSlot(pusherActivity,
                    createPlayer(), anchor));
        }
        layoutSlots();
    }

    /**
     * 添加画面
     */
    private void addSlot(Anchor anchor) {
        // Further anchors are ignored once three slots exist.
        if (slots.size() < 3) {
            final int nextIndex = slots.size() + 1;
            slots.put(nextIndex, new LinkSlot(pusherActivity,
                    createPlayer(), anchor));
            layoutSlots();
        }
    }

    /**
     * 连接成功
     */
    private Unit onAccStart(EventMessage message) {
        // Runs after the agree request succeeds; the reply carries the full link list, which is
        // applied like a poll result. The method returns null as the value of the Kotlin-typed
        // callback passed to DensityUtils.handleResult.
        MeetingEventResult result = message.getValue(MeetingEventResult.class);
        setAnchors(result.list);
        onLinkConnected();

        return null;
    }

    /**
     * Posted 500 ms after the preview is moved in mode 2. It reveals the preview and adds its
     * label and hangup button. It returns early if the preview is already gone.
     */
    private void showPusherAfterDelay() {
        if (liveComponents.getPreviewView() == null) {
            return;
        }

        liveComponents.getPreviewView().setVisibility(View.VISIBLE);
        addNameLabelAndButton();
    }

    /**
     * Same steps as above, posted from mode 1.
     */
    private void showPusherAfterDelay2() {
        if (liveComponents.getPreviewView() == null) {
            return;
        }

        liveComponents.getPreviewView().setVisibility(View.VISIBLE);
        addNameLabelAndButton();
    }

    /**
     * Used for mode 0, where the preview fills the screen and gets no label or hangup button.
     */
    private void showPusher() {
        if (liveComponents.getPreviewView() == null) {
            return;
        }

        liveComponents.getPreviewView().setVisibility(View.VISIBLE);
    }

    /**
     * The confirm action of the quit dialog: it posts the stop request, and the teardown happens
     * only when that request succeeds in onEvent.
     */
    private void onConfirmQuit(DialogInterface dialog, int which) {
        sendInviteEvent(2, null);
        dialog.dismiss();
    }

    /**
     * 移除某一个画面
     */
    private void removeSlot(Anchor anchor) {
        // The index is the slot key, or -1 when the anchor has no slot, in which case no branch
        // matches and nothing changes. Each branch keeps the keys contiguous from 1 by moving the
        // last slot into the gap.
        final int index = indexOfAnchor(anchor);
        final int count = slots.size();
        if (count == 1) {
            if (index == 1) {
                LinkSlot removed = slots.get(1);
                releaseSlot(removed);
                slots.remove(1);
            }
        } else if (count == 2) {
            if (index == 1) {
                LinkSlot removed = slots.get(1);
                LinkSlot next = slots.get(2);
                // Params are taken before releaseSlot, which clears the removed slot's params
                // field; the LayoutParams object itself stays with the slot that took it, still
                // anchored under the top guideline.
                next.params = removed.params;
                releaseSlot(removed);

                slots.put(1, next);
                slots.remove(2);
                // With only one slot left, it goes back to the tall side-by-side ratio instead of
                // square.
                next.params.dimensionRatio = Float.toString(slotRatio);
                next.videoView.setLayoutParams(next.params);
            } else if (index == 2) {
                LinkSlot removed = slots.get(2);
                releaseSlot(removed);
                slots.remove(2);
                LinkSlot remaining = slots.get(1);
                remaining.params.dimensionRatio = Float.toString(slotRatio);
                remaining.videoView.setLayoutParams(remaining.params);
            }
        } else if (count == 3) {
            if (index == 1) {
                // Removing the first of three: slot 3 takes slot 1's top position, slot 2 is
                // re-anchored below slot 3's view, and the keys become 1 = old slot 3 and 2 = old
                // slot 2. The preview returns to mode 1.
                setLayoutMode(1);
                LinkSlot removed = slots.get(1);
                LinkSlot next = slots.get(2);
                LinkSlot last = slots.get(3);
                last.params = removed.params;
                last.videoView.setLayoutParams(last.params);

                next.params.topToBottom = last.videoView.getId();
                next.videoView.setLayoutParams(next.params);

                releaseSlot(removed);
                slots.put(1, last);
                slots.remove(3);
            } else if (index == 2) {
                // Removing the middle of three: slot 3 takes over slot 2's params, which are
                // anchored below slot 1, and moves to key 2.
                setLayoutMode(1);
                LinkSlot removed = slots.get(2);
                LinkSlot last = slots.get(3);
                last.params = removed.params;
                releaseSlot(removed);

                last.videoView.setLayoutParams(last.params);
                slots.put(2, last);
                slots.remove(3);
            } else if (index == 3) {
                LinkSlot removed = slots.get(3);
                releaseSlot(removed);

                slots.remove(3);

                setLayoutMode(1);
            }
        }
    }

    /**
     * The player is stopped and detached before its view is removed. childIndex drops by the
     * number of counted children that were removed: 2 for the video and label, or 3 when a hangup
     * button was also attached.
     */
    private void releaseSlot(LinkSlot slot) {
        slot.player.stopPlay(true);
        slot.player.setPlayListener(null);
        slot.player.setPlayerView(null);
        slot.player = null;

        container.removeView(slot.videoView);
        slot.videoView = null;
        slot.params = null;

        container.removeView(slot.nameLabel);
        slot.nameLabel = null;

        if (slot.hangupButton != null
                && slot.hangupButton.getParent() != null) {
            slot.hangupButton.setOnClickListener(null);
            container.removeView(slot.hangupButton);
            childIndex -= 3;
        } else {
            childIndex -= 2;
        }
        slot.hangupButton = null;
    }

    /**
     * All players share playListener, which only logs events.
     */
    private TXLivePlayer createPlayer() {
        final TXLivePlayer player = new TXLivePlayer(pusherActivity);
        player.enableHardwareDecode(true);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setPlayListener(playListener);
        return player;
    }

    /**
     * Iterates by position because releaseSlot does not touch the map. childIndex is reset to 4,
     * the base position before any slot views.
     */
    private void releaseAllSlots() {
        final int size = slots.size();
        for (int i = 0; i < size; i++) {
            releaseSlot(slots.valueAt(i));
        }

        slots.clear();
        childIndex = 4;
    }

    private ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            Log.e("MeetingPlugin", "Event=" + event + ",  " + param.toString());
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    };

    /**
     * The type selects the request: 0 agree, 1 refuse, 2 stop. Types 0 and 1 read inviteDialog,
     * which only exists after showInviteDialog, and they are posted only from that dialog's
     * listener. never_receive is "1" when the dialog's flag is false and "2" when it is true.
     */
    private void sendInviteEvent(int type, String logId) {
        Map<String, String> params = new HashMap<>();
        params.put("wid", LiveSession.wid);
        params.put("video_id", LiveSession.liveId);
        if (type == 0) {
            // 同意
            params.put("never_receive", !inviteDialog.isNeverReceive() ? "1" : "2");
            params.put("log_id", logId);
            // Handled by the live/acc-start request registered in attach; its reply reaches
            // onAccStart.
            EventSender eventSender = EventBus.sender(EventCodes.ACC_START);
            eventSender.setValues(params);
            eventSender.post();
        } else if (type == 1) {
            // 拒绝/不感兴趣
            params.put("never_receive", !inviteDialog.isNeverReceive() ? "1" : "2");
            params.put("log_id", logId);
            EventSender eventSender = EventBus.sender(EventCodes.ACC_REFUSE);
            eventSender.setValues(params);
            eventSender.post();
        } else if (type == 2) {
            // 终止连线
            params.put("acc_task_id", accTaskId);
            EventSender eventSender = EventBus.sender(EventCodes.ACC_STOP);
            eventSender.setValues(params);
            eventSender.post();
        }
    }

    /**
     * When the preview is pinned to the parent bottom (mode 0), the bottom guideline goes back to
     * its base percent. Otherwise it is placed below the top guideline by a square's height as a
     * fraction of the container. For example, with a top of 0.2, (1080 - 24) / 1920 ≈ 0.55 gives
     * 0.75. It is moved only while it still sits at the base.
     */
    private void adjustGuideline() {
        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) guideBottom.getLayoutParams();
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) liveComponents.getPreviewView().getLayoutParams();
        // UNSET is -1, so any other value means the bottom constraint is set, as it is only in
        // mode 0.
        if (previewParams.bottomToBottom != -1) {
            guideBottom.setGuidelinePercent(guideBasePercent);
        } else {
            float topGuidelinePercent = ((ConstraintLayout.LayoutParams)
                    guideTop.getLayoutParams()).guidePercent;
            float dimensionRatio = ((float) (screenWidth - gapPx * 2)) / container.getHeight();
            if (bottomLayoutParams.guidePercent == guideBasePercent) {
                guideBottom.setGuidelinePercent(topGuidelinePercent + dimensionRatio);
            }
        }
    }

    /**
     * 第一个画面的布局
     */
    private void layoutFirstSlot(LinkSlot slot) {
        slot.params.leftToRight = guideVertical.getId();
        slot.params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        slot.params.topToBottom = guideTop.getId();
        slot.params.setMarginStart(gapPx / 2);
        slot.params.setMarginEnd(gapPx);
        slot.params.dimensionRatio = Float.toString(slotRatio);
    }

    /**
     * Stacks slot2 square under slot1's view by its generated id, then inserts and starts it.
     * slot1 must already be in the container for the constraint to resolve.
     */
    private void layoutBelowSlot(LinkSlot slot1, LinkSlot slot2) {
        slot2.params.leftToRight = guideVertical.getId();
        slot2.params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        slot2.params.topToBottom = slot1.videoView.getId();
        slot2.params.setMarginStart(gapPx / 2);
        slot2.params.setMarginEnd(gapPx);
        slot2.params.topMargin = gapPx;
        slot2.params.dimensionRatio = "1:1";
        childIndex = slot2.addToGroup(container, childIndex);
        startPlay(slot2.player, slot2.videoView, slot2.anchor.play_url);
    }

    /**
     * The third slot goes in the left column, under the preview view.
     */
    private void layoutSideSlot(LinkSlot slot) {
        slot.params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        slot.params.rightToLeft = guideVertical.getId();
        slot.params.topToBottom = liveComponents.getPreviewView().getId();
        slot.params.setMarginStart(gapPx);
        slot.params.setMarginEnd(gapPx / 2);
        slot.params.topMargin = gapPx;
        slot.params.dimensionRatio = "1:1";
        childIndex = slot.addToGroup(container, childIndex);
        startPlay(slot.player, slot.videoView, slot.anchor.play_url);
    }

    /**
     * 设置画面布局
     *
     * @param modeId 模式id
     *               0 无连线，1，非填充，2，填充
     */
    private void setLayoutMode(int modeId) {
        // Calls for the current mode are ignored, so repeated layout passes do not restart the
        // delayed reveal or reapply the push config.
        if (modeId == layoutMode) return;
        if (modeId == 2) {
            layoutMode = 2;
            // The preview is hidden while its constraints change and shown again by the delayed
            // callback 500 ms later.
            liveComponents.getPreviewView().setVisibility(View.GONE);
            final ConstraintLayout.LayoutParams previewParams =
                    (ConstraintLayout.LayoutParams) liveComponents.getPreviewView().getLayoutParams();
            // The parent constraints from mode 0 are cleared so the preview can sit in the left
            // column. leftToLeft is kept from the existing params, so the preview spans from its
            // left anchor to the vertical guideline.
            previewParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            previewParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            previewParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            previewParams.topToBottom = guideTop.getId();
            previewParams.rightToLeft = guideVertical.getId();
            previewParams.setMarginStart(gapPx);
            previewParams.setMarginEnd(gapPx / 2);
            previewParams.dimensionRatio = "1:1";
            liveComponents.getPreviewView().setLayoutParams(previewParams);
            removeLabels();
            liveComponents.getPreviewView().postDelayed(() ->
                    showPusherAfterDelay(), 500);

            // The boolean is true only for mode 2, the square-preview layout.
            PushConfigHelper.applyBitrateByResolution(liveComponents.getPushConfig(),
                    liveComponents.getPusher(), true);
        } else if (modeId == 1) {
            layoutMode = 1;
            liveComponents.getPreviewView().setVisibility(View.GONE);
            final ConstraintLayout.LayoutParams previewParams =
                    (ConstraintLayout.LayoutParams) liveComponents.getPreviewView().getLayoutParams();
            previewParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            previewParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            previewParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            previewParams.topToBottom = guideTop.getId();
            previewParams.rightToLeft = guideVertical.getId();
            previewParams.setMarginStart(gapPx);
            previewParams.setMarginEnd(gapPx / 2);
            previewParams.dimensionRatio = Float.toString(slotRatio);
            liveComponents.getPreviewView().setLayoutParams(previewParams);
            removeLabels();
            liveComponents.getPreviewView().postDelayed(() ->
                    showPusherAfterDelay2(), 500);

            PushConfigHelper.applyBitrateByResolution(liveComponents.getPushConfig(),
                    liveComponents.getPusher(), false);
        } else if (modeId == 0) {
            layoutMode = 0;
            liveComponents.getPreviewView().setVisibility(View.GONE);
            // Fresh 0x0 params constrained on all four sides to the parent make the preview fill
            // the container again.
            final ConstraintLayout.LayoutParams previewParams =
                    new ConstraintLayout.LayoutParams(0, 0);
            previewParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            previewParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            previewParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            previewParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            liveComponents.getPreviewView().setLayoutParams(previewParams);
            liveComponents.getPreviewView().postDelayed(() ->
                    showPusher(), 500);
            removeLabels();

            PushConfigHelper.applyDefinitionConfig(liveComponents.getPushConfig(),
                    liveComponents.getPusher(), false);
        }

        // Runs after the preview params are set, because it reads the preview's bottomToBottom to
        // choose the guideline position.
        adjustGuideline();
    }

    /**
     * 显示邀请连线弹窗
     */
    private void showInviteDialog(String anchorName, String logId) {
        // The dialog is created once and reused. Each new invite is added to it as an extra anchor
        // entry, so several pending invites can share one dialog.
        if (inviteDialog == null) {
            inviteDialog = new InviteLinkDialog(pusherActivity, true);
            inviteDialog.setOnInviteEventListener(new InviteLinkDialog.OnInviteEventListener() {
                @Override
                public void onAgree(Anchor anchor) {
                    sendInviteEvent(0, anchor.logId);
                }

                @Override
                public void onReject(Anchor anchor) {
                    sendInviteEvent(1, anchor.logId);
                }
            });
            inviteDialog.setOnDismissListener(dialog -> inviteDialogShowing = false);
        }
        // Syncs the dialog's checkbox state with the current receive setting before showing.
        inviteDialog.setNeverReceive(linkEnabled);
        if (!inviteDialog.isShowing()) {
            inviteDialog.show();
        }
        Anchor anchor = new Anchor();
        anchor.name = anchorName;
        anchor.logId = logId;
        inviteDialog.addAnchor(anchor);
        inviteDialogShowing = true;
    }

    private void showQuitDialog() {
        MessageDialog quitDialog = new MessageDialog(pusherActivity)
                .setTitleText("\u9000\u51fa\u8fde\u7ebf");
        quitDialog.setMessage("\u662f\u5426\u8981\u9000\u51fa\u5f53\u524d\u8fde\u7ebf\uff1f");
        quitDialog.setConfirmButton("\u9000\u51fa", (dialog, which) -> onConfirmQuit(dialog, which))
                .setCancelButton("\u53d6\u6d88", null)
                .show();
    }

    /**
     * Both views go right after the last slot view. Because each is inserted at the same index,
     * the button ends up before the label in drawing order. When that index is past the end, they
     * are appended.
     */
    private void addNameLabelAndButton() {
        if (nameLabel == null) {
            nameLabel = createNameLabel(liveComponents.getPreviewView());
            nameLabel.setText(hostName);
            int index = childIndex + 1;
            if (index < container.getChildCount()) {
                container.addView(nameLabel, index);
            } else {
                container.addView(nameLabel);
            }
        }
        if (hangupButton == null) {
            hangupButton = createHangupButton(liveComponents.getPreviewView());
            int index = childIndex + 1;
            if (index < container.getChildCount()) {
                container.addView(hangupButton, index);
            } else {
                container.addView(hangupButton);
            }
            // The click is routed to onClick, which tells this button apart from slot buttons by
            // identity.
            hangupButton.setOnClickListener(this);
        }
    }

    /**
     * 添加“主播连线中”提示
     */
    private void addHintView() {
        // Reuses the view if it was removed earlier and adds it again only when it is detached, so
        // repeated link starts do not add it twice.
        if (hintView == null) {
            hintView = createHintView();
            container.addView(hintView, childIndex + 1);
        } else if (hintView.getParent() == null) {
            container.addView(hintView, childIndex + 1);
        }
    }

    /**
     * 连线开始
     */
    private void onLinkConnected() {
        // The one-time setup runs only on the first connection, but every call makes sure the poll
        // is scheduled.
        if (!LiveSession.isLinking) {
            LiveSession.isLinking = true;

            addHintView();

            pusherActivity.getFloatingFragment().setAdDisplayEnabled(false);
        }
        // 每10秒轮询一次连线列表
        scheduleTimeout();
    }

    /**
     * 开始播放流
     */
    private void startPlay(TXLivePlayer player,
                           TXCloudVideoView videoView, String url) {
        // Any running stream is stopped first, so the same player can be pointed at a new URL. A
        // non-zero return code is only logged.
        player.setMute(false);
        player.setPlayerView(videoView);
        if (player.isPlaying()) {
            player.stopPlay(true);
        }
        int code = player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        Log.i("MeetingPlugin", "\u5f00\u59cb\u64ad\u653e\u5730\u5740\uff1a" + url);
        if (code != 0) {
            Log.e("MeetingPlugin", "\u64ad\u653e\u5730\u5740 {" + url + "} \u5931\u8d25");
        }
    }

    /**
     * The hasMessages check keeps at most one pending poll, so repeated onLinkConnected calls do
     * not stack timers.
     */
    private void scheduleTimeout() {
        if (!timeoutHandler.hasMessages(111)) {
            timeoutHandler.sendEmptyMessageDelayed(111, 10000);
        }
    }

    /**
     * Clears the linking flag and the poll before releasing views. linkedAnchors becomes null, so
     * the next list is built fresh instead of diffed. The preview layout is left to the caller's
     * setLayoutMode(0).
     */
    private void resetLink() {
        LiveSession.isLinking = false;
        timeoutHandler.removeMessages(111);

        removeHintView();
        releaseAllSlots();
        if (linkedAnchors != null) {
            linkedAnchors.clear();
            linkedAnchors = null;
        }

        pusherActivity.getFloatingFragment().setAdDisplayEnabled(true);
    }

    /**
     * The polled flag is passed along with the request and comes back in the reply. onEvent uses
     * it to tell timer polls from a refresh after the waiting dialog.
     */
    private void sendAccList(boolean polled) {
        Map<String, String> params = new HashMap<>();
        params.put("wid", LiveSession.wid);
        params.put("video_id", LiveSession.liveId);
        params.put("acc_task_id", accTaskId);
        EventSender eventSender = EventBus.sender(EventCodes.ACC_LIST);
        eventSender.setValues(params, polled, ProgressTag.EMPTY);
        eventSender.post();
    }

    private final LiveLinkListDialog.InvitedEventListener linkListListener =
            new LiveLinkListDialog.InvitedEventListener() {
                @Override
                public void onInviteSelected(Anchor anchor) {
                    // While an invite is in flight, incoming invite requests are ignored in
                    // onChatMsg.
                    invitePending = true;
                }

                @Override
                public void onInviteResult(LiveLinkListDialog dialog,
                                           Anchor anchor, boolean success) {
                    if (success) {
                        inviteLogId = anchor.logId;
                        waitingDialog = new WaitingDialog(pusherActivity);
                        // When the waiting dialog finishes, the link list is fetched once with
                        // polled false, so an unanswered invite produces a toast.
                        waitingDialog.setOnWaitingFinishListener(() -> refreshAccList());
                        waitingDialog.show();
                    }
                    invitePending = false;
                }

                private void refreshAccList() {
                    sendAccList(false);
                }
            };

    /**
     * 单个连线画面
     */
    private static class LinkSlot {
        TXCloudVideoView videoView;
        TXLivePlayer player;
        ConstraintLayout.LayoutParams params;
        ImageView hangupButton;
        TextView nameLabel;
        Anchor anchor;

        LinkSlot(Context context, TXLivePlayer player, Anchor anchor) {
            videoView = new TXCloudVideoView(context);
            videoView.setId(View.generateViewId());

            this.player = player;
            this.anchor = anchor;
            params = new ConstraintLayout.LayoutParams(0, 0);
            nameLabel = createNameLabel(videoView);
            nameLabel.setText(anchor.name);
        }

        /**
         * Inserts the video at index + 1 and the label at index + 2, and returns the label's
         * position. For example, with childIndex 4 the views go to 5 and 6, and the caller stores
         * 6.
         */
        int addToGroup(ViewGroup parent, int index) {
            index += 1;
            parent.addView(videoView, index, params);
            index += 1;
            parent.addView(nameLabel, index);
            return index;
        }

        /**
         * The button is inserted right after this slot's label and tagged with the anchor. It is
         * created once and afterwards only made visible.
         */
        void showHangup(View.OnClickListener listener) {
            if (hangupButton == null) {
                hangupButton = createHangupButton(videoView);
                ViewGroup parent = (ViewGroup) videoView.getParent();
                int index = parent.indexOfChild(nameLabel);
                parent.addView(hangupButton, index + 1);
                hangupButton.setTag(anchor);
                hangupButton.setOnClickListener(listener);
            }
            if (hangupButton.getVisibility() != View.VISIBLE) {
                hangupButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 响应IM消息
     */
    public void onChatMsg(ChatMsg msg) {
        // Dispatches link chat messages by type. Request, agree, reject and stop each update the
        // dialogs or the link state.
        switch (msg.msg.type) {
            case MsgContent.MSG_TYPE_LIVE_LINK_REQUEST:
                // 收到主播邀请连线
                if (linkEnabled && !LiveSession.isBusy &&
                        !LivePkPlugin.inviteDialogShowing &&
                        !LiveSession.isOccupied &&
                        !invitePending) {
                    // An invite is shown only when no outgoing invite is waiting. The link list
                    // dialog is closed first through an event handled in onEvent.
                    if (waitingDialog == null || !waitingDialog.isShowing()) {
                        EventBus.sender(EventCodes.CLOSE_LINK_LIST_DIALOG).post();
                        showInviteDialog(msg.msg.inviter_name, msg.msg.log_id);
                    }
                }
                break;
            case MsgContent.MSG_TYPE_LIVE_LINK_AGREE:
                // 对方同意连线
            {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                LiveLinkListDialog listDialog = findLinkListDialog();
                if (listDialog != null && listDialog.isDialogShowing()) {
                    listDialog.dismiss();
                }
                // Stored before setAnchors so stop and list requests carry the new task id;
                // filterOwnAnchors may replace it with the id in the host's own entry.
                accTaskId = msg.msg.acc_task_id;
                setAnchors(GsonUtils.fromJson(msg.msg.list,
                        new TypeToken<ArrayList<Anchor>>() {
                        }.getType()));
                onLinkConnected();
                break;
            }
            case MsgContent.MSG_TYPE_LIVE_LINK_REJECT:
                // 对方拒绝连线
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                ToastUtils.showShort("\u5bf9\u65b9\u62d2\u7edd\u4e86\u4f60\u7684\u7533\u8bf7");
                break;
            case MsgContent.MSG_TYPE_LIVE_LINK_STOP:
                // 对方退出连线
                resetLink();
                setLayoutMode(0);
                break;
        }
    }

    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    @Override
    public void attach(AppCompatActivity activity) {
        super.attach(activity);
        // The cast requires the plugin to be attached to a LivePusherActivity.
        this.pusherActivity = (LivePusherActivity) activity;

        // Five events are bound to POST endpoints, and their replies return through onEvent. The
        // close-dialog event has no request and is a local signal only. Each registration is bound
        // to this plugin's lifecycle.
        EventRegistrar acceptReg = EventBus.registrar(EventCodes.ACC_START);
        acceptReg.setRequest(new PostRequest("live/acc-start", MeetingEventResult.class));
        acceptReg.bindLifecycle(this);
        acceptReg.register(this);

        EventRegistrar refuseReg = EventBus.registrar(EventCodes.ACC_REFUSE);
        refuseReg.setRequest(new PostRequest("live/acc-refuse", BaseResult.class));
        refuseReg.bindLifecycle(this);
        refuseReg.register(this);

        EventRegistrar stopReg = EventBus.registrar(EventCodes.ACC_STOP);
        stopReg.setRequest(new PostRequest("live/acc-stop", BaseResult.class));
        stopReg.bindLifecycle(this);
        stopReg.register(this);

        EventRegistrar neverReg = EventBus.registrar(EventCodes.ACC_SET_NEVER_RECEIVE);
        neverReg.setRequest(new PostRequest("live/acc-setNeverReceive", MeetingEventResult.class));
        neverReg.bindLifecycle(this);
        neverReg.register(this);

        EventRegistrar accListReg = EventBus.registrar(EventCodes.ACC_LIST);
        accListReg.setRequest(new PostRequest("live/acc-accList", MeetingEventResult.class));
        accListReg.bindLifecycle(this);
        accListReg.register(this);

        EventRegistrar closeListReg = EventBus.registrar(EventCodes.CLOSE_LINK_LIST_DIALOG);
        closeListReg.bindLifecycle(this);
        closeListReg.register(this);

        container = pusherActivity.findViewById(R.id.clContainer);

        guideVertical = pusherActivity.findViewById(R.id.guidelineV);
        guideTop = pusherActivity.findViewById(R.id.guidelineH1);
        guideBottom = pusherActivity.findViewById(R.id.guidelineH2);
        // The bottom guideline's starting percent is cached for adjustGuideline.
        guideBasePercent = ((ConstraintLayout.LayoutParams)
                guideBottom.getLayoutParams()).guidePercent;
    }

    /**
     * 由外界控制显示
     */
    public void showLinkDialog() {
        // Only one link or PK session at a time: the list dialog opens only when neither is
        // active.
        if (LiveSession.isLinking) {
            ToastUtils.showShort("\u5f53\u524d\u6b63\u5728\u8fde\u7ebf\u4e2d");
        } else if (LiveSession.isPking) {
            ToastUtils.showShort("\u5f53\u524d\u6b63\u5728PK\u4e2d");
        } else {
            LiveLinkListDialog linkListDialog = LiveLinkListDialog.newInstance();
            linkListDialog.setAccountMode(true);
            linkListDialog.setOnInvitedEventListener(linkListListener);
            linkListDialog.setNeverReceive(linkEnabled);
            // This tag is the one findLinkListDialog looks up.
            linkListDialog.show(pusherActivity.getSupportFragmentManager(), "LiveLinkListDialog_Link");
        }
    }

    @Override
    public void onClick(View v) {
        // The host's own hangup opens the quit confirmation; slot buttons are recognized by their
        // Anchor tag.
        if (v == hangupButton) {
            showQuitDialog();
        } else if (v.getTag() instanceof Anchor) {
            indexOfAnchor((Anchor) v.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        // Slots are released before container is cleared, because releaseSlot removes views
        // through it. The pending poll is cancelled so no request fires after destruction.
        releaseAllSlots();
        slots = null;
        container = null;
        guideTop = null;
        guideVertical = null;
        hintView = null;
        timeoutHandler.removeMessages(111);
        super.onDestroy();
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (message.isEvent(EventCodes.ACC_START)) {
            // 同意连线
            DensityUtils.handleResult(message, () -> onAccStart(message));
        } else if (message.isEvent(EventCodes.ACC_REFUSE)) {
            // 拒绝连线
        } else if (message.isEvent(EventCodes.ACC_STOP)) {
            // 终止连线
            if (message.isSuccess()) {
                // The UI is torn down only after the server confirms the stop.
                resetLink();
                setLayoutMode(0);
            }
        } else if (message.isEvent(EventCodes.ACC_SET_NEVER_RECEIVE)) {
            // 开启、关闭接收连线
            if (message.isSuccess()) {
                // The toggle is applied only when the server reports a successful change. Both
                // dialogs are updated so their switches match.
                if (message.getValue(MeetingEventResult.class).result) {
                    linkEnabled = !linkEnabled;
                    LiveLinkListDialog listDialog = findLinkListDialog();
                    if (listDialog != null && listDialog.isDialogShowing()) {
                        listDialog.setNeverReceive(linkEnabled);
                    }
                    if (inviteDialog != null) {
                        inviteDialog.setNeverReceive(linkEnabled);
                    }
                }
            }
        } else if (message.isEvent(EventCodes.ACC_LIST)) {
            // 拉取连线主播列表
            if (message.isSuccess()) {
                // The polled flag and the result are both read from the same reply message.
                boolean polled = message.getValue(Boolean.class);
                MeetingEventResult result = message.getValue(MeetingEventResult.class);
                // A manual refresh that finds the host absent from the link shows a toast and
                // keeps the current state.
                if (!polled && !result.has_self) {
                    ToastUtils.showShort("\u5bf9\u65b9\u53ef\u80fd\u6b63\u5728\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                } else {
                    if (!result.has_self) {
                        // disconnected
                        timeoutHandler.removeMessages(111);
                        setAnchors(null);
                        resetLink();
                        setLayoutMode(0);
                    } else {
                        // connected
                        setAnchors(result.list);
                        onLinkConnected();
                    }
                }
            }
        } else if (message.isEvent(EventCodes.CLOSE_LINK_LIST_DIALOG)) {
            // close the dialog
            LiveLinkListDialog listDialog = findLinkListDialog();
            // dismissAllowingStateLoss lets the dialog close even if this event arrives after the
            // activity state is saved.
            if (listDialog != null && listDialog.isAdded() && listDialog.isDialogShowing()) {
                listDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Created on the thread that constructs the plugin and uses that thread's looper. Each tick
     * posts a polled list request and reschedules itself 10 seconds later, until message 111 is
     * removed.
     */
    private final Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 111) {
                sendAccList(true);
                timeoutHandler.sendEmptyMessageDelayed(111, 10000);
            }
            return true;
        }
    });

    /**
     * 创建主播名称标签
     */
    private static TextView createNameLabel(View view) {
        Context context = view.getContext();
        TextView textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(13);
        textView.setShadowLayer(1, 2, 2, 0x70000000);
        textView.setMaxWidth(SizeUtils.dp2px(80));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        params.leftToLeft = view.getId();
        params.bottomToBottom = view.getId();
        params.leftMargin = SizeUtils.dp2px(8);
        params.bottomMargin = SizeUtils.dp2px(8);
        textView.setLayoutParams(params);

        return textView;
    }

    /**
     * 创建挂断按钮
     */
    private static ImageView createHangupButton(View view) {
        Context context = view.getContext();
        ImageView imageView = new ImageView(context);
        imageView.setId(View.generateViewId());
        imageView.setImageResource(R.mipmap.icon_hangup);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightToRight = view.getId();
        params.bottomToBottom = view.getId();
        params.rightMargin = SizeUtils.dp2px(8);
        params.bottomMargin = SizeUtils.dp2px(8);
        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * A pill-shaped badge centred horizontally just under the top guideline, so guideTop must be
     * set by attach first.
     */
    private View createHintView() {
        TextView tv = new TextView(pusherActivity);
        tv.setId(View.generateViewId());
        tv.setText("\u4e3b\u64ad\u8fde\u7ebf\u4e2d");
        tv.setTextSize(12);
        tv.setTextColor(0xFFFFFFFF);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_running, 0, 0, 0);
        tv.setCompoundDrawablePadding(SizeUtils.dp2px(3));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(SizeUtils.dp2px(6), 0, SizeUtils.dp2px(6), 0);
        tv.setBackground(ContextCompat.getDrawable(pusherActivity, R.drawable.shape_oval_bg));
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                SizeUtils.dp2px(23)
        );
        params.topToBottom = guideTop.getId();
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * 以旧列表为基准，区分增加的主播和减少的主播
     */
    private void diffAnchors(@NonNull List<Anchor> newList) {
        // Anchors are matched by live_id. Removals run before additions so freed slot keys are
        // reused. For example, old [A, B] and new [B, C] remove A, which moves B to key 1, and
        // then add C at key 2.
        if (!linkedAnchors.isEmpty()) {
            // 移除了
            List<Anchor> removeAnchors = new ArrayList<>();
            for (Anchor oldItem : linkedAnchors) {
                boolean hasItem = false;
                for (Anchor newItem : newList) {
                    if (TextUtils.equals(oldItem.live_id, newItem.live_id)) {
                        hasItem = true;
                        break;
                    }
                }
                if (!hasItem) removeAnchors.add(oldItem);
            }
            for (Anchor anchor : removeAnchors) {
                removeSlot(anchor);
            }
        }
        if (!newList.isEmpty()) {
            // 添加
            List<Anchor> newAnchors = new ArrayList<>();
            for (Anchor newItem : newList) {
                boolean hasItem = false;
                // linkedAnchors still holds the old list here, because setAnchors replaces it only
                // after this method returns.
                for (Anchor oldItem : linkedAnchors) {
                    if (TextUtils.equals(newItem.live_id, oldItem.live_id)) {
                        hasItem = true;
                        break;
                    }
                }
                if (!hasItem) newAnchors.add(newItem);
            }
            for (Anchor anchor : newAnchors) {
                addSlot(anchor);
            }
        }
    }

    /**
     * 过滤掉当前主播的视频流
     */
    private List<Anchor> filterOwnAnchors(@NonNull List<Anchor> list) {
        // The host's own entry is left out of the result, but its task id and name are recorded.
        // An empty input gives an empty list.
        List<Anchor> newList = new ArrayList<>();
        for (Anchor anchor : list) {
            if (!TextUtils.equals(anchor.live_id, LiveSession.liveId)) {
                newList.add(anchor);
            } else {
                accTaskId = anchor.acc_task_id;
                hostName = anchor.name;
            }
        }
        return newList;
    }

    /**
     * Returns the slot key, which is a 1-based position rather than a list index, or -1 when no
     * slot has that live_id.
     */
    private int indexOfAnchor(Anchor anchor) {
        for (int i = 0, size = slots.size(); i < size; i++) {
            if (TextUtils.equals(slots.valueAt(i).anchor.live_id, anchor.live_id)) {
                return slots.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Returns null when the dialog was never shown or the fragment under that tag is another type.
     */
    private LiveLinkListDialog findLinkListDialog() {
        Fragment dialogFragment = pusherActivity.getSupportFragmentManager()
                .findFragmentByTag("LiveLinkListDialog_Link");
        if (dialogFragment instanceof LiveLinkListDialog) {
            return (LiveLinkListDialog) dialogFragment;
        } else {
            return null;
        }
    }
}
