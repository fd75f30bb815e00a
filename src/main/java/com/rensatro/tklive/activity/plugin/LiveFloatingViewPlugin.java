/*
 * Activity plugin holding a Lottie animation view, a reward layout and a chat message queue; on
 * destroy it releases the layout, cancels the animation and empties the queue.
 */
package com.rensatro.tklive.activity.plugin;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.view.RewardLayout;
import com.landalin.xlib.plugin.BaseActivityPlugin;

import java.util.Queue;

@Deprecated
public class LiveFloatingViewPlugin extends BaseActivityPlugin {
   private LottieAnimationView lottieView;
   private RewardLayout rewardLayout;
   private Queue<ChatMsg> msgQueue;

   @Override
   public void attach(AppCompatActivity activity) {
      super.attach(activity);
   }

   @Override
   protected void onDestroy() {
      // Each member is null-checked on its own, so teardown still runs when only some of them were
      // ever set.
      if (rewardLayout != null) {
         rewardLayout.release();
      }
      if (lottieView != null) {
         lottieView.cancelAnimation();
      }

      if (msgQueue != null) {
         msgQueue.clear();
      }

      // The base plugin's destroy runs last, after this plugin's own members are released.
      super.onDestroy();
   }
}
