/*
 * Shows the host's shown commodities as a draggable vertical strip of 78dp item views inside
 * viewContainer, and reports the product list and the strip position through the event bus.
 * showCommodities must run first, because it sets currentPosition, which strip creation and both
 * JSON builders read. Fragment callbacks then add or remove item views, matched by a type_O_id
 * tag. onCommoditiesChanged sends the list with each item's on-screen index. A drag end stores the
 * new pixel position and schedules a position upload 3 seconds later as message 0 on the handler;
 * each drag restarts that delay, and flushPendingMessage sends a pending upload at once.
 */
package com.rensatro.tklive.activity.pusher;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.DraggableTouchListener;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.fragment.CommodityADFragment;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.Position;
import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

// 主播端购物车 view（可拖拽），一个 item 一个 view
public final class PusherCommodityOverlay implements CommodityADFragment.CommodityChangeListener {
    private final ViewGroup viewContainer;
    /**
     * Last list given to showCommodities, or to onCommoditiesChanged with updateServer set;
     * getCommodities returns it unchanged.
     */
    private List<? extends Commodity> commodities;
    /**
     * Null while no item is shown: ensureItemContainer creates it on demand, and it is dropped
     * once its last child is removed.
     */
    private LinearLayout itemContainer;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Strip offset in pixels from the parent's top-left, applied as translation; uploads convert
     * it to a percentage of screen width and height.
     */
    private Position currentPosition;
    private final DraggableTouchListener dragListener;
    /**
     * Only message 0 is used, and every message triggers sendPositionUpdate.
     */
    private Handler handler;
    private final View.OnClickListener clickListener;

    public PusherCommodityOverlay(ViewGroup viewContainer) {
        this.viewContainer = viewContainer;
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getAppScreenHeight();
        dragListener = new DraggableTouchListener() {
            @Override
            protected void onDragEnd(View v) {
                // The strip is pinned to the parent's top-left with no margin, so its X and Y
                // equal its translation and createItemContainer can reapply them.
                currentPosition.left = v.getX();
                currentPosition.top = v.getY();
                // Removing the pending message before rescheduling makes a run of drags produce
                // one upload, 3 seconds after the last one.
                if(handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessageDelayed(0, 3000L);
            }

            @Override
            protected void onDragStart(View v) {
                v.bringToFront();
            }

            @Override
            protected void onDrag(View v, float dx, float dy) {

            }
        };
        clickListener = new LiveAdClickListener();
        // Assigned after dragListener, which reads the field only when a drag ends. It is built
        // without a Looper argument, so it uses the looper of the thread running the constructor.
        handler = new Handler(msg -> {
            sendPositionUpdate();
            return true;
        });
    }

    private LinearLayout createItemContainer() {
        LinearLayout container = new LinearLayout(viewContainer.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Animates children being added and removed.
        container.setLayoutTransition(new LayoutTransition());
        container.setBackground(CommonUtils.createRoundedDrawable(
                Color.parseColor("#3f000000"),
                DensityUtils.dp2px(4)));
        int padding = DensityUtils.dp2px(3);
        // Bottom padding is 0 because each item view adds its own 3dp bottom margin.
        container.setPadding(padding, padding, padding, 0);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        container.setLayoutParams(lp);
        container.setTranslationX(currentPosition.left);
        container.setTranslationY(currentPosition.top);

        return container;
    }

    private View createItemView(Commodity commodity) {
        // Inflated without a parent, so the layout params are set by hand below.
        View view = LayoutInflater.from(viewContainer.getContext())
                .inflate(R.layout.view_commodity_ad_item, null);

        ImageView ivPic = view.findViewById(R.id.ivPic);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        ImageView ivTag = view.findViewById(R.id.ivTag);

        Glide.with(viewContainer)
                .load(commodity.pic)
                .placeholder(R.drawable.default_image)
                .transform(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCorners(DensityUtils.dp2px(3)))
                .into(ivPic);

        tvAmount.setText(getPriceText(commodity));

        // The tag is how removeCommodityView and findChildIndex find this view again.
        view.setTag(getCommodityTag(commodity));

        int itemSize = DensityUtils.dp2px(78);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
        lp.bottomMargin = DensityUtils.dp2px(3);
        view.setLayoutParams(lp);

        Commodity.Welfare sale = commodity.welfares != null ? commodity.welfares.sale : null;
        // The tag icon is only ever made visible here; its hidden state comes from the layout.
        if  (sale != null && sale.show) {
            ivTag.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private String buildCommoditiesJson(List<? extends Commodity> commodities) {
        JSONStringer js = new JSONStringer();

        try {
            // Position is sent as a percentage, the inverse of showCommodities: a top of 480px on
            // a 1920px-high screen gives 25.0.
            js.object()
                    .key("top")
                    .value((double) (currentPosition.top * 100.0F) / screenHeight)
                    .key("left")
                    .value((double) (currentPosition.left * 100.0F) / screenWidth);

            js.key("products");
            js.array();
            for (Commodity commodity : commodities) {
                // order_num is the item's index in the strip, or 9999 when the item is hidden or
                // has no view.
                js.object()
                        .key("id").value(commodity.id)
                        .key("is_show").value(commodity.is_show)
                        .key("product_type").value(commodity.product_type)
                        .key("order_num").value(findChildIndex(commodity))
                        .endObject();
            }
            js.endArray();

            js.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString();
    }

    private String buildPositionJson() {
        JSONStringer js = new JSONStringer();

        try {
            js.object()
                    .key("top")
                    .value((double) (currentPosition.top * 100.0F) / screenHeight)
                    .key("left")
                    .value((double) (currentPosition.left * 100.0F) / screenWidth)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString();
    }

    private String getCommodityTag(Commodity commodity) {
        return commodity.product_type + "_O_" + commodity.id;
    }

    /**
     * Picks the label by precedence: drainage items first, then a shown flash-sale price, then
     * product_type. The default label stays for pay_type 0 of types 6 and 7 and for type 8 with
     * self_type 0, and an unlisted pay_type returns null. For example, a type 2 item with
     * actual_amount "9.9" and no sale shows ￥9.9.
     */
    private String getPriceText(Commodity commodity) {
        String text = "免费";
        if (commodity.is_drainage) {
            text = "0元提货";
        } else {
            Commodity.Welfare sale = commodity.welfares != null ? commodity.welfares.sale : null;
            if (sale != null &&  sale.show) {
                text = String.format("￥%s", sale.info.flash_sale_price);
            } else if (commodity.product_type == 2) {
                text = String.format("￥%s", commodity.actual_amount);
            } else if (commodity.product_type == 3) {
                text = String.format("%s 兑换券", commodity.price);
            } else if (commodity.product_type == 6 || commodity.product_type == 7) {
                switch (commodity.pay_type) {
                    case 0:
                        break;
                    case 1:
                        text = String.format("￥%s", commodity.price);
                        break;
                    case 2:
                        text = "加密";
                        break;
                    default:
                        text = null;
                        break;
                }
            } else if (commodity.product_type == 8) {
                if (commodity.self_type != 0) {
                    text = String.format("￥%s", commodity.price);
                }
            } else {
                text = String.format("￥%s", commodity.price);
            }
        }

        return text;
    }

    @Override
    public void onCommoditiesChanged(List<Commodity> commodities, boolean updateServer) {
        // With updateServer false nothing happens, not even storing the list. An empty list sends
        // empty content rather than JSON.
        if (updateServer) {
            this.commodities = commodities;

            String js = commodities.isEmpty() ? "" : buildCommoditiesJson(commodities);
            sendAdMessage(js);
        }
    }

    @Override
    public void onCommodityShowChanged(Commodity commodity, int position) {
        ensureItemContainer();
        if (commodity.is_show) {
            // New items go at the end of the strip, so their order_num in the next upload is the
            // last index.
            itemContainer.addView(createItemView(commodity));
        } else {
            removeCommodityView(commodity);
        }
    }

    @Override
    public void onCommodityDeleted(Commodity commodity) {
        // Hidden commodities have no view, so only shown ones need removing.
        if (commodity.is_show) {
            removeCommodityView(commodity);
        }
    }

    private int findChildIndex(Commodity commodity) {
        if (commodity.is_show) {
            for (int i = 0, childCount = itemContainer.getChildCount(); i < childCount; i++) {
                View child = itemContainer.getChildAt(i);
                if (getCommodityTag(commodity).equals(child.getTag().toString())) {
                    return i;
                }
            }
        }

        // Sentinel order for items not in the strip.
        return 9999;
    }

    private void sendAdMessage(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("live_id", LiveSession.liveId);
        // video_id carries the same value as live_id.
        map.put("video_id", LiveSession.liveId);
        map.put("wid", LiveSession.wid);
        map.put("group_id", LiveSession.groupId);
        map.put("unid", LiveSession.unid);
        map.put("type", "6");
        map.put("content", content);
        EventSender sender = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        sender.setValues(map, ProgressTag.EMPTY);
        sender.post();
    }

    private void sendPositionUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("live_id", LiveSession.liveId);
        map.put("wid", LiveSession.wid);
        map.put("group_id", LiveSession.groupId);
        map.put("unid", LiveSession.unid);
        // Reads currentPosition when the message runs, so the upload carries the latest drag
        // position.
        map.put("content", buildPositionJson());
        EventSender sender = EventBus.sender(EventCodes.AUX_PRO_POSITION);
        sender.setValues(map, ProgressTag.EMPTY);
        sender.post();
    }

    private void removeCommodityView(Commodity commodity) {
        if (itemContainer != null) {
            itemContainer.removeView(itemContainer.findViewWithTag(getCommodityTag(commodity)));
            // An empty strip is detached and forgotten, so the next shown item builds a fresh one
            // at currentPosition.
            if (itemContainer.getChildCount() == 0) {
                viewContainer.removeView(itemContainer);
                itemContainer = null;
            }
        }
    }

    private void ensureItemContainer() {
        if (itemContainer == null) {
            itemContainer = createItemContainer();
            // Click and drag listeners are attached to the whole strip, not to single items.
            itemContainer.setOnClickListener(clickListener);
            itemContainer.setOnTouchListener(dragListener);
            viewContainer.addView(itemContainer);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Commodity> getCommodities() {
        return (List<Commodity>) commodities;
    }

    public void resetItemContainer() {
        // Drops the reference without detaching the view, so the next ensureItemContainer builds
        // and adds a new strip.
        itemContainer = null;
    }

    public void flushPendingMessage() {
        // Acts only when an upload is pending, replacing the delayed message with one sent now.
        if(handler.hasMessages(0)) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    public static final class LiveAdClickListener extends SafeClickListener {
        LiveAdClickListener() {}

        @Override
        protected void onSafeClick(View v) {
            // Any click on the strip posts 0 under the LiveADPlugin event.
            EventSender sender = EventBus.sender("LiveADPlugin");
            sender.setValues(0);
            sender.post();
        }
    }

    public void showCommodities(List<? extends Commodity> commodities, Position position) {
        this.commodities = commodities;

        // Set even when the list is empty, so later show callbacks can still place a new strip.
        currentPosition = new Position();
        if (position != null) {
            // Saved positions are percentages: left 10 on a 1080px-wide screen gives 108px.
            currentPosition.left = position.left / 100.f * screenWidth;
            currentPosition.top = position.top / 100.f * screenHeight;
        } else {
            currentPosition.left = DensityUtils.dp2px(15);
            currentPosition.top = DensityUtils.dp2px(80);
        }

        if (commodities == null || commodities.isEmpty()) {
            return;
        }

        List<Commodity> shownCommodities = new ArrayList<>();
        for (Commodity commodity : commodities) {
            if (commodity.is_show) {
                shownCommodities.add(commodity);
            }
        }

        if (shownCommodities.size() == 0) {
            return;
        }

        ensureItemContainer();

        // Sorts in place by ascending order_num, so the strip follows the saved order.
        kotlin.collections.CollectionsKt.sortWith(shownCommodities, (o1, o2) -> o1.order_num - o2.order_num);

        for (Commodity commodity : shownCommodities) {
            itemContainer.addView(createItemView(commodity));
        }
    }

    public void setContainerVisible(boolean visible) {
        if (itemContainer != null) {
            // INVISIBLE rather than GONE keeps the strip's layout; does nothing when no strip
            // exists.
            itemContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
