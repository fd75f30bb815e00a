/*
 * Keeps a draggable vertical list of shown commodities on the activity's container and reports the
 * list and its position through EventBus senders. CommodityADFragment drives it through the
 * listener callbacks. onCommodityShowChanged adds or removes one item view, found later by a tag
 * built from product type and id, and the list itself is created on demand and removed when it
 * becomes empty. The list's pixel position is kept in a Position object, which both rebuilds and
 * serialization read. Drags trigger a 3-second debounced position report, and flushPendingSave
 * sends it at once. attach must come before any view is built, and detach clears the references.
 */
package com.rensatro.tklive.activity.plugin;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.DraggableTouchListener;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.fragment.CommodityADFragment;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.Position;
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

/**
 * Commodity 插件。
 */
@Deprecated
public class CommodityADPlugin implements CommodityADFragment.CommodityChangeListener {

    /**
     * Read once when the class loads; used to turn the stored pixel position into percentages for
     * the reports.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int screenHeight = ScreenUtils.getAppScreenHeight();
    private WeakReference<AppCompatActivity> activityRef;
    private List<Commodity> commodities;
    private LinearLayout listView;
    private ConstraintLayout container;
    /**
     * Holds pixels, unlike AnchorADPlugin, which stores percentages. It outlives the list view, so
     * a recreated list reappears where it was last dragged.
     */
    private Position position = new Position();
    /**
     * 拖动监听
     */
    private DraggableTouchListener dragListener = new DraggableTouchListener() {
        // Stores the raw pixel coordinates, then cancels any pending save and schedules a new one
        // 3 s later, so only the final position of a series of drags is reported.
        @Override
        protected void onDragEnd(View view) {
            position.left = view.getX();
            position.top = view.getY();
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 3 * 1000);
        }

        @Override
        protected void onDragStart(View view) {
            view.bringToFront();
        }

        @Override
        protected void onDrag(View view, float dx, float dy) {

        }
    };
    private Handler handler = new Handler(this::onSaveTimeout);
    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Posts the value 0 on the shared "LiveADPlugin" channel; AnchorADPlugin posts 3 on
            // the same channel.
            EventSender sender = EventBus.sender("LiveADPlugin");
            sender.setValues(0);
            sender.post();
        }
    };

    /**
     * 创建 listView
     */
    private LinearLayout createListView() {
        // Built in code rather than inflated. LayoutTransition animates item additions and
        // removals, and the saved translation restores the last dragged position.
        LinearLayout listView = new LinearLayout(activityRef.get());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setLayoutTransition(new LayoutTransition());
        listView.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#3f000000"), SizeUtils.dp2px(4)));
        int padding = SizeUtils.dp2px(3);
        // The bottom padding is zero because each item already carries a 3 dp bottom margin.
        listView.setPadding(padding, padding, padding, 0);
        ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        listView.setLayoutParams(constraintParams);
        listView.setTranslationX(position.left);
        listView.setTranslationY(position.top);
        return listView;
    }

    /**
     * 创建商品view
     */
    private View createCommodityView(Commodity commodity) {
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_commodity_ad_item, null);
        ImageView ivPic = view.findViewById(R.id.ivPic);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        ImageView ivTag = view.findViewById(R.id.ivTag);

        Glide.with(activityRef.get())
                .load(commodity.pic)
                .placeholder(R.drawable.default_image)
                .dontAnimate()
                .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3)))
                .into(ivPic);
        tvAmount.setText(priceText(commodity));
        // The tag lets removeCommodityView and indexOfCommodity find this item again among the
        // list's children.
        view.setTag(commodityTag(commodity));

        int width = SizeUtils.dp2px(78);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.bottomMargin = SizeUtils.dp2px(3);
        view.setLayoutParams(layoutParams);

        // The tag icon appears only for an active flash sale, the same condition priceText checks
        // before using the flash-sale price.
        if (commodity.welfares != null && commodity.welfares.sale != null && commodity.welfares.sale.show) {
            ivTag.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * 商品转 json
     */
    private String commoditiesToJson(List<Commodity> commodities) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            // Positions are sent as percentages, e.g. top 1170 px on a 2340 px screen gives 50.
            // Each product's order_num comes from its current place in the list.
            jsonStringer.object()
                    .key("top")
                    .value(position.top * 100 / screenHeight)
                    .key("left")
                    .value(position.left * 100 / screenWidth);
            jsonStringer.key("products");
            jsonStringer.array();
            for (Commodity commodity : commodities) {
                jsonStringer.object()
                        .key("id")
                        .value(commodity.id)
                        .key("is_show")
                        .value(commodity.is_show)
                        .key("product_type").value(commodity.product_type)
                        .key("order_num").value(indexOfCommodity(commodity))
                        .endObject();
            }
            jsonStringer.endArray();
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * 位置转 json
     */
    private String positionToJson() {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("top")
                    .value(position.top * 100 / screenHeight)
                    .key("left")
                    .value(position.left * 100 / screenWidth)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * 商品标识 TAG
     */
    private String commodityTag(Commodity commodity) {
        // For example, product_type 2 with id "15" gives "2_O_15", so equal ids of different types
        // still get different tags.
        return commodity.product_type + "_O_" + commodity.id;
    }

    /**
     * 生成价格文案
     *
     * @return 返回 null，表示什么也不展示；
     */
    private String priceText(Commodity commodity) {
        // The checks run in a fixed order: drainage items first, then an active flash sale, then
        // the price rules for each product_type.
        if (commodity.is_drainage) {
            return "0元提货";
        }
        if (commodity.welfares != null && commodity.welfares.sale != null && commodity.welfares.sale.show) {
            return String.format("￥%s", commodity.welfares.sale.info.flash_sale_price);
        }

        String priceText;
        switch (commodity.product_type) {
            case 2:
                priceText = String.format("￥%s", commodity.actual_amount);
                break;
            case 3:
                priceText = String.format("%s 兑换券", commodity.price);
                break;
            case 6:
            case 7: {
                // Types 6 and 7 are labelled by pay_type. An unknown pay_type yields null, which
                // by this method's contract shows nothing.
                switch (commodity.pay_type) {
                    case 0:
                        priceText = "免费";
                        break;
                    case 1:
                        priceText = String.format("￥%s", commodity.price);
                        break;
                    case 2:
                        priceText = "加密";
                        break;
                    default:
                        priceText = null;
                        break;
                }
            }
            break;
            case 8: {
                // For type 8, only self_type 0 counts as free; every other value shows the price.
                if (commodity.self_type == 0) {
                    priceText = "免费";
                } else {
                    priceText = String.format("￥%s", commodity.price);
                }
            }
            break;
            default:
                priceText = String.format("￥%s", commodity.price);
                break;
        }
        return priceText;
    }

    /**
     * 获取 commodity 排序 index；如果不显示，返回 9999；
     */
    private int indexOfCommodity(Commodity commodity) {
        // Scans the list's children for the matching tag, so the result is the display order, e.g.
        // the third visible item gives 2. Hidden or unmatched commodities get 9999.
        if (commodity.is_show) {
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = listView.getChildAt(i);
                String tag = commodityTag(commodity);
                if (tag.equals(childAt.getTag().toString())) {
                    return i;
                }
            }
        }
        return 9999;
    }

    /**
     * 位置抄送延时执行
     */
    private boolean onSaveTimeout(Message msg) {
        reportPosition();
        return true;
    }

    /**
     * type "6" marks a commodity list; AnchorADPlugin sends "7" on the same event code.
     */
    private void sendCommodityList(String json) {
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("video_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("type", "6");
        params.put("content", json);
        EventSender eventSender = EventBus.sender(EventCodes.AUXILIARY_FUNC);
        eventSender.setValues(params, ProgressTag.EMPTY);
        eventSender.post();
    }

    /**
     * Reports only the list position, not the products.
     */
    private void reportPosition() {
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("content", positionToJson());
        EventSender eventSender = EventBus.sender(EventCodes.AUX_PRO_POSITION);
        eventSender.setValues(params, ProgressTag.EMPTY);
        eventSender.post();
    }

    /**
     * 移除 commodity view。如果所有 commodity 都被移除了，则直接移除 listView
     */
    private void removeCommodityView(Commodity commodity) {
        // When the last item goes, the list itself is removed and nulled, and ensureListView
        // builds a new one for the next shown commodity.
        listView.removeView(listView.findViewWithTag(commodityTag(commodity)));
        if (listView.getChildCount() == 0) {
            container.removeView(listView);
            listView = null;
        }
    }

    /**
     * 确保 listView 存在
     */
    @SuppressLint("ClickableViewAccessibility")
    private void ensureListView() {
        // The click listener is set before the view is added and the drag listener after; both
        // stay on the list for as long as it exists.
        if (listView == null) {
            // 创建一个 listView
            listView = createListView();
            listView.setOnClickListener(clickListener);
            container.addView(listView);
            listView.setOnTouchListener(dragListener);
        }
    }

    /**
     * commodity 改变
     *
     */
    @Override
    public void onCommoditiesChanged(List<Commodity> commodities, boolean isSwitch) {
        // Without isSwitch, the list is neither stored nor sent. An empty list is sent as the
        // empty string rather than "[]".
        if (isSwitch) {
            this.commodities = commodities;
            // 开启则提交请求
            String json = commodities.size() == 0 ? "" : commoditiesToJson(commodities);
            sendCommodityList(json);
        }
    }

    @Override
    public void onCommodityShowChanged(Commodity commodity, int status) {
        // Runs before both branches so listView is non-null whether an item is added or removed.
        ensureListView();
        if (commodity.is_show) {
            View commodityView = createCommodityView(commodity);
            listView.addView(commodityView);
        } else {
            removeCommodityView(commodity);
        }
    }

    @Override
    public void onCommodityDeleted(Commodity commodity) {
        // Hidden commodities have no item view, so only shown ones need removing.
        if (commodity.is_show) {
            removeCommodityView(commodity);
        }
    }

    List<Commodity> getCommodities() {
        return commodities;
    }


    /**
     * 传参
     */
    void attach(AppCompatActivity activity) {
        // Must run before any show callback, because view creation and Glide use the activity, and
        // the container receives the list.
        this.activityRef = new WeakReference<>(activity);
        container = activity.findViewById(R.id.clContainer);
    }

    /**
     * 清空引用
     */
    void detach() {
        // Drops the activity and view references; a shown commodity needs attach again before a
        // list can be built.
        activityRef.clear();
        activityRef = null;
        listView = null;
        container = null;
        handler = null;
    }

    /**
     * 立即抄送位置
     */
    void flushPendingSave() {
        // flush 保存
        if (handler.hasMessages(0)) {
            // Replaces the delayed save with an immediate one so the current position is reported
            // now; nothing is sent when no save is pending.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
