/*
 * Runs the PK round between this anchor's stream and a partner's stream. It covers the invite and
 * calling stage, split-screen playback of the partner, the score bar with the top-gifter lists,
 * the PK and punish countdowns, the result overlay and teardown. UI actions call sendPkCommand,
 * which posts requests through the event bus to the endpoints registered in attach. Replies come
 * back through onEvent, and pushed chat messages come in through onChatMessage; both feed startPk
 * and stopPk. LiveSession.isPking, the partner fields and viewIndex are shared across these paths.
 * attach must run first, because it sets pusherActivity, the container and the guidelines that
 * every layout method uses.
 */
package com.rensatro.tklive.activity.plugin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.rensatro.tklive.AppLogger;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.activity.pusher.LiveComponents;
import com.rensatro.tklive.common.BlurTransformation;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.InviteLinkDialog;
import com.rensatro.tklive.dialog.LiveLinkListDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.dialog.PkGoOnDialog;
import com.rensatro.tklive.dialog.PkResultDialog;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PushConfigHelper;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.model.MsgContent;
import com.rensatro.tklive.model.PKEventResult;
import com.rensatro.tklive.model.PkInfo;
import com.rensatro.tklive.model.PkValue;
import com.rensatro.tklive.view.CountDownProgressBar;
import com.rensatro.tklive.view.PkGiftRankUserView;
import com.rensatro.tklive.view.PkValueBarView;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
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
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Implements EventReceiver so that attach can register it for each PK request code, and onEvent
 * then sees both successful and failed replies.
 */
public class LivePkPlugin extends BaseActivityPlugin implements EventReceiver {
    private final static String TAG = "LiveRoomLink";

    /**
     * Static so that other plugins can read it. showInviteDialog sets it to true, and the invite
     * dialog's dismiss listener sets it back to false.
     */
    public static boolean inviteDialogShowing;

    private final LiveComponents liveComponents;
    /**
     * Assigned in attach by casting the host activity, so the plugin only works when attached to a
     * LivePusherActivity.
     */
    private LivePusherActivity pusherActivity;
    /**
     * Holds the most recent result overlay. showTieOrWinResult replaces it, and
     * cancelResultAnimation releases its views.
     */
    private PkResultViews pkResultViews;
    /**
     * Inflated by setCountdownView(true) and set back to null by setCountdownView(false); a
     * delayed callback may find it null.
     */
    private View countdownContainer;

    private CountdownView countdownView;
    private TextView countDownTitle;
    private TextView stopButton;

    private PkValueBarView valueBar;
    private PkGiftRankUserView leftRankView;
    private PkGiftRankUserView rightRankView;

    private boolean inviteSent; // our PK invite has been sent
    private boolean localStopped; // 本地手动结束，控制是否弹Toast
    /**
     * Together with inviteSent, this gates onChatMessage: while both are false, every message type
     * other than the incoming request is ignored.
     */
    private boolean pkInvitePending; // received a PK invite from another anchor
    /**
     * Flipped only when a PK_SET_VOICE request succeeds, and reset to false at the start of each
     * PK.
     */
    private boolean voiceMuted;
    /**
     * Updated from the never_receive value in server replies. An incoming PK request is shown only
     * while this is true.
     */
    private boolean neverReceive;
    /**
     * True while the calling overlay is in the container. startPk uses it to skip shrinking the
     * preview a second time.
     */
    private boolean callingShown;

    private ImageView voiceIcon;
    private View userInfoView;
    private InviteLinkDialog inviteDialog;

    /**
     * Seconds that pass between the PK end and the start of the punish phase. It is also passed to
     * the result dialog as its countdown.
     */
    private int readyPunishDuration;

    private String logId; // log id for pk invite
    private String pkVideoId; // live id for partner
    private String playUrl; // rtmp play url of partner
    private String pkName; // name of partner
    private String pkThumbPic; // head image of partner

    private long pkEndAt; // in seconds
    /**
     * Derived as pkEndAt + readyPunishDuration + punish_duration; for example 1000 + 10 + 60 =
     * 1070.
     */
    private long punishEndAt; // in seconds

    /**
     * Child index in the container where PK views are inserted. startPk seeds it from the
     * preview's index, each add uses ++viewIndex and each remove decrements it, so adds and
     * removes must stay paired or later views land at the wrong depth.
     */
    private int viewIndex;
    private ConstraintLayout container;
    private Guideline guidelineV;
    private Guideline guidelineH1;
    private Guideline guidelineH2;
    private TXCloudVideoView playerView;
    /**
     * Created lazily by startPlay and reused across PK rounds; stopPlayer stops it but keeps the
     * instance.
     */
    private TXLivePlayer player;
    private View callingView;

    public LivePkPlugin(@NonNull LiveComponents components) {
        liveComponents = components;
    }

    /**
     * Two delayed messages drive this handler: 110 ends the PK after the continue prompt times
     * out, and 1 requests a status sync while the calling view is up.
     */
    private final Handler handler = new Handler(this::handleMessage);
    private boolean handleMessage(Message msg) {
        // Message 110 is queued 13 s after the PK end message. It is removed when a decline is
        // processed or a new round starts; otherwise it tears the PK down here.
        if (msg.what == 110) {
            AppLogger.log(pusherActivity, "自动延时结束PK");
            stopPk();
        } else if (msg.what == 1) {
            sendPkCommand(6);
        }
        return true;
    }

    /**
     * Receives the result of an invite sent from the link list dialog.
     */
    private final LiveLinkListDialog.InvitedEventListener linkListListener = new LiveLinkListDialog.InvitedEventListener() {
        @Override
        public void onInviteResult(LiveLinkListDialog dlg, Anchor anchor, boolean result) {
            // Only a successful invite moves into the calling state. The partner fields are filled
            // from the chosen anchor so that the calling view can show its avatar.
            if (result) {
                inviteSent = true;
                dlg.dismiss();
                pkVideoId = anchor.id;
                pkThumbPic = anchor.thumb_pic;
                pkName = anchor.name;

                animateVideoView(true);
                showCallingView(true);
            }
        }

        @Override
        public void onInviteSelected(Anchor anchor) {
            // do nothing
        }
    };

    /**
     * 显示邀请列表
     */
    public void showLinkList() {
        // A new invite is refused while a PK or a co-host link is already running.
        if (LiveSession.isPking) {
            ToastUtils.showShort("当前正在PK中");
            return;
        }

        if (LiveSession.isLinking) {
            ToastUtils.showShort("当前正在连线中");
            return;
        }

        LiveLinkListDialog dlg = LiveLinkListDialog.newInstance();
        dlg.setOnInvitedEventListener(linkListListener);
        // Passes the current never-receive choice on so that the list dialog shows it.
        dlg.setNeverReceive(neverReceive);

        // This tag must match the one used by findLinkListDialog, which later dismisses or updates
        // the dialog.
        dlg.show(pusherActivity.getSupportFragmentManager(), "LiveLinkListDialog_PK");
    }

    /**
     * Stops playback but keeps the player for the next round.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stopPlay(true);
        }
    }

    /**
     * Moves the local preview between full screen and the left half-slot between guidelineH1 and
     * guidelineH2. When restoring it to full size, it also reapplies the normal push definition.
     */
    private void animateVideoView(boolean small) {
        int sdk = Build.VERSION.SDK_INT;
        TXCloudVideoView preview = liveComponents.getPreviewView();

        if (small) {
            // On newer SDKs the preview is scaled by half around a pivot at x 0 and at twice
            // guidelineH1's y. With the preview starting at y 0 and guidelineH1 at y 200, the
            // pivot is 400, so the top edge moves to 400 - 400 × 0.5 = 200 and lands on the
            // guideline.
            if (sdk > Build.VERSION_CODES.M) {
                preview.setPivotX(0);
                preview.setPivotY(2 * guidelineH1.getY());

                ViewCompat.animate(preview)
                        .scaleX(.5f).scaleY(.5f)
                        .setDuration(500).start();
            } else {
                // Older SDKs re-constrain the view into the left half-slot instead of scaling it.
                // The view is hidden during the relayout and shown again after 500 ms, which
                // matches the animation length on newer SDKs.
                preview.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) preview.getLayoutParams();
                params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                params.topToBottom = guidelineH1.getId();
                params.bottomToTop = guidelineH2.getId();
                params.rightToLeft = guidelineV.getId();
                preview.setLayoutParams(params);

                preview.postDelayed(() -> preview.setVisibility(View.VISIBLE), 500);
            }
        } else {
            if (sdk > Build.VERSION_CODES.M) {
                ViewCompat.animate(preview)
                        .scaleX(1f).scaleY(1f)
                        .setDuration(500).start();
            } else {
                preview.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) preview.getLayoutParams();
                // Restores the parent constraints and clears the guideline constraints set by the
                // small-mode branch.
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                preview.setLayoutParams(params);

                preview.postDelayed(() -> preview.setVisibility(View.VISIBLE), 500);
            }
            // Undoes the low-bitrate settings that startPk applied when the PK began.
            PushConfigHelper.applyDefinitionConfig(liveComponents.getPushConfig(), liveComponents.getPusher(), false);
        }
    }

    /**
     * 15秒未接通，取消连线并收起小窗
     */
    private void onCallingTimeout() {
        showCallingView(false);
        // If the PK started during the call, the preview stays small for the split screen.
        if (!LiveSession.isPking) {
            animateVideoView(false);
            ToastUtils.showShort("对方暂无回应");
        }
    }

    private void onCallingCancel(View v) {
        // Only sends the interrupt request; the calling view is removed after PK_INTERRUPT
        // succeeds in onEvent.
        sendPkCommand(4);
    }

    private void showCountdownContainer() {
        // Needed because this runs 800 ms after being posted, and the countdown may have been torn
        // down by then.
        if (countdownContainer == null) {
            return;
        }
        countdownContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A result of 1 agrees to another round (command 7). A result of 0 declines it (command 5) and
     * marks the stop as local so that the close message shows no toast. Any other value only
     * dismisses the dialog.
     */
    private void onGoOnResult(int result, Object dlg) {
        if (result == 1) {
            sendPkCommand(7);
        } else if (result == 0) {
            localStopped = true;
            sendPkCommand(5);
        }
        ((PkGoOnDialog) dlg).dismissAllowingStateLoss();
    }

    private void onCountdownEnd(CountdownView cv) {
        // Only the end of the punish countdown clears the bar, the rank lists and the countdown,
        // and it hides them rather than removing them. The end of the PK countdown changes nothing
        // here, because the PK_POPULARITY_END message drives the result instead.
        if (!TextUtils.equals(String.valueOf(cv.getTag()), "PK_Countdown")
                && TextUtils.equals(String.valueOf(cv.getTag()), "Punish_Countdown")) {
            cancelResultAnimation();

            valueBar.reset();
            valueBar.setVisibility(View.GONE);

            leftRankView.clearItems();
            leftRankView.setVisibility(View.GONE);

            rightRankView.clearItems();
            rightRankView.setVisibility(View.GONE);

            countdownContainer.setVisibility(View.GONE);
        }
    }

    private void onStopClick(View v) {
        showStopDialog();
    }

    /**
     * Posted 500 ms after the bar is added, so the intro plays once the view has been laid out.
     */
    private void animateValueBar() {
        valueBar.playIntroAnimation();
    }

    private void onPunishDialogDismiss(DialogInterface dlg) {
        // start punish countdown
        startPunishCountdown();
    }

    /**
     * Marks the stop as local so that the partner's close message shows no toast. The PK_STOP
     * reply then tears the PK down in onEvent.
     */
    private void onStopConfirm(DialogInterface dlg, int i) {
        localStopped = true;
        sendPkCommand(2);
        dlg.dismiss();
    }

    /**
     * Used when stopping during the PK phase. It has the same effect as onStopConfirm: a local
     * stop followed by a PK_STOP request.
     */
    private void onStopCancelConfirm(DialogInterface dlg, int i) {
        localStopped = true;
        sendPkCommand(2);
        dlg.dismiss();
    }

    private void onVoiceClick(View v) {
        // Asks the server to toggle the partner's audio; the icon and the player change only when
        // the reply succeeds.
        sendPkCommand(3);
    }

    private void sendPkCommand(int command) {
        sendPkCommandWithAnchor(command, null);
    }

    /**
     * 发送pk相关操作命令
     *
     * @param command 操作类型
     * @param anchor  主播信息
     */
    private void sendPkCommandWithAnchor(int command, Anchor anchor) {
        Map<String, String> params = new HashMap<>();
        params.put("wid", LiveSession.wid);
        params.put("video_id", LiveSession.liveId);

        // Commands 0 and 1 come only from the invite dialog, so they need a non-null anchor and an
        // existing inviteDialog.
        if (command == 0) {
            params.put("pk_video_id", anchor.live_id);
            // Sends "2" for never-receive, the same value onEvent reads back as true from
            // never_receive.
            params.put("never_receive", inviteDialog.isNeverReceive() ? "2" : "1");
            params.put("log_id", anchor.logId);
            // Accepting an invite always sends the unmuted mix layout.
            params.put("input_stream_params", buildInputStreamParams(false));

            EventSender sender = EventBus.sender(EventCodes.PK_START);
            sender.setValues(params);
            sender.post();
        } else if (command == 1) {
            params.put("log_id", anchor.logId);
            params.put("never_receive", inviteDialog.isNeverReceive() ? "2" : "1");

            EventSender sender = EventBus.sender(EventCodes.PK_REFUSE);
            sender.setValues(params);
            sender.post();
        } else if (command == 2) {
            params.put("pk_video_id", pkVideoId);

            EventSender sender = EventBus.sender(EventCodes.PK_STOP);
            sender.setValues(params);
            sender.post();
        } else if (command == 3) {
            params.put("pk_video_id", pkVideoId);
            // Describes the state after the toggle. If the partner is currently unmuted
            // (voiceMuted is false), muted=true is sent and layer 3 gets input_type 5.
            params.put("input_stream_params", buildInputStreamParams(!voiceMuted));

            EventSender sender = EventBus.sender(EventCodes.PK_SET_VOICE);
            sender.setValues(params, !voiceMuted, ProgressTag.EMPTY);
            sender.post();
        } else if (command == 4) {
            params.put("pk_video_id", pkVideoId);

            EventSender sender = EventBus.sender(EventCodes.PK_INTERRUPT);
            sender.setValues(params);
            sender.post();
        } else if (command == 5) {
            params.put("agree", "0");
            params.put("log_id", logId);

            EventSender sender = EventBus.sender(EventCodes.PK_RECEIVE_CONTINUE);
            // The extra 0 or 1 travels with the request and is read back in onEvent through
            // getValue(Integer.class) to tell a decline from an agreement.
            sender.setValues(params, 0);
            sender.post();
        } else if (command == 7) {
            params.put("agree", "1");
            params.put("log_id", logId);

            EventSender sender = EventBus.sender(EventCodes.PK_RECEIVE_CONTINUE);
            sender.setValues(params, 1);
            sender.post();
        } else if (command == 6) {
            params.put("pk_video_id", pkVideoId);

            EventSender sender = EventBus.sender(EventCodes.PK_SYNC_STATUS);
            sender.setValues(params);
            sender.post();
        }
    }

    /**
     * Adds or removes the partner's video view based on LiveSession.isPking before that flag
     * changes. startPk calls it while the flag is still false, which creates the view; stopPk
     * calls it while the flag is still true, which removes it.
     */
    private void updateVideoView() {
        if (LiveSession.isPking) {
            if (playerView != null) {
                container.removeView(playerView);
                viewIndex--;

                // The view is destroyed as well as removed, and a fresh one is created for each
                // PK.
                playerView.onDestroy();
                playerView = null;
            }
        } else {
            playerView = new TXCloudVideoView(pusherActivity);
            playerView.setId(View.generateViewId());

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToRight = guidelineV.getId();
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = guidelineH1.getId();
            params.bottomToTop = guidelineH2.getId();
            // Inserted right after the preview so that later PK views draw on top of it.
            container.addView(playerView, ++viewIndex, params);
        }
    }

    /**
     * Shows or removes the overlay in the right half that displays the invited partner while the
     * call is waiting for an answer.
     */
    private void showCallingView(boolean show) {
        if (show) {
            callingShown = true;

            callingView = LayoutInflater.from(pusherActivity).inflate(R.layout.view_pk_calling, null);
            CircleImageView ivAvatar = callingView.findViewById(R.id.ivAvatar);
            ShimmerFrameLayout shimmer = callingView.findViewById(R.id.shimmerLayout);
            TextView tvTips = callingView.findViewById(R.id.tvTips);
            CountDownProgressBar pbCancel = callingView.findViewById(R.id.pbCancel);

            Glide.with(pusherActivity).load(pkThumbPic).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(ivAvatar);
            shimmer.startShimmer();
            // Uses a blurred copy of the avatar as the background. The null check covers a load
            // that finishes after the overlay has been removed.
            Glide.with(pusherActivity).load(pkThumbPic).transform(new BlurTransformation(14, 3))
                    .into(new CustomTarget<Drawable>() {

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (callingView != null) {
                        callingView.setBackground(resource);
                    }
                }

            });
            pbCancel.setSecondColor(ContextCompat.getColor(pusherActivity, R.color.primary));

            // sync the PK status shortly before the calling countdown ends
            handler.sendEmptyMessageDelayed(1, 13000);

            // Gives the call 15 s. Tapping the bar cancels the call through onCallingCancel.
            pbCancel.start(15000, this::onCallingTimeout);
            pbCancel.setOnClickListener(this::onCallingCancel);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToRight = guidelineV.getId();
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = guidelineH1.getId();
            params.bottomToTop = guidelineH2.getId();
            // viewIndex is not advanced, so views added later at ++viewIndex take this index and
            // push the overlay up, keeping it drawn above them.
            container.addView(callingView, viewIndex + 1, params);
        } else if (callingView != null) {
            CountDownProgressBar pbCancel = callingView.findViewById(R.id.pbCancel);
            // Cancels the progress bar so that its 15 s timeout cannot call onCallingTimeout after
            // the overlay is gone.
            pbCancel.cancel();

            container.removeView(callingView);
            callingView = null;

            callingShown = false;
        }
    }

    private void showCountdown() {
        // Hides the countdown, then reveals it again after 800 ms.
        countdownContainer.setVisibility(View.GONE);
        countdownContainer.postDelayed(this::showCountdownContainer, 800);
    }

    private void showPkGoOnDialog() {
        PkGoOnDialog dlg = new PkGoOnDialog();
        dlg.setOnBtnClickListener(this::onGoOnResult);
        dlg.show(pusherActivity.getSupportFragmentManager(), "PkGoOnDialog");
    }

    /**
     * 设置倒计时布局
     */
    private void setCountdownView(boolean show) {
        if (!show) {
            if (countdownView == null) {
                return;
            }

            // The end listener is detached before stopping so that nothing calls onCountdownEnd
            // once these fields are null.
            countdownView.setOnCountdownEndListener(null);
            countdownView.stop();
            countdownView = null;
            countDownTitle = null;
            stopButton = null;

            container.removeView(countdownContainer);
            // Keeps viewIndex in step with the single view that is removed.
            viewIndex--;
            countdownContainer = null;
        } else {
            countdownContainer = LayoutInflater.from(pusherActivity).inflate(R.layout.view_pk_count_down, null);

            countDownTitle = countdownContainer.findViewById(R.id.name);
            countdownView = countdownContainer.findViewById(R.id.countdown);
            stopButton = countdownContainer.findViewById(R.id.stop);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            // Anchored above the value bar, so setValueBar(true) must run first; startPk calls
            // them in that order.
            params.bottomToTop = valueBar.getId();
            container.addView(countdownContainer, ++viewIndex, params);

            countdownView.setOnCountdownEndListener(this::onCountdownEnd);
            stopButton.setOnClickListener(this::onStopClick);

            showCountdown();
            // Starts with the PK phase; the punish phase is started later by the result dialog's
            // dismiss listener.
            startPkCountdown();
        }
    }

    /**
     * 创建PK对战布局
     */
    private void setValueBar(boolean show) {
        // Builds the score bar centred on guidelineH2, with the local side on the left in red and
        // the partner on the right in blue. The two top-gifter lists sit under the bar at each
        // edge.
        if (show) {
            valueBar = new PkValueBarView(pusherActivity);
            valueBar.setId(View.generateViewId());
            valueBar.setImageResource(R.mipmap.icon_xin);
            valueBar.setLeftBarColor(Color.parseColor("#F94847"));
            valueBar.setRightBarColor(Color.parseColor("#3DC2FF"));

            leftRankView = new PkGiftRankUserView(pusherActivity, Color.parseColor("#F94847"), 1);
            rightRankView = new PkGiftRankUserView(pusherActivity, Color.parseColor("#3DC2FF"), 0);

            ConstraintLayout.LayoutParams valueBarParams = new ConstraintLayout.LayoutParams(0, SizeUtils.dp2px(18));
            valueBarParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            valueBarParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            valueBarParams.topToTop = guidelineH2.getId();
            valueBarParams.bottomToBottom = guidelineH2.getId();
            valueBarParams.setMarginStart(SizeUtils.dp2px(8));
            valueBarParams.setMarginEnd(SizeUtils.dp2px(8));

            ConstraintLayout.LayoutParams leftRankParams = new ConstraintLayout.LayoutParams(-2, -2);
            leftRankParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            leftRankParams.topToBottom = valueBar.getId();
            leftRankParams.topMargin = SizeUtils.dp2px(5);
            leftRankParams.setMarginStart(SizeUtils.dp2px(10));

            ConstraintLayout.LayoutParams rightRankParams = new ConstraintLayout.LayoutParams(-2, -2);
            rightRankParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            rightRankParams.topToBottom = valueBar.getId();
            rightRankParams.topMargin = SizeUtils.dp2px(5);
            rightRankParams.setMarginEnd(SizeUtils.dp2px(10));

            // The three views are inserted one after another, which is why removal subtracts 3
            // from viewIndex.
            container.addView(valueBar, ++viewIndex, valueBarParams);
            container.addView(leftRankView, ++viewIndex, leftRankParams);
            container.addView(rightRankView, ++viewIndex, rightRankParams);

            valueBar.postDelayed(this::animateValueBar, 500);
        } else {
            container.removeView(rightRankView);
            container.removeView(leftRankView);
            container.removeView(valueBar);
            viewIndex -= 3;

            valueBar = null;
            leftRankView = null;
            rightRankView = null;
        }
    }

    /**
     * Shown when the partner rejects our invite.
     */
    private void showRejectDialog() {
        MessageDialog dlg = new MessageDialog(pusherActivity);
        dlg.setMessage("对方拒绝了你的请求");
        dlg.setConfirmButton("确定", (d, i) -> d.dismiss())
                .show();
    }

    /**
     * 显示邀请对话框
     */
    private void showInviteDialog(Anchor anchor) {
        // The dialog is created once and reused. Its agree and reject callbacks become commands 0
        // and 1 for the anchor concerned.
        if (inviteDialog == null) {
            inviteDialog = new InviteLinkDialog(pusherActivity);
            inviteDialog.setOnInviteEventListener(new InviteLinkDialog.OnInviteEventListener() {
                @Override
                public void onAgree(Anchor anchor) {
                    sendPkCommandWithAnchor(0, anchor);
                }

                @Override
                public void onReject(Anchor anchor) {
                    sendPkCommandWithAnchor(1, anchor);
                }

            });
            inviteDialog.setOnDismissListener(dlg -> inviteDialogShowing = false);
        }

        inviteDialog.setNeverReceive(neverReceive);
        // If the dialog is already showing, the new inviter is appended to the open dialog instead
        // of opening another one.
        if (!inviteDialog.isShowing()) {
            inviteDialog.show();
            inviteDialog.addAnchor(anchor);
        } else {
            inviteDialog.addAnchor(anchor);
        }

        inviteDialogShowing = true;
    }

    private void showPunishDialog() {
        // 0: won, 1: lost, 2: tie
        int result = 2;

        if (valueBar.getLeftValue() > valueBar.getRightValue()) {
            result = 0;
        } else if (valueBar.getLeftValue() < valueBar.getRightValue()) {
            result = 1;
        }

        PkResultDialog dlg = new PkResultDialog(pusherActivity);
        dlg.setResult(result);
        // The dialog counts down the gap before punishment; its dismissal starts the punish
        // countdown.
        dlg.setCountdownSeconds(readyPunishDuration);
        dlg.setOnDismissListener(this::onPunishDialogDismiss);
        dlg.show();
    }

    private void showTieOrWinResult() {
        // A new overlay is built for each result; the previous one is released through
        // cancelResultAnimation.
        pkResultViews = new PkResultViews(pusherActivity);
        pkResultViews.showResult(container, valueBar.getLeftValue(), valueBar.getRightValue());
    }

    private void showStopDialog() {
        // The end times are in seconds and the server time is in milliseconds, hence the × 1000.
        // Before pkEndAt, stopping early is confirmed as a loss. Before punishEndAt, the losing
        // side may not stop. After punishEndAt, the stop button does nothing.
        if (CommonUtils.getServerTime() < pkEndAt * 1000L) {
            MessageDialog dlg = new MessageDialog(pusherActivity).setTitleText("结束PK");
            dlg.setMessage("提前结束PK将被判为失败方，是否结束？");
            dlg.setConfirmButton("确定", this::onStopCancelConfirm)
                    .setCancelButton("取消", null)
                    .show();

        } else if (CommonUtils.getServerTime() < punishEndAt * 1000L) {

            MessageDialog dlg = new MessageDialog(pusherActivity);
            dlg.setTitle("结束PK");

            // Left is the local score, so this branch is the local anchor losing.
            if (valueBar.getLeftValue() < valueBar.getRightValue()) {
                dlg.setMessage("失败方无法提前结束PK，需请求胜利方结束");
                dlg.setConfirmButton("确定", (d, i) -> d.dismiss());
            } else {
                dlg.setMessage("是否结束PK？");
                dlg.setConfirmButton("确定", this::onStopConfirm).setCancelButton("取消", null);
            }

            dlg.show();
        }
    }

    /**
     * Shows the partner's avatar and name at the top right, inside the right half.
     */
    private void setUserInfoView(boolean show) {
        if (show) {
            userInfoView = LayoutInflater.from(pusherActivity).inflate(R.layout.view_pk_user_info, null);
            ViewCompat.setElevation(voiceIcon, SizeUtils.dp2px(5));

            ImageView ivAvatar = userInfoView.findViewById(R.id.avatar);
            TextView tvName = userInfoView.findViewById(R.id.name);

            Glide.with(pusherActivity).load(pkThumbPic)
                    .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into(ivAvatar);

            tvName.setText(pkName);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = guidelineH1.getId();
            params.setMarginEnd(SizeUtils.dp2px(10));
            params.topMargin = SizeUtils.dp2px(10);

            // Starts transparent and fades in over 500 ms.
            userInfoView.setAlpha(0);
            container.addView(userInfoView, ++viewIndex, params);
            ViewCompat.animate(userInfoView).alpha(1).setDuration(500).start();

            // Setting a listener makes the view clickable, so taps on it are consumed instead of
            // reaching the views behind it.
            userInfoView.setOnClickListener(v -> {
                // do nothing
            });
        } else {
            container.removeView(userInfoView);
            viewIndex--;
            userInfoView = null;
        }
    }

    /**
     * Places the mute toggle at the top left of the right half, over the partner's video.
     */
    private void setVoiceIcon(boolean show) {
        if (show) {
            voiceIcon = new ImageView(pusherActivity);
            voiceIcon.setImageResource(R.mipmap.icon_voice_on);
            ViewCompat.setElevation(voiceIcon, SizeUtils.dp2px(5));

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
            // Constrained to guidelineV, which puts the icon on the partner's side.
            params.leftToRight = guidelineV.getId();
            params.topToBottom = guidelineH1.getId();
            params.setMarginStart(SizeUtils.dp2px(15));
            params.topMargin = SizeUtils.dp2px(10);

            container.addView(voiceIcon, ++viewIndex, params);
            voiceIcon.setOnClickListener(this::onVoiceClick);
        } else {
            container.removeView(voiceIcon);
            viewIndex--;
            voiceIcon = null;
        }
    }

    /**
     * Builds the mixing layout sent to the server: a 540×960 canvas, layer 2 at 270×480 on the
     * left (x 0), and layer 3 at 270×480 on the right (x 270).
     */
    private String buildInputStreamParams(boolean muted) {
        JSONStringer stringer = new JSONStringer();

        try {
            stringer.object()
                    .key("image_layer_1").object()
                    .key("image_width").value(540)
                    .key("image_height").value(960)
                    .endObject()
                    .key("image_layer_2").object()
                    .key("image_width").value(270)
                    .key("image_height").value(480)
                    .key("location_x").value(0)
                    .key("input_type").value(0)
                    .endObject()
                    .key("image_layer_3").object()
                    .key("image_width").value(270)
                    .key("image_height").value(480)
                    .key("location_x").value(270)
                    .key("input_type").value(muted ? 5 : 0)
                    .endObject()
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringer.toString();
    }

    /**
     * 开始PK
     */
    private void startPk() {
        // Both the PK_START reply and the PK start chat message can call this, so a second call
        // while a PK is running is ignored.
        if (LiveSession.isPking) {
            return;
        }

        // Seeds viewIndex from the preview's position so that PK views are inserted just above it.
        viewIndex = container.indexOfChild(liveComponents.getPreviewView());
        voiceMuted = false;

        // When the calling overlay is up, the preview is already small, so the player view is
        // added under the overlay and the overlay is then removed.
        if (callingShown) {
            updateVideoView();
            startPlay();

            showCallingView(false);
        } else {
            animateVideoView(true);
            updateVideoView();
            startPlay();
        }

        // Lowers the push bitrate for the PK; animateVideoView(false) restores the default
        // definition.
        PushConfigHelper.applyLowBitrate(liveComponents.getPushConfig(), liveComponents.getPusher());
        setValueBar(true);
        setCountdownView(true);

        // Set only after updateVideoView, which needed the flag to still be false in order to
        // create the player view.
        LiveSession.isPking = true;
        // Ad display is turned off for the PK and turned back on in stopPk.
        pusherActivity.getFloatingFragment().setAdDisplayEnabled(false);
    }

    /**
     * Starts playing playUrl into the current player view. The player is created on first use and
     * reused afterwards.
     */
    private void startPlay() {
        if (player == null) {
            player = new TXLivePlayer(pusherActivity);
            player.enableHardwareDecode(true);
            player.setRenderMode(0);
            player.setPlayListener(playListener);
        }

        player.setMute(false);
        player.setPlayerView(playerView);

        // Any current playback is stopped first so that a new round's URL takes effect.
        if (player.isPlaying()) {
            player.stopPlay(true);
        }

        int result = player.startPlay(playUrl, 5);
        Log.i(TAG, "开始播放地址：" + playUrl);
        // A non-zero start result is only logged; the PK continues without the partner's video.
        if (result != 0) {
            Log.e(TAG, "播放地址 {" + playUrl + "} 失败");
        }
    }

    private final ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int code, Bundle b) {
            switch (code) {
                // The voice icon and the partner info are added on event 2004. This is skipped
                // when both already exist, so repeat events do not add them again.
                case 2004:
                    if (voiceIcon == null || userInfoView == null) {
                        setVoiceIcon(true);
                        setUserInfoView(true);
                    }
                    break;
                case 2006:
                case -2301:
                    Log.i(TAG, "Event=" + code + ",  [LivePlayer] 播放异常[" + b.getString("EVT_MSG")  + "]");
                    break;
                default:
                    Log.i(TAG, "Event=" + code + ",  " + b.toString());
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle b) {

        }

    };

    /**
     * Looks up the list dialog by the tag used in showLinkList, returning null if it is not in the
     * fragment manager.
     */
    private LiveLinkListDialog findLinkListDialog() {
        Fragment fg = pusherActivity.getSupportFragmentManager()
                .findFragmentByTag("LiveLinkListDialog_PK");

        if (fg instanceof LiveLinkListDialog) {
            return (LiveLinkListDialog) fg;
        }

        return null;
    }

    private void startPkCountdown() {
        if (countdownView == null) {
            return;
        }

        countDownTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_live_pk1, 0, 0, 0);
        countDownTitle.setText("");

        countdownView.setTag("PK_Countdown");
        // The remaining time is the end time in milliseconds minus the server time. pkEndAt 1000
        // with a server time of 940000 ms gives 60000 ms. The tag lets onCountdownEnd tell the two
        // phases apart.
        countdownView.start(pkEndAt * 1000L - CommonUtils.getServerTime());
    }

    private void startPunishCountdown() {
        if (countdownView == null) {
            return;
        }

        countDownTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A tie labels the phase "交流" (exchange) instead of "惩罚" (punishment).
        countDownTitle.setText(valueBar.getLeftValue() == valueBar.getRightValue() ? "交流" : "惩罚");

        countdownView.setTag("Punish_Countdown");
        // Counts down to punishEndAt, the PK end time plus both the ready and the punish
        // durations.
        countdownView.start(punishEndAt * 1000L - CommonUtils.getServerTime());
    }

    private void cancelResultAnimation() {
        if (pkResultViews != null) {
            pkResultViews.release();
        }
    }

    /**
     * Tears down every PK view and resets the invite state. The video calls come before the flag
     * is cleared, because updateVideoView removes the player view only while isPking is still
     * true. localStopped is not reset here.
     */
    private void stopPk() {
        cancelResultAnimation();
        animateVideoView(false);
        stopPlayer();
        updateVideoView();

        setValueBar(false);
        // Each of these removals decrements viewIndex once, or three times for the bar.
        setCountdownView(false);
        setVoiceIcon(false);
        setUserInfoView(false);

        inviteSent = false;
        pkInvitePending = false;
        logId = null;

        LiveSession.isPking = false;
        pusherActivity.getFloatingFragment().setAdDisplayEnabled(true);
    }

    /**
     * Registers this plugin for each PK endpoint with a POST request whose reply is parsed as
     * PKEventResult. CLOSE_LINK_LIST is registered without a request and is only a local signal.
     * bindLifecycle ties each registration to this plugin's lifecycle.
     */
    @Override
    public void attach(AppCompatActivity activity) {
        super.attach(activity);
        pusherActivity = (LivePusherActivity) activity;

        EventRegistrar reg = EventBus.registrar(EventCodes.PK_START);
        reg.setRequest(new PostRequest("live/pk-start", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_REFUSE);
        reg.setRequest(new PostRequest("live/pk-refuse", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_STOP);
        reg.setRequest(new PostRequest("live/pk-stop", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_SET_NEVER_RECEIVE);
        reg.setRequest(new PostRequest("live/pk-setNeverReceive", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_SET_VOICE);
        reg.setRequest(new PostRequest("live/pk-setVoice", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_INTERRUPT);
        reg.setRequest(new PostRequest("live/pk-interrupt", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_RECEIVE_CONTINUE);
        reg.setRequest(new PostRequest("live/pk-receiveContinue", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.PK_SYNC_STATUS);
        reg.setRequest(new PostRequest("live/pk-syncStatus", PKEventResult.class));
        reg.bindLifecycle(this);
        reg.register(this);

        reg = EventBus.registrar(EventCodes.CLOSE_LINK_LIST);
        reg.bindLifecycle(this);
        reg.register(this);

        // These views are looked up once here, and every layout method depends on them.
        container = pusherActivity.findViewById(R.id.clContainer);
        guidelineV = pusherActivity.findViewById(R.id.guidelineV);
        guidelineH1 = pusherActivity.findViewById(R.id.guidelineH1);
        guidelineH2 = pusherActivity.findViewById(R.id.guidelineH2);
    }

    /**
     * Lets the host set the never-receive flag that the dialogs and the incoming-request check
     * use.
     */
    public void setNeverReceive(boolean never) {
        neverReceive = never;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending auto-stop and sync messages so that they do not fire after
        // destruction.
        handler.removeMessages(110);
        handler.removeMessages(1);

        super.onDestroy();

        // The player is released only when it is still playing.
        if (player != null && player.isPlaying()) {
            player.stopPlay(true);
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the partner's stream with the host only while a PK is running.
        if (LiveSession.isPking && player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LiveSession.isPking && player != null) {
            if (!player.isPlaying()) {
                player.resume();
            }
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (message.isEvent(EventCodes.PK_START)) {
            if (message.isSuccess()) {
                // The server reply drives the start: when is_pking is true, the partner info is
                // copied and startPk runs.
                PKEventResult result = message.getValue(PKEventResult.class);
                // A never_receive value of 2 means true, matching what sendPkCommandWithAnchor
                // sends.
                neverReceive = result.never_receive == 2;

                if (result.is_pking) {
                    PkInfo info = result.pkInfo;

                    pkVideoId = info.video_id;
                    pkName = info.pk_name;
                    pkThumbPic = info.pk_thumb_pic;

                    pkEndAt = info.pk_end_at;
                    readyPunishDuration = info.ready_punish_duration;
                    // The same punish-end formula is used by PK_SYNC_STATUS and by the start chat
                    // message.
                    punishEndAt = pkEndAt + readyPunishDuration + info.punish_duration;
                    playUrl = info.pk_play_url;

                    startPk();
                }
            }
        } else if (message.isEvent(EventCodes.PK_REFUSE)) {
            if (message.isSuccess()) {
                PKEventResult result = message.getValue(PKEventResult.class);
                neverReceive = result.never_receive == 2;
            }

            // The invite's log id is cleared whether or not the refusal succeeded.
            logId = null;
        } else if (message.isEvent(EventCodes.PK_STOP)) {
            if (!message.isSuccess()) {
                // A failed stop is no longer counted as local, so a later close message from the
                // partner still shows its toast. The PK is torn down locally either way.
                localStopped = false;
            }
            stopPk();
        } else if (message.isEvent(EventCodes.PK_SET_NEVER_RECEIVE)) {
            if (message.isSuccess()) {
                PKEventResult result = message.getValue(PKEventResult.class);
                if (result.result) {
                    // Flips the local flag instead of reading a value from the server, then pushes
                    // it to any dialog that is open.
                    neverReceive = !neverReceive;

                    LiveLinkListDialog linkDlg = findLinkListDialog();
                    if (linkDlg != null && linkDlg.isDialogShowing()) {
                        linkDlg.setNeverReceive(neverReceive);
                    }

                    if (inviteDialog != null) {
                        inviteDialog.setNeverReceive(neverReceive);
                    }
                }
            }
        } else if (message.isEvent(EventCodes.PK_SET_VOICE)) {
            if (message.isSuccess()) {
                voiceMuted = !voiceMuted;
                // Runs only after a successful toggle request, which is sent from the voice icon
                // while a PK is playing.
                if (voiceMuted) {
                    voiceIcon.setImageResource(R.mipmap.icon_voice_off);
                    player.setMute(true);
                } else {
                    voiceIcon.setImageResource(R.mipmap.icon_voice_on);
                    player.setMute(false);
                }
            }
        } else if (message.isEvent(EventCodes.PK_INTERRUPT)) {
            if (message.isSuccess()) {
                // The calling overlay is removed only after the server confirms the cancellation.
                showCallingView(false);
                animateVideoView(false);
            }
        } else if (message.isEvent(EventCodes.PK_RECEIVE_CONTINUE)) {
            // A value of 1 is an agreement (command 7) and waits for the next start message. Any
            // other value is a decline, which cancels the auto-stop and ends the PK now.
            if (message.getValue(Integer.class) != 1) {
                if (!message.isSuccess()) {
                    localStopped = false;
                }
                handler.removeMessages(110);
                stopPk();
            }
        } else if (message.isEvent(EventCodes.PK_SYNC_STATUS)) {
            if (message.isSuccess()) {
                // Reply to the sync sent 2 s before the calling timeout; if the PK has already
                // begun, it starts the PK here.
                PKEventResult result = message.getValue(PKEventResult.class);
                if (result.is_pking) {
                    PkInfo info = result.pkInfo;

                    pkVideoId = info.video_id;
                    pkName = info.pk_name;
                    pkThumbPic = info.pk_thumb_pic;
                    pkEndAt = info.pk_end_at;
                    readyPunishDuration = info.ready_punish_duration;
                    punishEndAt = pkEndAt + readyPunishDuration + info.punish_duration;
                    playUrl = info.pk_play_url;

                    startPk();
                }
            }
        } else if (message.isEvent(EventCodes.CLOSE_LINK_LIST)) {
            LiveLinkListDialog dlg = findLinkListDialog();
            // Dismisses the list with state loss allowed, because this can arrive while the
            // activity is saving its state.
            if (dlg != null && dlg.isAdded() && dlg.isDialogShowing()) {
                dlg.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Entry point for a stop started elsewhere. It is marked local so that the partner's close
     * message shows no toast.
     */
    public void onPkStopped() {
        this.localStopped = true;
        if (LiveSession.isPking) {
            stopPk();
        }
    }

    public void onChatMessage(ChatMsg msg) {
        // An incoming request is shown only while neverReceive is true and no link, link invite,
        // meeting invite or busy state is active. Accepting it also closes any open link list.
        if ((msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_REQUEST) && neverReceive) {
            if (!LiveSession.isLinkPending && !LiveSession.isLinking && !MeetingPlugin.inviteDialogShowing
                    && !LiveSession.isBusy) {
                pkInvitePending = true;

                EventSender sender = EventBus.sender(EventCodes.CLOSE_LINK_LIST);
                sender.post();

                Anchor anchor = new Anchor();
                anchor.logId = msg.msg.log_id;
                anchor.live_id = msg.msg.video_id;
                anchor.name = msg.msg.inviter_name;

                showInviteDialog(anchor);
            }
        }

        // Every later message type applies only after we sent an invite or received one.
        if (!pkInvitePending && !inviteSent) {
            return;
        }

        if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_REJECT) {
            inviteSent = false;
            showCallingView(false);
            animateVideoView(false);

            showRejectDialog();
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_START) {
            // The start message makes the pending status sync unnecessary.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }

            localStopped = false;

            pkVideoId = msg.msg.video_id;
            pkName = msg.msg.pk_name;
            pkThumbPic = msg.msg.pk_thumb_pic;
            pkEndAt = msg.msg.pk_end_at;
            readyPunishDuration = msg.msg.ready_punish_duration;
            punishEndAt = pkEndAt + readyPunishDuration + msg.msg.punish_duration;
            playUrl = msg.msg.pk_play_url;

            String current = msg.msg.log_id;
            // If a log id is already held and this one differs, another round is starting in the
            // existing PK. The views are reused, the auto-stop is cancelled, and the bar and
            // countdown restart, because startPk would return early while isPking is true. For
            // example, a held "a" followed by an incoming "b" takes this path.
            if (!TextUtils.isEmpty(logId)
                    && !TextUtils.equals(logId, current)) {

                handler.removeMessages(110);
                logId = current;

                valueBar.setVisibility(View.VISIBLE);
                valueBar.playIntroAnimation();

                leftRankView.setVisibility(View.VISIBLE);
                rightRankView.setVisibility(View.VISIBLE);

                showCountdown();
                startPkCountdown();
            } else {
                logId = current;

                LiveLinkListDialog dlg = findLinkListDialog();
                // For a first round, any open list dialog is closed before the split screen is
                // built.
                if (dlg != null && dlg.isDialogShowing()) {
                    dlg.dismiss();
                }
                startPk();
            }
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_END) {
            // Asks whether to play another round and queues an auto-stop after 13 s. A new round's
            // start message or a decline removes it.
            showPkGoOnDialog();

            handler.sendEmptyMessageDelayed(110, 13_000);
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_POPULARITY) {
            // detail holds the two sides in either order. They are swapped when the first entry is
            // not this live, so that me is always the left, local side.
            PkValue me = msg.msg.detail.get(0);
            PkValue guest = msg.msg.detail.get(1);

            if (!TextUtils.equals(LiveSession.liveId, me.live_id)) {
                PkValue swap = me;
                me = guest;
                guest = swap;
            }

            // Popularity messages can arrive after teardown, when the bar is null.
            if (valueBar != null) {
                valueBar.setValues(me.popularity, guest.popularity);

                leftRankView.setUserList(me.top_users);
                rightRankView.setUserList(guest.top_users);
            }
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_POPULARITY_END) {
            // Shows the win or tie overlay, then the result dialog, whose dismissal starts the
            // punish countdown.
            showTieOrWinResult();
            showPunishDialog();
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_INVITE_CANCEL) {
            // The toast shows only if the invite dialog was open, but the pending log id is always
            // cleared.
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
                ToastUtils.showShort("对方取消了邀请");
            }

            logId = null;
        } else if (msg.msg.type == MsgContent.MSG_TYPE_LIVE_PK_CLOSE) {
            // Reason 1: the partner stopped, which shows a toast and tears down unless we stopped
            // first. Reason 2: an error, which always tears down. Reason 3: the partner declined
            // another round, which also drops the pending auto-stop.
            if (msg.msg.reason_type == 1) {
                if (!localStopped) {
                    ToastUtils.showShort("对方已主动终止PK");
                    stopPk();
                }
            } else if (msg.msg.reason_type == 2) {
                ToastUtils.showShort("PK异常，已退出PK");
                stopPk();
            } else if (msg.msg.reason_type == 3) {
                handler.removeMessages(110);

                if (!localStopped) {
                    ToastUtils.showShort("对方已拒绝下一轮PK");
                    stopPk();
                }
            }
        }
    }

    /**
     * Result overlay: win, lose or tie text images above guidelineH2 on each side of guidelineV,
     * plus a win badge over the winner's half when the scores differ. It refers to the guideline
     * ids directly, so it needs a ConstraintLayout that contains them.
     */
    private static class PkResultViews {
        private ImageView resultImage;
        private ImageView leftTextImage;
        private ImageView rightTextImage;

        PkResultViews(Context context) {
            leftTextImage = new ImageView(context);

            // The text images carry their own layout params, so showResult can add them without
            // passing params.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
            params.rightToLeft = R.id.guidelineV;
            params.bottomToTop = R.id.guidelineH2;
            params.setMarginEnd(SizeUtils.dp2px(15));
            params.bottomMargin = SizeUtils.dp2px(45);
            leftTextImage.setLayoutParams(params);

            rightTextImage = new ImageView(context);

            ConstraintLayout.LayoutParams rightParams = new ConstraintLayout.LayoutParams(-2, -2);
            rightParams.leftToRight = R.id.guidelineV;
            rightParams.bottomToTop = R.id.guidelineH2;
            rightParams.setMarginStart(SizeUtils.dp2px(15));
            rightParams.bottomMargin = SizeUtils.dp2px(45);
            rightTextImage.setLayoutParams(rightParams);
        }

        /**
         * Grows the badge from 0.3 to full size over 500 ms. The shake and the fade both wait for
         * the scale to finish, and their own delays are added after that: the shake runs from 1500
         * ms to 2000 ms and the fade runs from 3500 ms to 4100 ms.
         */
        private void startAnimation() {
            resultImage.setScaleX(0.3f);
            resultImage.setScaleY(0.3f);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(resultImage, View.SCALE_X, 0.3f, 1f)
                    .setDuration(500);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(resultImage, View.SCALE_Y, 0.3f, 1f)
                    .setDuration(500);
            ObjectAnimator shake = ObjectAnimator.ofFloat(resultImage, View.ROTATION, 0, 15, 0, -15, 0, 15, 0, -15, 0)
                    .setDuration(500);
            shake.setStartDelay(1000);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(resultImage, View.ALPHA, 1f, 0f)
                    .setDuration(600);
            fadeOut.setStartDelay(3000);

            AnimatorSet set = new AnimatorSet();
            set.play(scaleX).with(scaleY).before(shake).before(fadeOut);
            set.start();
        }

        /**
         * Removes whichever views are attached and clears each reference it removes, so calling it
         * again removes nothing more.
         */
        void release() {
            if (leftTextImage != null && leftTextImage.getParent() != null) {
                ViewGroup parent = (ViewGroup) leftTextImage.getParent();
                parent.removeView(leftTextImage);
                leftTextImage = null;
            }

            if (rightTextImage != null && rightTextImage.getParent() != null) {
                ViewGroup parent = (ViewGroup) rightTextImage.getParent();
                parent.removeView(rightTextImage);
                rightTextImage = null;
            }

            if (resultImage != null && resultImage.getParent() != null) {
                ViewGroup parent = (ViewGroup) resultImage.getParent();
                parent.removeView(resultImage);
                resultImage = null;
            }
        }

        void showResult(ConstraintLayout layout, int left, int right) {
            // Left is the local score. A tie shows only the tie text on both sides; otherwise the
            // badge is added over the winning half and the text images are set to match.
            if (left == right) {
                leftTextImage.setImageResource(R.mipmap.ic_pk_tie_text);
                rightTextImage.setImageResource(R.mipmap.ic_pk_tie_text);
            } else {
                resultImage = new ImageView(layout.getContext());
                resultImage.setImageResource(R.mipmap.ic_pk_win);

                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
                if (left > right) {
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.rightToLeft = R.id.guidelineV;
                    params.topToBottom = R.id.guidelineH1;
                    params.bottomToTop = R.id.guidelineH2;

                    leftTextImage.setImageResource(R.mipmap.ic_pk_win_text);
                    rightTextImage.setImageResource(R.mipmap.ic_pk_lose_text);
                } else {
                    params.leftToRight = R.id.guidelineV;
                    params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.topToBottom = R.id.guidelineH1;
                    params.bottomToTop = R.id.guidelineH2;

                    leftTextImage.setImageResource(R.mipmap.ic_pk_lose_text);
                    rightTextImage.setImageResource(R.mipmap.ic_pk_win_text);
                }

                startAnimation();
                // The badge is added with its own params; the animation set is started just before
                // it is attached.
                layout.addView(resultImage, params);
            }

            layout.addView(leftTextImage);
            layout.addView(rightTextImage);
        }
    }

}
