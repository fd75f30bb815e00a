/*
 * Opens and closes a bottom-sheet category dialog for the live page and keeps four helper handlers
 * in step with the host activity. On attach, it registers this receiver with the event bus under
 * six codes: four with a POST request attached, plus two plain ones. It also attaches each handler
 * to the activity. A "LiveADPlugin" event opens the dialog at a given tab, and
 * DISMISS_CATEGORY_DIALOG closes it. The dialog is located through the fragment manager by its
 * class simple name, and pause and destroy are passed on to all four handlers.
 */
package com.rensatro.tklive.activity.plugin;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.dialog.LiveADCategoryDialog;
import com.rensatro.tklive.fragment.StreamerFragment;
import com.rensatro.tklive.model.BaseResult;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.plugin.BaseActivityPlugin;

/**
 * 直播页面辅助功能弹窗
 */
@Deprecated
public class LiveADPlugin extends BaseActivityPlugin implements EventReceiver {
   private StreamerOverlayHandler styleController = new StreamerOverlayHandler();
   private PictureAdHandler categoryController = new PictureAdHandler();
   private CommodityADPlugin positionController = new CommodityADPlugin();
   private AnchorADPlugin liveController = new AnchorADPlugin();

   /**
    * A non-zero style closes any open category dialog before the style is applied, while style 0
    * leaves the dialog open.
    */
   private StreamerFragment.StyleChangedListener styleListener = new StreamerFragment.StyleChangedListener() {
      @Override
      public void onStyleChanged(int style) {
         if (style != 0) {
            BottomSheetDialogFragment dialog = findCategoryDialog();
            if (dialog != null) {
               dialog.dismiss();
            }
         }

         styleController.applyStyle(style);
      }
   };

   @Override
   public void attach(AppCompatActivity activity) {
      super.attach(activity);

      EventRegistrar registrar;

      // These four registrars each carry a POST request for their code, and only the last two
      // registrations below are bound to this plugin's lifecycle.
      registrar = EventBus.registrar(EventCodes.AUXILIARY_FUNC);
      // 获取直播间辅助功能
      registrar.setRequest(new PostRequest("live/live-auxiliaryFunc", BaseResult.class));
      registrar.register(this);

      registrar = EventBus.registrar(EventCodes.AUXILIARY_DEFINE);
      // 辅助功能定义
      registrar.setRequest(new PostRequest("live/live-AuxiliaryDefine", BaseResult.class));
      registrar.register(this);

      registrar = EventBus.registrar(EventCodes.AUX_PRO_POSITION);
      // 商品广告位置
      registrar.setRequest(new PostRequest("live/live-auxProPosition", BaseResult.class));
      registrar.register(this);

      registrar = EventBus.registrar(EventCodes.AUX_LIVE_POSITION);
      // 直播广告位置
      registrar.setRequest(new PostRequest("live/live-auxLivePosition", BaseResult.class));
      registrar.register(this);

      // This name must match the string tested in onEvent, and its message value is read as the
      // Integer tab index.
      registrar = EventBus.registrar("LiveADPlugin");
      registrar.bindLifecycle(this);
      registrar.register(this);

      registrar = EventBus.registrar(EventCodes.DISMISS_CATEGORY_DIALOG);
      registrar.bindLifecycle(this);
      registrar.register(this);

      // The handlers are attached only after all event registrations are done.
      styleController.attach(activity);
      categoryController.attach(activity);
      positionController.attach(activity);
      liveController.attach(activity);
   }

   /**
    * If a dialog with the expected tag is already found, the request is ignored. Otherwise the
    * dialog is filled with the style and lists each handler holds at this moment, and each handler
    * also becomes the dialog's listener for its own tab.
    */
   public void showCategoryDialog(int position) {
      LiveADCategoryDialog dialog = findCategoryDialog();
      if (dialog != null) {
         return;
      }

      dialog = new LiveADCategoryDialog();
      dialog.setupFragments(styleController.getStreamer().style, categoryController.getPictures(), positionController.getCommodities(), liveController.getAnchors());
      dialog.setStreamerStyleChangedListener(styleListener);
      dialog.setPictureADListener(categoryController);
      dialog.setCommodityADListener(positionController);
      dialog.setAnchorADListener(liveController);
      dialog.setCurrentTab(position);
      // The tag must stay equal to the class simple name, because findCategoryDialog looks the
      // dialog up by that string.
      dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());

      // This call runs after show has been requested, not before.
      categoryController.snapshotViews();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      styleController.detach();
      categoryController.detach();
      positionController.detach();
      liveController.detach();
   }

   @Override
   protected void onPause() {
      super.onPause();

      // Each handler is asked to write out its pending state whenever the activity pauses.
      styleController.flushDelayedSave();
      categoryController.rescheduleRemovals();
      positionController.flushPendingSave();
      liveController.flushPendingSave();
   }

   @Override
   public void onEvent(@NonNull EventMessage msg) {
      if (msg.isEvent("LiveADPlugin")) {
         // The value is unboxed to int, so a message without an Integer value would throw a
         // NullPointerException here.
         showCategoryDialog(msg.getValue(Integer.class));
      } else if (msg.isEvent(EventCodes.DISMISS_CATEGORY_DIALOG)) {
         dismissCategoryDialog();
      }
   }

   private void dismissCategoryDialog() {
      LiveADCategoryDialog dialog = findCategoryDialog();
      // isAdded guards against a dialog that is no longer attached, and dismissAllowingStateLoss
      // lets the dismissal go through even after the activity state is saved.
      if (dialog != null && dialog.isAdded()) {
         dialog.dismissAllowingStateLoss();
      }
   }

   private LiveADCategoryDialog findCategoryDialog() {
      String tag = LiveADCategoryDialog.class.getSimpleName();
      Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
      // The instanceof test returns null both when no fragment has the tag and when a fragment of
      // another type uses it.
      if (dialog instanceof LiveADCategoryDialog) {
         return (LiveADCategoryDialog) dialog;
      }
      return null;
   }
}
