/*
 * Shows one recorded playback in a player and lets the user edit its title, visibility, pay mode,
 * price or password and split profit, browse its commodity explanations, share it, or delete it.
 * The Playback parcel read from the launching intent is the shared state: populateViews copies it
 * into the form, saveChanges writes edits back into it and posts them, and finishWithResult hands
 * it back to the caller with an AlterType. Type options and share info are loaded on demand by
 * fetchDetailAndRoute when the parcel lacks them. onCreate must read the parcel before
 * bindViewListeners and populateViews run.
 */
package com.rensatro.tklive.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.ActivityPlaybackDetailBinding;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.dialog.CommodityExplainListDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.dialog.ShareDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.CommodityExplain;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.Label;
import com.rensatro.tklive.model.Playback;
import com.blankj.utilcode.util.ToastUtils;
import com.landalin.xlib.http.ApiClient;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PlaybackDetailActivity extends BaseActivity {
  private ActivityPlaybackDetailBinding binding;
  private Playback playback;
  /**
   * Pay mode chosen in the form: 0 free, 1 paid, any other value is treated as password; it
   * differs from playback.getPay_type() until a save copies it across.
   */
  private int payType;
  /**
   * Stays false while populateViews fills the form, so checking the split-profit switch during
   * that fill does not trigger a scroll.
   */
  private boolean ready;
  /**
   * Set when the explain list reports a different count; onBackPressed then sets a result so the
   * caller receives the new count.
   */
  private boolean explainChanged;
  /**
   * After a save attempt the playback already holds the edits, so a retry would find no
   * difference; this flag forces the request to be sent again.
   */
  private boolean unsavedChanges;

  private final CompoundButton.OnCheckedChangeListener checkedListener =
      (button, checked) -> onSplitProfitSwitchChanged(this, button, checked);
  private final PlayerViewCallback playerCallback = new PlayerViewCallback();

  /**
   * Hides the delete and save buttons while the player is fullscreen and restores them on exit;
   * the small return button goes through onBackPressed, which leaves fullscreen first.
   */
  private final class PlayerViewCallback implements SuperPlayerView.OnSuperPlayerViewCallback {
    @Override
    public void onStartFullScreenPlay() {
      binding.btnDel.setVisibility(View.GONE);
      binding.btnSave.setVisibility(View.GONE);
    }

    @Override
    public void onStopFullScreenPlay() {
      binding.btnDel.setVisibility(View.VISIBLE);
      binding.btnSave.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickFloatCloseBtn() {
      Log.e("kestrel", "onClickFloatCloseBtn");
    }

    @Override
    public void onClickSmallReturnBtn() {
      onBackPressed();
    }

    @Override
    public void onStartFloatWindowPlay() {
      Log.e("kestrel", "onStartFloatWindowPlay");
    }
  }

  private SuperPlayerModel createPlayerModel() {
    SuperPlayerModel model = new SuperPlayerModel();
    // Only the play URL is set on the model.
    model.url = playback.getPlay_url();
    return model;
  }

  /**
   * Shows the profit input only while the switch is on; the scroll is skipped until ready is true,
   * so the initial fill does not jump to the bottom.
   */
  private static void onSplitProfitSwitchChanged(PlaybackDetailActivity self,
      CompoundButton button, boolean checked) {
    if (checked) {
      self.binding.groupEditProfitView.setVisibility(View.VISIBLE);
      if (self.ready) {
        self.scrollToBottomDelayed();
      }
    } else {
      self.binding.groupEditProfitView.setVisibility(View.GONE);
    }
  }

  /**
   * The request is bound to the activity lifecycle; on success the caller gets AlterType 1 and the
   * screen closes.
   */
  private void deletePlayback() {
    ApiClient.getInstance()
        .createService(Api.class)
        .deleteRecord(playback.getId(), LiveSession.liveId, LiveSession.wid)
        .compose(getRxLifecycle().bindToLifecycle())
        .compose(ApiClient.applySchedulers())
        .subscribe(new ToastErrorObserver<BaseResult>() {

          @Override
          protected void onSuccess(BaseResult result) {
            ToastUtils.showShort("删除成功");
            finishWithResult(true, true);
          }
        });
  }

  private static void onDeleteConfirmed(PlaybackDetailActivity self, DialogInterface dialog,
      int which) {
    self.deletePlayback();
    dialog.dismiss();
  }

  /**
   * The scroll runs 400 ms later, after the just-shown input group has had a chance to be laid
   * out.
   */
  private void scrollToBottomDelayed() {
    binding.scrollView.postDelayed(() -> scrollToBottom(PlaybackDetailActivity.this), 400);
  }

  private static void scrollToBottom(PlaybackDetailActivity self) {
    self.binding.scrollView.fullScroll(View.FOCUS_DOWN);
  }

  /**
   * Fills the form from the playback, then starts playback and shows the explain count.
   */
  private void populateViews() {
    binding.etTitle.setText(playback.getTitle());
    binding.switchShow.setChecked(playback.getShow() == 1);
    payType = playback.getPay_type();

    String price = playback.getPrice();
    if (price != null) {
      // A price such as "0" or "0.00" parses to zero and leaves the field empty; a non-numeric
      // price would make parseFloat throw.
      boolean free = Float.parseFloat(price) == 0;
      binding.etType.setText(free ? "" : price);
    } else {
      binding.etType.setText("");
    }

    // Runs before the switch is set, so the paid layout exists when the checked listener shows the
    // profit input.
    updatePayMode(true);

    String benefit = playback.getBenefit();
    // For paid playbacks the switch turns on unless benefit parses to zero: benefit "5" gives
    // switch on and field "5"; "0" leaves it off.
    if (payType == 1 && (benefit == null || Float.parseFloat(benefit) != 0.0F)) {
      binding.switchSplitProfit.setChecked(true);
      binding.etSplitProfit.setText(playback.getBenefit());
    }

    binding.superPlayerView.playWithModel(createPlayerModel());
    refreshExplainCount();
  }

  /**
   * The result carries every extra of the launching intent plus AlterType, 1 for delete and 2 for
   * edit; shouldFinish is false on the back path, where super.onBackPressed closes the screen.
   */
  private void finishWithResult(boolean deleted, boolean shouldFinish) {
    Intent data = new Intent();
    data.putExtras(getIntent());
    data.putExtra("AlterType", deleted ? 1 : 2);

    // Clear the type options and share info before returning the playback.
    Playback trimmed = playback;
    trimmed.setType_options(null);
    trimmed.setShare(null);
    data.putExtra("Playback", trimmed);

    setResult(RESULT_OK, data);

    if (shouldFinish) {
      finish();
    }
  }

  /**
   * Hides the explain entry when the count is zero or negative.
   */
  private void refreshExplainCount() {
    int count = playback.getExplain_num();
    if (count > 0) {
      binding.groupExplain.setVisibility(View.VISIBLE);
      binding.tvExplainTip.setText("共" + playback.getExplain_num() + "个商品讲解");
    } else {
      binding.groupExplain.setVisibility(View.GONE);
    }
  }

  /**
   * Switches the form between the free, paid and password layouts; skipScroll is true for the
   * initial fill so only user choices scroll down.
   */
  private void updatePayMode(boolean skipScroll) {
    int type = payType;
    ActivityPlaybackDetailBinding b = binding;

    if (type == 0) {
      // Free.
      b.groupEditType.setVisibility(View.GONE);
      b.groupSwitchProfit.setVisibility(View.GONE);
      b.groupEditProfitView.setVisibility(View.GONE);
      b.tvType.setText("免费观看");
    } else if (type == 1) {
      // Paid.
      b.groupEditType.setVisibility(View.VISIBLE);
      b.groupSwitchProfit.setVisibility(View.VISIBLE);
      // The profit input follows the switch state it had before the mode change.
      b.groupEditProfitView.setVisibility(b.switchSplitProfit.isChecked() ? View.VISIBLE : View.GONE);
      b.tvType.setText("付费观看");
      b.tvTitleEditType.setText("设置价格");
      b.etType.setHint("设置价格");
      b.etType.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      b.tvEditTypeTip.setText("更改价格后，已付过费的观众无需再次付费");
      if (!skipScroll) {
        scrollToBottomDelayed();
      }
    } else {
      // Password.
      b.groupEditType.setVisibility(View.VISIBLE);
      b.groupSwitchProfit.setVisibility(View.GONE);
      b.groupEditProfitView.setVisibility(View.GONE);
      b.tvType.setText("加密观看");
      b.tvTitleEditType.setText("设置密码");
      b.etType.setHint("设置密码");
      b.etType.setInputType(InputType.TYPE_CLASS_TEXT);
      b.tvEditTypeTip.setText("更改密码后，观看需要重新验证密码");
    }
  }

  /**
   * Position -1 leaves payType unchanged, but the layout is still refreshed and the sheet closed.
   */
  private static void onTypeSelected(PlaybackDetailActivity self, List<Label> source,
      BottomActionSheet sheet, int position) {
    if (position != -1) {
      self.payType = source.get(position).getValue();
    }
    self.updatePayMode(false);
    sheet.dismiss();
  }

  /**
   * Labels are shown in list order, so a clicked position indexes the same Label in options.
   */
  private void showTypeOptions() {
    List<Label> options = playback.getType_options();
    if (options == null) {
      return;
    }

    String[] labels = new String[options.size()];
    for (int i = 0, n = options.size(); i < n; i++) {
      labels[i] = options.get(i).getLabel();
    }

    BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
    builder.setItems(labels);
    builder.setOnItemClickListener(
        (sheet, position) -> onTypeSelected(PlaybackDetailActivity.this, options, sheet, position));
    builder.build().showSheet(getSupportFragmentManager());
  }

  private static void onExplainItemClicked(PlaybackDetailActivity self, View view,
      CommodityExplain item, int index) {
    // A null item seeks to the start.
    self.binding.superPlayerView.seekTo(item == null ? 0 : item.getTime_offset_start());
  }

  /**
   * Compares the reported remaining count with the one stored on the playback and, on a
   * difference, stores it and redraws the tip.
   */
  private static void onExplainListDismissed(PlaybackDetailActivity self, DialogFragment sheet) {
    int count = ((CommodityExplainListDialog) sheet).getRemainingCount();
    if (count == -1) {
      // No count reported.
      return;
    }
    Playback p = self.playback;
    self.explainChanged = p.getExplain_num() != count;
    if (self.explainChanged) {
      p.setExplain_num(count);
      self.refreshExplainCount();
    }
  }

  /**
   * The dialog receives the playback id in its arguments; tapping an explanation seeks the player
   * to its start offset.
   */
  private void showExplainList() {
    CommodityExplainListDialog dialog = new CommodityExplainListDialog();
    Bundle args = new Bundle();
    args.putString("id", playback.getId());
    dialog.setArguments(args);
    dialog.show(getSupportFragmentManager(), "javaClass");
    dialog.setOnItemClickListener(
        (view, explain, index) -> onExplainItemClicked(PlaybackDetailActivity.this, view, explain,
            index));
    dialog.setOnDismissListener(sheet -> onExplainListDismissed(PlaybackDetailActivity.this, sheet));
  }

  private void showShareDialog() {
    ShareDialog dialog = ShareDialog.newInstance(playback.getShare(), LiveSession.liveId);
    dialog.setDimBackground(true);
    dialog.show(getSupportFragmentManager(), "ShareDialog");
  }

  /**
   * Validates the form, copies changed values into the playback, and either sends an update or
   * just closes when nothing differs.
   */
  private void saveChanges() {
    ActivityPlaybackDetailBinding b = binding;

    String title = b.etTitle.getText().toString().trim();
    boolean show = b.switchShow.isChecked();
    String price = b.etType.getText().toString();
    String profit = b.etSplitProfit.getText().toString().trim();

    if (TextUtils.isEmpty(title)) {
      ToastUtils.showShort("请设置标题");
      return;
    }

    if (payType == 1 && TextUtils.isEmpty(price)) {
      ToastUtils.showShort("请设置价格");
      return;
    }

    // With the switch off or the field blank, profit is sent as "0".
    if (!b.switchSplitProfit.isChecked() || TextUtils.isEmpty(profit)) {
      profit = "0";
    }

    boolean changed = false;

    Playback p = playback;
    if (!TextUtils.equals(title, p.getTitle())) {
      p.setTitle(title);
      changed = true;
    }

    if (show != (p.getShow() == 1)) {
      p.setShow(show ? 1 : 0);
      changed = true;
    }

    if (payType != p.getPay_type()) {
      p.setPay_type(payType);
      changed = true;
    }

    if (payType == 1) {
      // An empty benefit becomes "0" so the parseFloat below does not fail on it.
      if (TextUtils.isEmpty(p.getBenefit())) {
        p.setBenefit("0");
      }
      // Profit is compared numerically: price "9.9" unchanged and profit "1" against benefit "1.0"
      // counts as no change.
      if (!TextUtils.equals(price, p.getPrice()) || p.getBenefit() == null
          || Float.parseFloat(profit) != Float.parseFloat(p.getBenefit())) {
        p.setPrice(price);
        p.setBenefit(profit);
        changed = true;
      }
    } else if (payType == 0) {
      // Switching to free resets price and benefit; the change itself is already caught by the
      // pay_type comparison.
      p.setPrice("0");
      p.setBenefit("0");
    } else if (!TextUtils.isEmpty(price)) {
      // The playback does not hold its password, so one typed in is always a change.
      changed = true;
    }

    if (changed || unsavedChanges) {
      // The playback already holds the edited values, so remember that they still need saving.
      unsavedChanges = true;
      Map<String, String> params = new HashMap<>();
      params.put("live_id", LiveSession.liveId);
      params.put("wid", LiveSession.wid);
      params.put("id", p.getId());
      params.put("title", title);
      params.put("is_show", show ? "1" : "0");
      params.put("pay_type", String.valueOf(payType));
      // Price and benefit are sent only in paid mode and the code only for pay type 2.
      if (payType == 1) {
        params.put("price", price);
        params.put("benefit", profit);
      } else if (payType == 2) {
        params.put("code", price);
      }
      updatePlayback(params);
    } else {
      finish();
    }
  }

  /**
   * On success the caller gets AlterType 2 and the screen closes; on failure the screen stays open
   * with unsavedChanges set.
   */
  private void updatePlayback(Map<String, String> params) {
    ApiClient.getInstance()
        .createService(Api.class)
        .updateRecord(params)
        .compose(getRxLifecycle().bindToLifecycle())
        .compose(ApiClient.applySchedulers())
        .subscribe(new ToastErrorObserver<BaseResult>() {

          @Override
          protected void onSuccess(BaseResult result) {
            ToastUtils.showShort("修改成功");
            finishWithResult(false, true);
          }
        });
  }

  @Override
  protected void initBinding() {
    binding = ActivityPlaybackDetailBinding.inflate(getLayoutInflater());
  }

  @Override
  protected View getContentView() {
    return binding.getRoot();
  }

  @Override
  protected boolean isImmersionEnabled() {
    return false;
  }

  /**
   * In fullscreen, back only returns the player to window mode; otherwise a changed explain count
   * is reported before the screen closes.
   */
  @Override
  public void onBackPressed() {
    if (binding.superPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
      binding.superPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
    } else {
      if (explainChanged) {
        finishWithResult(false, false);
      }
      super.onBackPressed();
    }
  }

  /**
   * Routes all view clicks; rapid repeat clicks are dropped by the double-click check.
   */
  public void onClick(View v) {
    if (CommonUtils.isDoubleClick(this)) {
      return;
    }

    ActivityPlaybackDetailBinding b = binding;

    if (v == b.viewType) {
      List<Label> options = playback.getType_options();
      // Missing type options are fetched first, and the sheet opens once they arrive.
      if (options == null || options.size() == 0) {
        fetchDetailAndRoute(1);
      } else {
        showTypeOptions();
      }
    } else if (v == b.viewShare) {
      if (playback.getShare() == null) {
        fetchDetailAndRoute(2);
      } else {
        showShareDialog();
      }
    } else if (v == b.btnDel) {
      // The title is shortened by CommonUtils.truncateByWidth with 24 before it goes into the
      // confirmation text.
      String name = CommonUtils.truncateByWidth(playback.getTitle(), 24);
      String msg = "正在删除回放视频“" + name + "”，确定删除后将无法找回！";
      MessageDialog dialog = new MessageDialog(PlaybackDetailActivity.this).setTitleText("删除回放视频");
      dialog.setMessage(msg);
      dialog.setConfirmButton("确定", (d, which) -> PlaybackDetailActivity.onDeleteConfirmed(
          PlaybackDetailActivity.this, d, which)).setCancelButton("取消", null).show();
    } else if (v == b.btnSave) {
      saveChanges();
    } else if (v == b.viewExplain) {
      showExplainList();
    }
  }

  /**
   * Copies only the type options and share info from the fetched detail into the current playback,
   * so unsaved form edits are kept; action 1 then opens the type sheet and 2 the share dialog.
   */
  private void fetchDetailAndRoute(int action) {
    ApiClient.getInstance()
        .createService(Api.class)
        .getRecordInfo(playback.getId(), LiveSession.liveId, LiveSession.wid)
        .compose(getRxLifecycle().bindToLifecycle())
        .compose(ApiClient.applySchedulers())
        .subscribe(new ToastErrorObserver<CommonResult>() {

          @Override
          protected void onSuccess(CommonResult data) {
            Playback next = com.blankj.utilcode.util.GsonUtils.fromJson(data.getInfo(), Playback.class);
            playback.setType_options(next.getType_options());
            playback.setShare(next.getShare());

            if (action == 1) {
              showTypeOptions();
            } else if (action == 2) {
              showShareDialog();
            }
          }
        });
  }

  /**
   * Resets and releases the player before the activity is destroyed.
   */
  @Override
  protected void onDestroy() {
    ActivityPlaybackDetailBinding b = binding;
    b.superPlayerView.resetPlayer();
    b.superPlayerView.release();
    super.onDestroy();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Global player settings.
    SuperPlayerGlobalConfig config = SuperPlayerGlobalConfig.getInstance();
    // These settings go on the shared SuperPlayerGlobalConfig singleton, so they also apply to
    // players created later elsewhere.
    config.enableFloatWindow = false;
    config.maxCacheItem = 1;
    config.renderMode = 1;
    config.enableHWAcceleration = true;
    config.isUseDanmu = false;
    config.isShowSnapshotButton = false;
    config.isShowMoreMirrorSwitch = false;
    config.isShowMoreHWASwitch = false;

    super.onCreate(savedInstanceState);

    // Keeps the screen on during playback.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    playback = getIntent().getParcelableExtra("Playback");
    // Launching without a Playback extra fails here immediately.
    Objects.requireNonNull(playback);

    bindViewListeners();
    populateViews();
    // Set only after the initial fill, so later switch changes may scroll.
    ready = true;
  }

  /**
   * Connects the player callback, the click handler and the split-profit switch listener.
   */
  private void bindViewListeners() {
    ActivityPlaybackDetailBinding b = binding;
    b.superPlayerView.setPlayerViewCallback(playerCallback);
    b.viewType.setOnClickListener(this::onClick);
    b.viewShare.setOnClickListener(this::onClick);
    b.btnDel.setOnClickListener(this::onClick);
    b.btnSave.setOnClickListener(this::onClick);
    b.switchSplitProfit.setOnCheckedChangeListener(checkedListener);
    b.viewExplain.setOnClickListener(this::onClick);
  }
}
