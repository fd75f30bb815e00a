/*
 * Places each picture ad as a draggable, resizable image over the activity's container and keeps
 * the ad's stored geometry in step with its view. Positions are kept as percentages: left and
 * every size against screen width, top against screen height. A move or resize writes the view's
 * geometry back into the ad and queues a per-ad message keyed by the ad id. That message reports
 * the single ad 3 seconds later. snapshotViews copies the current views before a data change, and
 * syncViewsAndReport then compares ids and posts the whole list when the set has changed. attach
 * must run first, since it creates the lists and finds the container.
 */
package com.rensatro.tklive.activity.plugin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.fragment.PictureADFragment;
import com.rensatro.tklive.model.PictureAd;
import com.rensatro.tklive.view.DragScaleImageView;
import com.blankj.utilcode.util.ScreenUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@Deprecated
class PictureAdHandler implements PictureADFragment.OnPictureChangeListener {
    /**
     * Read once when the class loads and shared by every conversion between pixels and
     * percentages.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int screenHeight = ScreenUtils.getAppScreenHeight();
    private ConstraintLayout container;
    private WeakReference<AppCompatActivity> activityRef;
    private List<DragScaleImageView> previousViews;
    private List<DragScaleImageView> currentViews;
    private CopyOnWriteArrayList<PictureAd> pendingAds;
    private List<PictureAd> pictureList;
    /**
     * Runs when a delayed per-ad message fires: the ad leaves the pending list and its latest
     * geometry is reported.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            PictureAd removedAd = (PictureAd) msg.obj;
            pendingAds.remove(removedAd);
            reportPictureAd(removedAd);
            return true;
        }
    });
    /**
     * Each view's tag holds its ad. Nothing is shown when the link is empty. With link_type 0 the
     * toast shows the link, and any other type shows goods_name.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PictureAd ad = (PictureAd) v.getTag();
            if (!TextUtils.isEmpty(ad.link)) {
                if (ad.link_type == 0)
                    Toast.makeText(activityRef.get(), "当前链接为：" + ad.link, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activityRef.get(), "当前链接为：" + ad.goods_name, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Both end events save the view's geometry into its ad and restart that ad's delayed report.
     * Both start events raise the view so it draws above the other ads while it is handled.
     */
    private DragScaleImageView.DragScaleListener scaleDragListener = new DragScaleImageView.DragScaleListenerAdapter() {
        @Override
        public void onResizeEnd(DragScaleImageView view) {
            Log.d("PictureADHandler", "Scale End: " + view.getX() + ",  " + view.getY());

            PictureAd ad = (PictureAd) view.getTag();
            updateAdFromView(ad, view);

            scheduleAutoRemove(ad);
        }

        @Override
        public void onMoveEnd(DragScaleImageView view) {
            Log.d("PictureADHandler", "Drag End: " + view.getX() + ",  " + view.getY());

            PictureAd ad = (PictureAd) view.getTag();
            updateAdFromView(ad, view);

            scheduleAutoRemove(ad);
        }

        @Override
        public void onResizeStart(DragScaleImageView view) {
            super.onResizeStart(view);
            view.bringToFront();
        }

        @Override
        public void onMoveStart(DragScaleImageView view) {
            super.onMoveStart(view);
            view.bringToFront();
        }
    };

    /**
     * 上报图片广告
     */
    private void reportPictureAd(PictureAd ad) {
        /**
         * 上报接口
         */
        HashMap<String, String> params = new HashMap<>();
        // Sent with the key video_id, while the list report uses live_id; type "3" marks a single
        // picture ad.
        params.put("video_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("type", "3");
        params.put("content", ad.toString());

        EventSender sender = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        sender.setValues(params);
        sender.post();
    }

    /**
     * 上报图片列表
     */
    private void reportPictureList() throws JSONException {
        // Collects the ad tagged on each view on screen, in the order the views were added.
        List<PictureAd> ads = new ArrayList<>();
        for (DragScaleImageView imageView : currentViews) {
            ads.add((PictureAd) imageView.getTag());
        }

        JSONStringer list = new JSONStringer();
        list.array();
        for (PictureAd ad : ads) {
            // ad.toString() must produce a JSON object here; otherwise the JSONObject constructor
            // throws and the list report is skipped by the caller's catch.
            list.value(new JSONObject(ad.toString()));
        }
        list.endArray();

        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("list", list.toString());

        EventSender sender = EventBus.sender(EventCodes.AUXILIARY_DEFINE);
        // Posted under AUXILIARY_DEFINE with ProgressTag.EMPTY, unlike the per-ad report, which
        // passes the params alone.
        sender.setValues(params, ProgressTag.EMPTY);
        sender.post();
    }

    /**
     * create image view
     */
    private DragScaleImageView createImageView() {
        DragScaleImageView view = new DragScaleImageView(activityRef.get());
        view.setFocusable(true);
        view.setClickable(true);
        // Caps the view at 70% in each direction.
        view.setMaxRatio(0.7f, 0.7f);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top and bottom constraints with a vertical bias of 0.3 put the view 30% of the free
        // height down, aligned to the parent's right edge.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.verticalBias = 0.3f;
        view.setLayoutParams(params);

        return view;
    }

    // Reports the ad 3 seconds after its last change; a newer change restarts the delay
    private void scheduleAutoRemove(final PictureAd ad) {
        // Message what is the ad id, so two ads that share an id would cancel each other's pending
        // report. The pending entry is removed before the add below so the ad is listed once.
        if (handler.hasMessages(ad.id)) {
            handler.removeMessages(ad.id);
            pendingAds.remove(ad);
        }

        Message msg = handler.obtainMessage(ad.id);
        msg.obj = ad;
        handler.sendMessageDelayed(msg, 3000);
        pendingAds.add(ad);
    }

    /**
     * 添加图片
     */
    private DragScaleImageView addPictureView(final PictureAd ad) {
        DragScaleImageView imageView = createImageView();
        imageView.setOnDragScaleListener(scaleDragListener);
        imageView.setOnClickListener(linkClickListener);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Sizes are percentages of screen width times scale; for example originWidth 20, scale 1.5
        // and width 1080 give 20/100*1080*1.5 = 324 px. Height also uses screen width, so the
        // aspect ratio holds.
        params.width = Math.round(ad.originWidth / 100f * screenWidth * ad.scale);
        params.height = Math.round(ad.originHeight / 100f * screenWidth * ad.scale);
        imageView.setLayoutParams(params);

        com.bumptech.glide.Glide.with(activityRef.get()).load(ad.picUrl).dontAnimate().into(imageView);
        // A newly built ad starts at rect 0 and has its flag cleared, so a later add of the same
        // ad uses its stored left and top.
        if (ad.isNewBuild) {
            ad.isNewBuild = false;
            imageView.setRect(0, 0, 0, 0);
        } else {
            // Stored percentages become pixels: left 10 on a 1080 px screen gives 108.
            int left = (int) (ad.left / 100f * screenWidth);
            int top = (int) (ad.top / 100f * screenHeight);
            imageView.setRect(left, top, left + params.width, top + params.height);
        }
        container.addView(imageView);
        // The tag must be set before the view is listed, because findViewFor and the listeners
        // read the ad back from it.
        imageView.setTag(ad);
        currentViews.add(imageView);
        return imageView;
    }

    /**
     * Matches by ad id, not by object identity; returns null when no view on screen carries that
     * id.
     */
    private DragScaleImageView findViewFor(PictureAd ad) {
        for (DragScaleImageView imageView : currentViews) {
            PictureAd tag = (PictureAd) imageView.getTag();
            if (tag.id == ad.id)
                return imageView;
        }
        return null;
    }

    private void updateAdFromView(PictureAd ad, DragScaleImageView view) {
        ad.width = view.getWidth() * 100f / screenWidth;
        ad.height = view.getHeight() * 100f / screenWidth;
        ad.left = view.getX() * 100f / screenWidth;
        ad.top = view.getY() * 100f / screenHeight;
        // Scale is recovered against the original width: a 324 px view of an ad with originWidth
        // 20 on a 1080 px screen gives 324/216 = 1.5.
        ad.scale = view.getWidth() / (ad.originWidth / 100f * screenWidth);
    }

    private void syncViewsAndReport() {
        // Counts that differ mean a change. With equal counts, one current id missing from the
        // snapshot also counts: previous {1,2} and current {1,3} give a change through id 3.
        boolean changed = currentViews.size() != previousViews.size();
        if (!changed) {
            for (View view : currentViews) {
                PictureAd ad1 = (PictureAd) view.getTag();
                boolean found = false;
                for (View pView : previousViews) {
                    PictureAd ad2 = (PictureAd) pView.getTag();
                    if (ad1.id == ad2.id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    changed = true;
                    break;
                }
            }
        }
        // The snapshot is cleared whatever the outcome, so each comparison needs a fresh
        // snapshotViews call first.
        previousViews.clear();

        if (changed) {
            try {
                reportPictureList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void removePictureView(PictureAd ad, DragScaleImageView view) {
        currentViews.remove(view);
        container.removeView(view);
        // Listeners are cleared so a removed view no longer triggers geometry writes or delayed
        // reports.
        view.setOnDragScaleListener(null);
        view.setOnClickListener(null);
    }

    @Override
    public void onDataChanged(List<PictureAd> picturelist, boolean isInit) {
        // Only an initial load replaces the held list; later changes just rerun the comparison.
        if (isInit)
            this.pictureList = picturelist;
        syncViewsAndReport();
    }

    @Override
    public void onItemUpdated(final PictureAd ad, int index) {
        DragScaleImageView view = findViewFor(ad);
        if (view == null) {
            // An ad with no view is added. The posted task runs after layout, so the width and
            // position it reads are the real ones, and it hides the view when ads are hidden for
            // the session.
            final DragScaleImageView newView = addPictureView(ad);
            newView.post(new Runnable() {
                @Override
                public void run() {
                    updateAdFromView(ad, newView);
                    if (LiveSession.adsHidden)
                        newView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // An ad that already has a view is taken off screen instead.
            removePictureView(ad, view);
        }
    }

    @Override
    public void onItemDeleted(PictureAd ad) {
        DragScaleImageView view = findViewFor(ad);
        if (view != null)
            removePictureView(ad, view);
    }

    /**
     * Returns null until the first onDataChanged call with isInit true.
     */
    List<PictureAd> getPictures() {
        return pictureList;
    }

    void attach(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        container = activity.findViewById(R.id.clContainer);
        currentViews = new ArrayList<>();
        previousViews = new ArrayList<>();
        pendingAds = new CopyOnWriteArrayList<>();
    }

    void detach() {
        currentViews.clear();
        pendingAds.clear();
        activityRef.clear();
        activityRef = null;
        // Queued reports are dropped before the handler is cleared, so none fires after detach.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        pendingAds = null;
    }

    void snapshotViews() {
        previousViews.addAll(currentViews);
    }

    /**
     * Iterating a CopyOnWriteArrayList works on a snapshot, so removing inside the loop throws no
     * ConcurrentModificationException. Each ad with a queued message gets it replaced by an
     * immediate one; entries whose message already fired are dropped.
     */
    void rescheduleRemovals() {
        for (PictureAd ad : pendingAds) {
            if (handler.hasMessages(ad.id)) {
                handler.removeMessages(ad.id);
                Message msg = handler.obtainMessage(ad.id);
                msg.obj = ad;
                handler.sendMessage(msg);
            } else {
                pendingAds.remove(ad);
            }
        }
    }
}
