/*
 * Shows a non-cancelable list of incoming anchor invitations, each with agree and reject buttons
 * and a ten-second countdown drawn on the reject button. The adapter is built in onCreate, and
 * anchors are added to it through addAnchor. Agree, reject and an expired countdown all remove the
 * row and release its timer. Agree and reject then report to OnInviteEventListener, and an expired
 * countdown reports to the countdown listener. The switch posts the never-receive setting on the
 * EventBus, and the close button clears the list and all timers before dismissing.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.Anchor;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class InviteLinkDialog extends Dialog implements View.OnClickListener {
  private RecyclerView recyclerView;
  private InviteLinkAdapter adapter;
  private boolean neverReceive;
  private TextView titleView;
  private TextView switchView;
  private View closeView;
  
  /**
   * Chooses the row tip text, the title and switch labels, and which event code the switch posts.
   */
  private boolean anchorRequest;

  private OnInviteEventListener inviteListener;

  private InviteLinkAdapter.OnCountdownFinishListener countdownListener =
      anchor -> {};

  /**
   * The row is removed before the listener is called, so the listener sees the request already
   * gone from the list and its timer released.
   */
  private com.chad.library.adapter.base.listener.OnItemChildClickListener itemChildClickListener =
      new com.chad.library.adapter.base.listener.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
          Anchor anchor = (Anchor) adapter.getItem(position);
          if (view.getId() == R.id.btnAgree) {
            InviteLinkDialog.this.adapter.remove(position);
            inviteListener.onAgree(anchor);
          } else if (view.getId() == R.id.btnReject) {
            InviteLinkDialog.this.adapter.remove(position);
            inviteListener.onReject(anchor);
          }
        }
      };

  public InviteLinkDialog(@NonNull Context context) {
    this(context,false);
  }

  public InviteLinkDialog(@NonNull Context context, boolean anchorRequest) {
    super(context, R.style.DialogStyle);
    this.anchorRequest = anchorRequest;
  }

  /**
   * The adapter exists only after onCreate has run, so anchors can be added only once the dialog
   * has been created.
   */
  public void addAnchor(Anchor anchor) {
    adapter.addData(anchor);
  }

  public boolean isNeverReceive() {
    return neverReceive;
  }

  /**
   * The icon is updated here only while showing, because onStart applies the stored flag whenever
   * the dialog is shown again.
   */
  public void setNeverReceive(boolean neverReceive) {
    if (isShowing()) {
      if (neverReceive) {
        switchView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_uncheck, 0, 0, 0);
      } else {
        switchView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_checked, 0, 0, 0);
      }
    }

    this.neverReceive = neverReceive;
  }

  @Override
  public void onClick(View v) {
    if (v == closeView) {
      // The list is emptied first, and then cancelAllTimers releases every timer, so no countdown
      // can fire after dismiss.
      adapter.setNewInstance(null);
      adapter.cancelAllTimers();
      dismiss();
    } else if (v == switchView) {
      HashMap<String,String> params = new HashMap<>();
      params.put("wid", LiveSession.wid);
      params.put("video_id", LiveSession.liveId);
      // Sends the stored flag as it is, with "1" for true and "2" for false; this click does not
      // change the local flag, which changes only through setNeverReceive.
      params.put("never_receive", neverReceive ? "1" : "2");
      if(anchorRequest){
        EventSender sender = EventBus.sender(EventCodes.ACC_SET_NEVER_RECEIVE);
        sender.setValues(params);
        sender.post();
      }else{
        EventSender sender = EventBus.sender(EventCodes.PK_SET_NEVER_RECEIVE);
        sender.setValues(params);
        sender.post();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_invite_link);
    setCancelable(false);

    titleView = findViewById(R.id.tvTitle);
    switchView = findViewById(R.id.btnSwitch);
    closeView = findViewById(R.id.btnClose);
    recyclerView = findViewById(R.id.recyclerView);
    switchView.setOnClickListener(this);
    closeView.setOnClickListener(this);

    // RecyclerView's own item animator is off, so a new row only runs the adapter's scale-in
    // animation, and setAnimationFirstOnly(false) replays it on every bind.
    recyclerView.setItemAnimator(null);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setStackFromEnd(true);
    layoutManager.setReverseLayout(true);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new InviteLinkAdapter(anchorRequest);
    recyclerView.setAdapter(adapter);
    adapter.setAdapterAnimation(new com.chad.library.adapter.base.animation.ScaleInAnimation());
    adapter.setAnimationFirstOnly(false);
    // The empty view is only built here; remove attaches it once the last row is gone.
    adapter.createEmptyView(getContext());
    adapter.setOnCountdownFinishListener(countdownListener);
    adapter.setOnItemChildClickListener(itemChildClickListener);
    if(anchorRequest){
      titleView.setText("主播连线申请");
      switchView.setText("不再接受连线申请");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (neverReceive) {
      switchView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_uncheck, 0, 0, 0);
    } else {
      switchView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_checked, 0, 0, 0);
    }
  }

  public void setOnInviteEventListener(OnInviteEventListener listener) {
    inviteListener = listener;
  }

  public interface OnInviteEventListener {
    void onAgree(Anchor anchor);

    void onReject(Anchor anchor);
  }

  private static class InviteLinkAdapter extends BaseQuickAdapter<Anchor, BaseViewHolder> {
    /**
     * Timers are looked up by Anchor, so two anchors that compare equal share one countdown.
     */
    private ArrayMap<Anchor, RejectCountdownTimer> timers = new ArrayMap<>();

    private View emptyView;

    private OnCountdownFinishListener countdownListener;

    private boolean anchorRequest;

    InviteLinkAdapter(boolean anchorRequest) {
      super(R.layout.adapter_invite_link);
      this.anchorRequest = anchorRequest;

      addChildClickViewIds(R.id.btnAgree, R.id.btnReject);
    }

    void setOnCountdownFinishListener(OnCountdownFinishListener listener) {
      countdownListener = listener;
    }

    // One timer per request; a rebound row just takes over the running timer
    private void startCountdown(BaseViewHolder holder, Anchor anchor) {
      TextView rejectButton = holder.getView(R.id.btnReject);
      if (!timers.containsKey(anchor)) {
        // Ten seconds in one-second ticks, so the label counts down from about 9 to 0 before
        // onFinish.
        RejectCountdownTimer timer = new RejectCountdownTimer(10000, 1000);
        timer.bind(this, rejectButton, anchor);
        timer.start();
        timers.put(anchor, timer);
      } else {
        RejectCountdownTimer timer = timers.get(anchor);
        if (timer != null) {
          timer.bind(this, rejectButton, anchor);
        }
      }
    }

    @Override
    public void remove(int position) {
      // The anchor must be read before super.remove shifts the positions, or the wrong timer would
      // be looked up.
      Anchor anchor = getItem(position);
      super.remove(position);
      RejectCountdownTimer timer = timers.get(anchor);
      if (timer != null) {
        // Releasing cancels the countdown and drops its references, so a removed row's timer
        // cannot call back into the adapter.
        timer.release();
        timers.remove(anchor);
      }

      if (getItemCount() == 0) {
        setEmptyView(emptyView);
      }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onDetachedFromRecyclerView(recyclerView);
      Log.e("mira", "onDetachedFromRecyclerView");
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Anchor item) {
      helper.setText(R.id.tvName, item.name);
      helper.setText(R.id.tvTip, anchorRequest ? "申请加入连线" : "邀请您PK");

      startCountdown(helper, item);
    }

    /**
     * Notifies the listener first and then removes the row at the anchor's current index, since
     * earlier removals may have shifted it.
     */
    void onCountdownFinished(Anchor anchor) {
      countdownListener.onCountdownFinish(anchor);
      remove(getData().indexOf(anchor));
    }

    void createEmptyView(Context context) {
      TextView textView = new TextView(context);
      textView.setTextSize(14);
      textView.setText("暂无主播连线申请");
      textView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
      textView.setGravity(Gravity.CENTER);
      textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      emptyView = textView;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
      super.onViewDetachedFromWindow(holder);
      Log.e("mira", "onViewDetachedFromWindow");
    }

    /**
     * ArrayMap is walked by index, and then emptied so that later binds start fresh timers.
     */
    void cancelAllTimers() {
      int size = timers.size();
      for (int i = 0; i < size; i++) {
        timers.valueAt(i).release();
      }

      timers.clear();
    }

    interface OnCountdownFinishListener {
      void onCountdownFinish(Anchor anchor);
    }
  }

  // Counts down on the reject button and drops the request when time is up
  private static class RejectCountdownTimer extends CountDownTimer {
    protected WeakReference<TextView> buttonRef;
    protected WeakReference<InviteLinkAdapter> adapterRef;
    protected Anchor anchor;

    public RejectCountdownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * Each weak reference is replaced only when the target differs, so a recycled row's button
     * takes over the display and the timer does not keep views or the adapter alive.
     */
    public void bind(InviteLinkAdapter adapter, TextView button, Anchor anchor) {
      if (buttonRef != null) {
        if (buttonRef.get() != button) {
          buttonRef.clear();
          buttonRef = new WeakReference<>(button);
        }
      } else {
        buttonRef = new WeakReference<>(button);
      }
      if (adapterRef != null) {
        if (adapterRef.get() != adapter) {
          adapterRef.clear();
          adapterRef = new WeakReference<>(adapter);
        }
      } else {
        adapterRef = new WeakReference<>(adapter);
      }

      this.anchor = anchor;
    }

    public synchronized void release() {
      cancel();
      adapterRef.clear();
      buttonRef.clear();
    }

    @Override
    public void onFinish() {
      // Hands the finished request to the adapter, which reports it and then removes its row.
      adapterRef.get().onCountdownFinished(anchor);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // The remaining milliseconds become whole seconds by integer division, so 9400 shows 9.
      buttonRef.get()
          .setText(String.format(Locale.getDefault(), "拒绝%d", millisUntilFinished / 1000));
    }
  }
}
