/*
 * Shows a bottom-anchored grid popup of live-room actions and reports taps back to a listener. The
 * constructor inflates the layout and builds a fixed, ordered master list of items keyed by id.
 * Each showMenu call copies that list, drops items according to its flags and the static
 * LiveSession state, hands the rest to the adapter and shows the window. Taps go through
 * onMenuItemClick, which flips checkable items and calls onItemToggle, or calls onItemClick for
 * the rest. Set the listener before showing, because taps are ignored while it is null.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.BasePopupWindow;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.rensatro.tklive.model.MoreItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LiveMorePopup extends BasePopupWindow {

    /**
     * Callback for menu taps. onItemToggle receives checkable items after their isChecked has
     * already been flipped; onItemClick receives every other item.
     */
    public interface OnItemEventListener {
        void onItemClick(LiveMorePopup popup, MoreItem item);
        void onItemToggle(LiveMorePopup popup, MoreItem item);
    }

    private OnItemEventListener onItemEventListener;

    /**
     * Master list built once in buildMenu. LinkedHashMap keeps insertion order, so the grid shows
     * items in the order they are put, not sorted by id. showMenu removes only from a copy, never
     * from this map.
     */
    private LinkedHashMap<Integer, MoreItem> menuItems;
    private MoreAdapter adapter;

    /**
     * Binds each MoreItem to a cell whose root view is a TextView, with the icon drawn above the
     * text.
     */
    static class MoreAdapter extends BaseQuickAdapter<MoreItem, BaseViewHolder> {

        MoreAdapter() {
            super(R.layout.adapter_live_more_item, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MoreItem item) {
            TextView button = (TextView)helper.itemView;
            // The checked look needs both flags, so a checked but non-checkable item still shows
            // its normal name, white text and normal icon.
            if (item.isCheckable && item.isChecked) {
                button.setText(item.checkedName);
                button.setTextColor(item.checkedColor);
                button.setCompoundDrawablesWithIntrinsicBounds(0, item.checkedIcon, 0, 0);
            } else {
                button.setText(item.name);
                button.setTextColor(Color.WHITE);
                button.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            }
        }
    }

    public LiveMorePopup(Context context) {
        super();

        View root = LayoutInflater.from(context).inflate(R.layout.popup_window_live_more, null);
        setContentView(root);

        buildMenu(root);
    }

    private void buildMenu(View root) {
        // menu items keyed by their action id
        menuItems = new LinkedHashMap<>();
        menuItems.put(1, new MoreItem(1, R.mipmap.icon_live_comment1, "评论"));
        menuItems.put(15, new MoreItem(15, R.mipmap.icon_union_yl, "联盟引流"));
        menuItems.put(0, new MoreItem(0, R.mipmap.icon_live_pk, "联盟PK"));
        menuItems.put(14, new MoreItem(14, R.mipmap.icon_link_live, "联盟连线"));
        menuItems.put(10, new MoreItem(10, R.mipmap.icon_live_red_paper, "红包"));
        menuItems.put(3, new MoreItem(3, R.mipmap.icon_live_notify, "通知粉丝"));
        menuItems.put(4, new MoreItem(4, R.mipmap.icon_decoration, "房间广告"));
        // The mirror item starts checked unless the stored live_mirror preference is false; a
        // missing preference counts as true.
        boolean isMirror = PrefsHelper.getPref("live_mirror", Boolean.TRUE).booleanValue();
        menuItems.put(7, new MoreItem(7, R.mipmap.icon_mirror, "镜像")
                        .configCheckedInfo(isMirror, R.mipmap.icon_mirror_selected, ContextCompat.getColor(root.getContext(), R.color.primary), "已镜像"));
        menuItems.put(5, new MoreItem(5, R.mipmap.icon_mute, "禁言名单"));
        menuItems.put(9, new MoreItem(9, R.mipmap.icon_live_camera1, "视频直播"));
        menuItems.put(11, new MoreItem(11, R.mipmap.icon_statistics, "统计"));
        menuItems.put(12, new MoreItem(12, R.mipmap.icon_rank_dh, "带货pk榜"));
        menuItems.put(13, new MoreItem(13, R.mipmap.icon_playback, "直播回放"));
        // The landscape flag is read once here, so the item's starting checked state reflects
        // LiveSession.isLandscape at construction time.
        menuItems.put(16, new MoreItem(16, R.mipmap.icon_to_landscape, "横屏直播")
                .configCheckedInfo(LiveSession.isLandscape, R.mipmap.icon_to_portrait, Color.WHITE, "竖屏直播"));
        menuItems.put(6, new MoreItem(6, R.mipmap.icon_setting, "设置"));
        menuItems.put(2, new MoreItem(2, R.mipmap.icon_share, "分享"));

        View view = root.findViewById(R.id.recyclerView);
        RecyclerView recyclerView = (RecyclerView)view;
        GridLayoutManager layoutManager = new GridLayoutManager(root.getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoreAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onMenuItemClick);
    }

    /**
     * Ignores the tap when no listener is set, or when CommonUtils.isDoubleClick reports a repeat
     * tap for this popup.
     */
    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (onItemEventListener == null)
            return;

        if (CommonUtils.isDoubleClick(this)) {
            return;
        }

        MoreItem item = (MoreItem)adapter.getItem(position);
        // A checkable item flips isChecked on the shared MoreItem and redraws only that cell
        // before notifying, so the listener sees the new state. The flip also survives later
        // showMenu calls, because the copy made there holds the same objects.
        if (item.isCheckable) {
            item.isChecked = !item.isChecked;
            adapter.notifyItemChanged(position);
            onItemEventListener.onItemToggle(this, item);
            return;
        }

        onItemEventListener.onItemClick(this, item);
    }

    //将操作装载进去
    //true可用false禁用
    public void showMenu(boolean isPk, boolean isLink, boolean isStatistic, boolean isStrong, boolean isPacket, boolean isLiveRecording) {

        // Shallow copy: removals here leave menuItems whole for the next call. The MoreItem
        // objects are shared, however, so the icon and name set on item 9 below stay in the master
        // list.
        LinkedHashMap<Integer, MoreItem> cloneItems = new LinkedHashMap<>(menuItems);

        if(!isPk)
        {
            cloneItems.remove(0);
        }
        if(!isLink)
        {
            cloneItems.remove(14);
        }

        // Any of these session modes hides both the PK and link items, whatever isPk and isLink
        // say. Removing a key that is already gone does nothing.
        if(LiveSession.isPromotionMode || LiveSession.isBroadcast || LiveSession.isScreenCapture || LiveSession.isRelayMode || LiveSession.isLandscape)
        {
            cloneItems.remove(0);
            cloneItems.remove(14);
        }

        if(LiveSession.isPromotionMode || LiveSession.isRelayMode || LiveSession.isLandscape)
        {
            cloneItems.remove(4);
        }

        if(LiveSession.isBroadcast || LiveSession.isScreenCapture)
        {
            cloneItems.remove(7);
            cloneItems.remove(17);
        }

        // Item 9 stays only when capture switching is allowed and none of promotion, broadcast,
        // relay or landscape mode is active. It then shows the screen-capture icon and label while
        // isScreenCapture is false, and the camera ones while it is true.
        if(LiveSession.canSwitchCapture && !LiveSession.isPromotionMode && !LiveSession.isBroadcast && !LiveSession.isRelayMode && !LiveSession.isLandscape)
        {
            if(!LiveSession.isScreenCapture)
            {
                cloneItems.get(9).icon = R.mipmap.icon_screen_capture;
                cloneItems.get(9).name = "录屏直播";
            }
            else
            {
                cloneItems.get(9).icon = R.mipmap.icon_live_camera1;
                cloneItems.get(9).name = "视频直播";
            }
        }
        else
        {
            cloneItems.remove(9);
        }

        // The landscape item stays only when capture switching is not allowed and neither screen
        // capture nor broadcast is active.
        if(LiveSession.canSwitchCapture || LiveSession.isScreenCapture || LiveSession.isBroadcast)
        {
            cloneItems.remove(16);
        }

        if(!isStatistic)
        {
            cloneItems.remove(11);
        }

        if(!isStrong)
        {
            cloneItems.remove(12);
        }

        if(!isPacket)
        {
            cloneItems.remove(10);
        }

        cloneItems.remove(15);

        ArrayList<MoreItem> items = new ArrayList<>(cloneItems.values());
        // setNewInstance replaces the adapter's data with this new list, so the grid reflects only
        // this call's filtering.
        adapter.setNewInstance(items);

        showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        this.onItemEventListener = listener;
    }
}
