/*
 * Runs screen-capture live streaming for the pusher activity: it asks for overlay permission,
 * switches the pusher from camera preview to screen capture, runs a foreground service and shows
 * an in-page hint with a running timer. State is shared through LiveSession.isLiving and
 * isScreenCapture plus the pendingCapture and capturing flags, which together decide whether
 * floating overlays may appear. When the "app_is_background" event reports the app in the
 * background, a floating operate view and camera view are created and shown. Their buttons pause
 * or resume pushing, toggle the camera window and bring the activity back. Screen on/off
 * broadcasts pause and resume pushing, and chat messages feed the floating list with a delayed
 * scroll to the bottom.
 */
package com.rensatro.tklive.activity.plugin;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.ScreenCaptureService;
import com.rensatro.tklive.activity.pusher.LiveComponents;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.adapter.RVBaseAdapter;
import com.rensatro.tklive.common.ClickDebounceLinkMovementMethod;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.model.MsgContent;
import com.rensatro.tklive.overlay.OverlayCallback;
import com.rensatro.tklive.overlay.OverlayPermission;
import com.rensatro.tklive.overlay.OverlayRequest;
import com.rensatro.tklive.view.floating.FloatingCameraView;
import com.rensatro.tklive.view.floating.FloatingOperateView;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.AppContext;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.plugin.BaseActivityPlugin;
import com.tencent.rtmp.TXLivePushConfig;

import java.util.ArrayList;

/**
 * 屏幕录制
 */
public class ScreenCapturePlugin extends BaseActivityPlugin implements EventReceiver {
   /**
    * Cast of the attached activity; attach must run before any method that uses it, the container
    * or the hint views.
    */
   private LivePusherActivity pusherActivity;
   private ConstraintLayout container;
   private FloatingCameraView cameraView;
   private FloatingOperateView operateView;
   private final LiveComponents liveComponents;
   private Chronometer timer;
   private TextView statusText;
   private View hintLayout;
   /**
    * Set only from the "app_is_background" event; onReturnClick does nothing while it is false.
    */
   private boolean inBackground;
   /**
    * True when capture started after overlay permission was granted, false when the user chose to
    * continue without it; it gates the floating overlays.
    */
   private boolean pendingCapture;
   /**
    * Guards unregisterReceiver, so stopCapture followed by onDestroy unregisters only once;
    * unregistering a receiver that is not registered throws IllegalArgumentException.
    */
   private boolean receiverRegistered;
   /**
    * True from startCapture until onCaptureStarted, stopCapture or showUnsupportedDialog clears
    * it; while true no floating overlay is shown.
    */
   private boolean capturing;
   /**
    * Message 0 is a deferred scroll to the last chat item; releaseViews clears it and sets this
    * field to null.
    */
   private Handler scrollHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(@NonNull Message msg) {
         switch (msg.what) {
            case 0:
               FloatingOperateView operate = operateView;
               if (operate != null) {
                  // 消息列表不在底部时平滑滚动到最后一条
                  if (operate.isShowing() && operate.isChatOpen() && operate.getRecyclerView().canScrollVertically(1)) {
                     operate.getRecyclerView().smoothScrollToPosition(operate.getAdapter().getItemCount() - 1);
                  }
               }
               break;
         }

         // Returning true marks every message as handled here.
         return true;
      }
   });

   public ScreenCapturePlugin(@NonNull LiveComponents liveComponents) {
      this.liveComponents = liveComponents;
   }

   @Override
   public void attach(AppCompatActivity activity) {
      super.attach(activity);
      this.pusherActivity = (LivePusherActivity) activity;
      this.container = activity.findViewById(R.id.clContainer);
      buildHintLayout();

      // The event's Boolean value is delivered to onEvent and tells whether the app is in the
      // background.
      EventRegistrar registrar = EventBus.registrar("app_is_background");
      registrar.bindLifecycle(this);
      registrar.register(this);
   }

   @Override
   protected void onDestroy() {
      // The service is stopped first; after base teardown, the overlays and handler are released
      // and the screen receiver is unregistered through pusherActivity.
      stopService();
      super.onDestroy();

      releaseViews();

      unregisterScreenReceiver();
   }

   /**
    * Only adds while the floating chat list is open. Scroll position is read before the item is
    * added, so it reflects the list as it was. At the bottom it jumps straight to the new item;
    * otherwise the 4-second delayed scroll restarts, so a steady stream of messages keeps
    * postponing it.
    */
   public void addChatMessage(ChatMsg msg) {
      FloatingOperateView operate = operateView;
      if (operate == null || !operate.isChatOpen()) {
         return;
      }

      RecyclerView view = operate.getRecyclerView();
      RVBaseAdapter adapter = operate.getAdapter();
      boolean canScrollDown = view.canScrollVertically(1);
      adapter.addItem(msg);

      // Dropping the pending message makes the delay count again from this message.
      if (scrollHandler.hasMessages(0)) {
         scrollHandler.removeMessages(0);
      }
      if (!canScrollDown) {
         view.scrollToPosition(adapter.getItemCount() - 1);
      } else {
         // 不在底部时延时4秒后再滚动到底部
         scrollHandler.sendEmptyMessageDelayed(0, 4000);
      }
   }

   private FloatingOperateView.OnButtonClickListener operateListener = new FloatingOperateView.OnButtonClickListener() {
      @Override
      public void onChatClick(View v, boolean checked) {
         // A copy of the fragment's messages is edited, so the fragment's own list is untouched.
         // Only the first match is removed, and the break also avoids the
         // ConcurrentModificationException that removing during iteration would cause.
         if (checked) {
            // 移除一条 sub_type 为 -100 的消息
            ArrayList<ChatMsg> list = new ArrayList<>(pusherActivity.getMessageFragment().getAllMessages());
            for (ChatMsg item : list) {
               if (item.msg.type == MsgContent.MSG_TYPE_TEXT && item.msg.sub_type == -100) {
                  list.remove(item);
                  break;
               }
            }

            operateView.getAdapter().replaceAll(list);
            operateView.getRecyclerView().scrollToPosition(operateView.getAdapter().getItemCount() - 1);
         }
      }

      @Override
      public void onCameraClick(View v, boolean checked) {
         if (checked) {
            // cameraView exists whenever operateView does, since createFloatingViews builds both
            // together.
            cameraView.show();
         } else {
            cameraView.hide();
         }
      }

      @Override
      public void onReturnClick(View v) {
         // In the foreground the activity is already visible, so the click is ignored.
         if (!inBackground) {
            return;
         }

         // 从后台回到推流页面
         Intent intent = new Intent(AppContext.getContext(), LivePusherActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         try {
            // A failure to send, such as a cancelled PendingIntent, is printed and otherwise
            // ignored.
            PendingIntent.getActivity(AppContext.getContext(), 0, intent, 0).send();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void onPlayClick(View v, boolean checked) {
         // Checked resumes pushing and restarts the timer; unchecked pauses and shows a clickable
         // resume hint.
         if (liveComponents.getPusher() == null) {
            return;
         }

         if (checked) {
            liveComponents.getPusher().resumePusher();
            showRecordingState();
         } else {
            liveComponents.getPusher().pausePusher();
            showPausedState();
         }
      }
   };

   private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         // On screen on, pushing resumes only if still pushing and the user has not paused it from
         // the floating view; a missing operate view counts as not paused.
         if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (LiveSession.isScreenCapture && LiveSession.isLiving) {
               FloatingOperateView operate = operateView;
               if (liveComponents.getPusher().isPushing() && (operate == null || !operate.isPaused())) {
                  liveComponents.getPusher().resumePusher();
               }
            }
         } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Screen off pauses whenever a screen-capture live is running, whatever the pause
            // button shows.
            if (LiveSession.isScreenCapture && LiveSession.isLiving) {
               liveComponents.getPusher().pausePusher();
            }
         }
      }
   };

   private Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
      @SuppressLint("DefaultLocale")
      @Override
      public void onChronometerTick(Chronometer chronometer) {
         // Splits elapsed seconds since the base into hours, minutes and seconds: 3725 s gives
         // hh=1, leaving 125, then mm=2, leaving 5, shown as "01:02:05".
         long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
         long hh = 0;
         long mm = 0;
         if (time >= 3600) {
            hh = time / 3600;
            time -= 3600 * hh;
         }
         if (time >= 60) {
            mm = time / 60;
            time -= 60 * mm;
         }
         chronometer.setText(String.format("%1$02d:%2$02d:%3$02d", hh, mm, time));
      }
   };

   /**
    * Stops the service and clears capturing; isScreenCapture is cleared only when a live is
    * running.
    */
   public void showUnsupportedDialog() {
      stopService();
      capturing = false;

      if (LiveSession.isLiving) {
         LiveSession.isScreenCapture = false;
      }

      MessageDialog dialog = new MessageDialog(pusherActivity);
      dialog.setMessage("您的手机不支持录屏");
      dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      }).show();
   }

   public void onStartRequested() {
      requestOverlayPermission();
   }

   /**
    * Restores camera mode through stopCapture before telling the user capture failed.
    */
   public void onCaptureError() {
      stopCapture();
      ToastUtils.showShort("开启录屏失败!");
   }

   /**
    * Clearing capturing here lets shouldShowFloatingOverlay become true. A live not yet started is
    * started now, and the hint appears with the timer reset to zero.
    */
   public void onCaptureStarted() {
      capturing = false;

      setPauseImage(300);
      if (!LiveSession.isLiving) {
         pusherActivity.startPushing();
      }

      showRecordingView(true);
      registerScreenReceiver();
   }

   /**
    * Pause image goes back to 60. During a live the hint is removed, camera preview restarts,
    * screen-capture mode ends and pushing resumes unless the user paused it; the receiver and
    * service are always stopped.
    */
   public void stopCapture() {
      capturing = false;
      liveComponents.getPusher().stopScreenCapture();
      setPauseImage(60);

      if (LiveSession.isLiving) {
         resetViews();
         liveComponents.getPusher().startCameraPreview(liveComponents.getPreviewView());
         LiveSession.isScreenCapture = false;
         FloatingOperateView operate = operateView;
         if (operate != null && !operate.isPaused()) {
            liveComponents.getPusher().resumePusher();
         }
      }

      unregisterScreenReceiver();
      stopService();
   }

   private void setPauseImage(int time) {
      // With no push config, nothing is applied to the pusher.
      TXLivePushConfig config = liveComponents.getPushConfig();
      if (config == null) {
         return;
      }

      // 暂停推流时垫片的时长和帧率
      config.setPauseImg(time, 10);
      liveComponents.getPusher().setConfig(config);
   }

   /**
    * resetTime=true sets the base to now and starts counting; false keeps the current time. The
    * hint is added at index 0 only when absent, since adding a view that already has a parent
    * throws IllegalStateException.
    */
   public void showRecordingView(boolean resetTime) {
      if (resetTime) {
         timer.setText("00:00:00");
         timer.setBase(SystemClock.elapsedRealtime());
         showRecordingState();
      }
      if (container.indexOfChild(hintLayout) == -1) {
         container.addView(hintLayout, 0);
      }
   }

   /**
    * Both views are built once, with the application context rather than the activity, and reused
    * on later background events.
    */
   private void createFloatingViews() {
      if (operateView == null) {
         operateView = new FloatingOperateView(AppContext.getContext());
         operateView.setOnButtonClickListener(operateListener);
         cameraView = new FloatingCameraView(AppContext.getContext());
      }
   }

   private void hideFloatingViews() {
      FloatingOperateView operate = operateView;
      if (operate != null) {
         operate.hide();
      }

      FloatingCameraView camera = cameraView;
      if (camera != null) {
         camera.hide();
      }
   }

   private void stopService() {
      pusherActivity.stopService(new Intent(pusherActivity, ScreenCaptureService.class));
   }

   private void startService() {
      Intent intent = new Intent(pusherActivity, ScreenCaptureService.class);
      // On API 26 and up, startForegroundService is used; startService below that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         pusherActivity.startForegroundService(intent);
      } else {
         pusherActivity.startService(intent);
      }
   }

   /**
    * The camera overlay is shown only when the operate view exists and its camera toggle is on.
    */
   private void refreshOverlays() {
      FloatingOperateView operateView = this.operateView;
      if (operateView != null) {
         operateView.show();
      }
      FloatingCameraView cameraView = this.cameraView;
      if (cameraView != null && operateView != null) {
         if (operateView.isCameraOpen()) {
            cameraView.show();
         }
      }
   }

   private boolean shouldShowFloatingOverlay() {
      // All four must hold: a live is running, in screen-capture mode, overlay permission was
      // granted, and the capture start has finished.
      return LiveSession.isLiving && LiveSession.isScreenCapture && pendingCapture && !capturing;
   }

   /**
    * A null pusher aborts with a toast. Camera preview is stopped only when not already in
    * screen-capture mode. The service starts before screen capture; during a live, pushing resumes
    * and the hint is shown without resetting the timer.
    */
   private void startCapture() {
      if (liveComponents.getPusher() == null) {
         ToastUtils.showShort("开启录屏失败，请重试");
         return;
      }

      if (!LiveSession.isScreenCapture) {
         // 防止之前是摄像头推流，需要停止
         liveComponents.getPusher().stopCameraPreview(true);
      }

      LiveSession.isScreenCapture = true;
      capturing = true;

      startService();
      liveComponents.getPusher().startScreenCapture();

      if (LiveSession.isLiving) {
         if (liveComponents.getPusher().isPushing()) {
            liveComponents.getPusher().resumePusher();
         }

         showRecordingView(false);
      }
   }

   /**
    * Rationale shows the explanation dialog, a grant sets pendingCapture and starts capture, and a
    * denial offers to continue without overlays.
    */
   private void requestOverlayPermission() {
      OverlayRequest request = OverlayPermission.request(pusherActivity);
      request.onRationale(callback -> showOverlayPermissionDialog(callback));
      request.onGranted(() -> startCaptureAfterPermission());
      request.onDenied(() -> showPermissionDialog());
      request.start();
   }

   private void startCaptureAfterPermission() {
      this.pendingCapture = true;
      this.startCapture();
   }

   private void showOverlayPermissionDialog(OverlayCallback callback) {
      DialogInterface.OnClickListener listener = (dialog, which) -> {
         // Only the positive button goes on with the request; any other button cancels it.
         if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.execute();
         } else {
            callback.cancel();
         }

         dialog.dismiss();
      };

      MessageDialog dialog = new MessageDialog(pusherActivity);
      dialog.setMessage("录屏直播需要悬浮窗权限才能显示悬浮操作按钮");
      dialog.setConfirmButton("去授权", listener).setCancelButton("取消", listener).show();
   }

   private void showPermissionDialog() {
      MessageDialog dialog = new MessageDialog(pusherActivity);
      dialog.setMessage("授权失败，确定要继续录屏直播吗？\n如果继续将不会显示悬浮操作按钮");
      // Cancel has no listener, so it only closes the dialog and capture does not start.
      dialog.setConfirmButton("继续", (dialog1, which) -> confirmCapture(dialog1, which)).setCancelButton("取消", null).show();
   }

   /**
    * pendingCapture stays false, so no floating overlay is shown for this capture.
    */
   private void confirmCapture(DialogInterface dialog, int which) {
      dialog.dismiss();
      pendingCapture = false;

      startCapture();
   }

   private void registerScreenReceiver() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      pusherActivity.registerReceiver(screenReceiver, filter);

      receiverRegistered = true;
   }

   private void unregisterScreenReceiver() {
      if (receiverRegistered) {
         pusherActivity.unregisterReceiver(screenReceiver);
      }
      // Cleared even when nothing was registered.
      receiverRegistered = false;
   }

   /**
    * Tapping the link resumes pushing, restarts the timer and sets the floating play button back
    * to playing.
    */
   private ClickableSpan spanListener = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
         liveComponents.getPusher().resumePusher();
         showRecordingState();
         if (operateView != null) {
            operateView.setIsPlaying(true);
         }
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
         // The link text is drawn in the given color with no underline.
         ds.setUnderlineText(false);
         ds.setColor(Color.parseColor("#F23024"));
      }
   };

   /**
    * Built once in attach but added to the container only by showRecordingView. The status text
    * sits 33dp below the timer, and the root spans the container's width 165dp from its top. The
    * timer first shows intro text, which the tick listener replaces once it runs.
    */
   private void buildHintLayout() {
      FrameLayout root = new FrameLayout(pusherActivity);
      ConstraintLayout.LayoutParams params;
      FrameLayout.LayoutParams menuParams;

      timer = new Chronometer(pusherActivity);
      timer.setText("将截取手机屏幕上显示的所有内容直播");
      timer.setTextSize(18);
      timer.setTextColor(Color.WHITE);
      timer.setGravity(Gravity.CENTER);
      // -2 is LayoutParams.WRAP_CONTENT for both width and height.
      menuParams = new FrameLayout.LayoutParams(-2, -2);
      menuParams.gravity = Gravity.CENTER_HORIZONTAL;
      root.addView(timer, menuParams);

      timer.setOnChronometerTickListener(tickListener);

      statusText = new TextView(pusherActivity);
      statusText.setText("适用于PPT培训等演示场景");
      statusText.setTextSize(12);
      statusText.setGravity(Gravity.CENTER);
      statusText.setLineSpacing(SizeUtils.dp2px(3), 1);
      statusText.setTextColor(Color.WHITE);
      menuParams = new FrameLayout.LayoutParams(-2, -2);
      menuParams.topMargin = SizeUtils.dp2px(33);
      menuParams.gravity = Gravity.CENTER_HORIZONTAL;
      root.addView(statusText, menuParams);

      params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
      params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
      params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
      params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
      params.topMargin = SizeUtils.dp2px(165);
      root.setLayoutParams(params);
      this.hintLayout = root;
   }

   /**
    * Stops the timer, restores the intro texts and detaches the hint if it is attached.
    */
   public void resetViews() {
      timer.stop();
      timer.setText("将截取手机屏幕上显示的所有内容直播");
      statusText.setText("适用于PPT培训等演示场景");

      if (container.indexOfChild(hintLayout) != -1) {
         container.removeView(hintLayout);
      }
   }

   /**
    * Hides both overlays, releases the camera view and drops the references, so the next
    * background event builds new ones.
    */
   public void releaseViews() {
      hideFloatingViews();
      FloatingCameraView camera = this.cameraView;
      if (camera != null) {
         camera.release();
      }

      operateView = null;
      cameraView = null;

      if (scrollHandler != null) {
         scrollHandler.removeMessages(0);
         scrollHandler = null;
      }
   }

   private void showPausedState() {
      timer.stop();

      // Without a link movement method the ClickableSpan would not receive taps.
      statusText.setMovementMethod(ClickDebounceLinkMovementMethod.getInstance());
      String text = "录屏已暂停，点击继续";
      SpannableString ss = new SpannableString(text);
      // The span covers the last four characters: the text has 10 characters, so it runs from 6 to
      // 10, the "点击继续" part.
      ss.setSpan(spanListener, text.length() - 4, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      statusText.setText(ss);
   }

   private void showRecordingState() {
      // Chronometer.start keeps the existing base, so paused time is still counted in the display.
      timer.start();
      statusText.setText("正在录屏直播中，请注意保护隐私");
   }

   @Override
   public void onEvent(@NonNull EventMessage msg) {
      if (msg.isEvent("app_is_background")) {
         // Stored before the overlay check, so the return button reflects the real state even when
         // no overlay is shown.
         this.inBackground = msg.getValue(Boolean.class);
         if (!shouldShowFloatingOverlay()) {
            return;
         }

         // Back in the foreground, the overlays are only hidden and kept for reuse; going to the
         // background creates them if needed, shows them and shows a toast.
         if (!inBackground) {
            hideFloatingViews();
         } else {
            createFloatingViews();
            refreshOverlays();

            // 部分手机可能无法获取悬浮窗权限
            Toast toast = Toast.makeText(pusherActivity, "如果没有在桌面显示悬浮窗，请到手机设置开启悬浮窗权限", Toast.LENGTH_LONG);
            toast.show();
         }
      }
   }
}
