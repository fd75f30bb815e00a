/*
 * Shows a horizontal strip of commodity ads that the host can mark as shown, add to or delete
 * from, and reports each edit through CommodityChangeListener. newInstance stores the starting
 * list in the arguments. onViewCreated builds the adapter once, loads that list, and snapshots the
 * id, product_type and is_show of each item. Taps in AdAdapter reach adapterListener, which opens
 * the picker dialog, forwards show toggles, or confirms and then performs deletes; a picked item
 * arrives as a COMMODITY_SELECTED event. notifyChangeIfNeeded compares the adapter's items with
 * the snapshot, so setChangeListener must be called before taps, events or that comparison, since
 * each can reach changeListener without a null check.
 */
package com.rensatro.tklive.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.dialog.CommodityManagerDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.model.Commodity;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityADFragment extends Fragment implements EventReceiver {
    private View rootView;
    private RecyclerView recyclerView;
    private AdAdapter adapter;
    /**
     * Snapshot copies taken in onViewCreated, so later changes to is_show on the adapter's items
     * do not alter them; null until the view is first created.
     */
    private List<Commodity> initialCommodities;
    private CommodityChangeListener changeListener;
    /**
     * Bridges adapter taps to this fragment: show toggles and deletes are passed on to
     * changeListener, and adds open the picker.
     */
    private AdAdapter.AdActionListener adapterListener = new AdAdapter.AdActionListener() {
        @Override
        public void onAddClicked() {
            // The picker's choice is not returned here; it arrives later as a COMMODITY_SELECTED
            // event handled in onEvent.
            CommodityManagerDialog.newInstance(2)
                    .show(getChildFragmentManager(), "CommodityManagerDialog");
        }

        @Override
        public void onShowToggled(Commodity commodity, int position) {
            changeListener.onCommodityShowChanged(commodity, position);
        }

        @Override
        public void onDeleteClicked(Commodity commodity, int position) {
            // Deletion waits for confirmation; cancelling only closes the dialog and leaves the
            // list untouched.
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage("是否删除？");
            dialog.setConfirmButton("确定", (di, which) -> confirmDelete(commodity, di, which))
                    .setCancelButton("取消", null)
                    .show();
        }

        // Notifies the host first, then removes the item, which may bring back the add tile, and
        // finally closes the dialog.
        private void confirmDelete(Commodity commodity, DialogInterface di, int which) {
            changeListener.onCommodityDeleted(commodity);
            adapter.removeCommodity(commodity);
            di.dismiss();
        }
    };

    /**
     * The list must be Serializable at runtime, since it is cast and stored in the arguments
     * bundle that onViewCreated reads back.
     */
    public static CommodityADFragment newInstance(List<Commodity> commodities) {
        CommodityADFragment fragment = new CommodityADFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("commodities", (Serializable) commodities);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reports the current items with a flag that is true when the count differs from the snapshot,
     * when any item has no match by product_type and id, or when a matched item's is_show changed.
     * Example: snapshot [A shown, B hidden], current [A shown, B shown]: the sizes match and both
     * are found, but B differs, so change is true. Returns without calling the host before the
     * adapter exists.
     */
    public void notifyChangeIfNeeded() {
        if (adapter == null) return;
        List<Commodity> commodities = adapter.getCommodities();
        // Starts as changed so that a size difference needs no further checks.
        boolean change = true;
        if (initialCommodities.size() == commodities.size()) {
            change = false;
            for (Commodity commodity : commodities) {
                boolean find = false;
                for (Commodity initialCommodity : initialCommodities) {
                    if (commodity.product_type == initialCommodity.product_type &&
                            TextUtils.equals(commodity.id, initialCommodity.id)) {
                        find = true;
                        if (commodity.is_show != initialCommodity.is_show) {
                            change = true;
                        }
                        break;
                    }
                }
                // An unmatched item means the set of items differs, so further scanning cannot
                // turn the result back to false.
                if (!find) {
                    change = true;
                    break;
                }
            }
        }
        changeListener.onCommoditiesChanged(commodities, change);
    }

    public void setChangeListener(CommodityChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to COMMODITY_SELECTED, which onEvent turns into a new ad tile.
        EventRegistrar commoditySelectedRegistrar = EventBus.registrar(EventCodes.COMMODITY_SELECTED);
        commoditySelectedRegistrar.bindLifecycle(this);
        commoditySelectedRegistrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept; on later calls it is detached from any old parent so
        // it can be returned again, which also removes that parent's other children.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recycler_view, container, false);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null)
                vg.removeAllViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs once per fragment instance; a recreated view reuses the same RecyclerView and
        // adapter, and the argument list is loaded only that first time.
        if (recyclerView == null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            // The cast requires the RecyclerView in layout_recycler_view to sit in a FrameLayout;
            // the margins are converted from dp to pixels.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.topMargin = SizeUtils.dp2px(7.0F);
            lp.bottomMargin = SizeUtils.dp2px(15.0F);
            recyclerView.setLayoutParams(lp);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            // The adapter is assigned inline so the listener and items below apply to it; its
            // constructor already holds the add tile, so addItems inserts ahead of it.
            recyclerView.setAdapter(adapter = new AdAdapter());
            adapter.setListener(adapterListener);
            Serializable data = getArguments().getSerializable("commodities");
            if (data != null) {
                List<Commodity> list = (List<Commodity>) data;
                adapter.addItems(list);
            }
        }

        // Rebuilt on every view creation from copies of the three compared fields, so it reflects
        // the list at the latest view creation, not at newInstance.
        initialCommodities = new ArrayList<>();
        for (Commodity commodity : adapter.getCommodities()) {
            Commodity c = new Commodity();
            c.id = commodity.id;
            c.product_type = commodity.product_type;
            c.is_show = commodity.is_show;
            initialCommodities.add(c);
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        // 添加1个商品广告
        if (message.isEvent(EventCodes.COMMODITY_SELECTED)) {
            // Only a resumed fragment accepts the selection, so instances in the background ignore
            // it.
            if (!isResumed()) return;

            // Only the first element of the event's list is used; any further items are not added.
            List<Commodity> commodities = (List<Commodity>) message.getValue(0);
            Commodity commodity = commodities.get(0);
            // A new item starts shown only while fewer than four are shown, the same cap enforced
            // on taps; with four already shown, the new tile is added unselected.
            commodity.is_show = adapter.countShown() < 4;
            adapter.addCommodity(commodity);
        }
    }

    /**
     * Implemented by the host to receive each edit and the result of notifyChangeIfNeeded.
     */
    public interface CommodityChangeListener {
        void onCommodityShowChanged(Commodity commodity, int position);

        void onCommodityDeleted(Commodity commodity);

        void onCommoditiesChanged(List<Commodity> commodities, boolean change);
    }

    /**
     * Holds both layouts of a tile: the commodity card (containerView, picture, price, tag, close)
     * and the add button (buildView).
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        ShapeableImageView picView;
        TextView nameView;
        ImageView closeView;

        View buildView;
        TextView amountView;
        ImageView tagView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.flContainer);
            picView = itemView.findViewById(R.id.ivPic);
            nameView = itemView.findViewById(R.id.tvName);
            closeView = itemView.findViewById(R.id.ivClose);

            buildView = itemView.findViewById(R.id.flBuild);
            amountView = itemView.findViewById(R.id.tvAmount);
            tagView = itemView.findViewById(R.id.ivTag);

            // Clips the picture to 3.8 dp rounded corners once per holder, since holders are
            // reused across bindings.
            ShapeAppearanceModel model = new ShapeAppearanceModel.Builder()
                    .setAllCorners(CornerFamily.ROUNDED, SizeUtils.dp2px(3.8F))
                    .build();
            picView.setShapeAppearanceModel(model);
        }

        /**
         * A primary border marks a shown commodity and a gray border a hidden one.
         */
        void setSelectedBorder(boolean select) {
            if (select) {
                containerView.setBackgroundResource(R.drawable.shape_rect_border_primary_4dp);
            } else {
                containerView.setBackgroundResource(R.drawable.shape_rect_border_gray_4dp);
            }
        }
    }

    /**
     * Keeps the commodities followed by a sentinel add tile whose id is "create". The tile is
     * dropped once more than eight commodities are held and restored when a removal leaves room.
     */
    static class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {
        private List<Commodity> items;
        /**
         * Initialised before the constructor body runs, so this same instance is appended there
         * and later found again by contains in removeCommodity.
         */
        private Commodity addItem = createAddItem();
        private AdActionListener listener;

        AdAdapter() {
            items = new ArrayList<>();
            items.add(addItem);
        }

        private Commodity createAddItem() {
            Commodity commodity = new Commodity();
            commodity.id = "create";
            return commodity;
        }

        /**
         * Checks in priority order. Drainage items get fixed text, and an active flash sale shows
         * its sale price; otherwise the format depends on product_type. Course and Class use
         * pay_type 0, 1 or 2, and any other value leaves price null, which clears the amount text
         * when bound.
         */
        private String formatPrice(Commodity commodity) {
            String price = null;
            if (commodity.is_drainage) {
                price = "0元提货";
                return price;
            }

            if (commodity.welfares != null && commodity.welfares.sale != null &&
                    commodity.welfares.sale.show) {
                price = String.format("￥%s", commodity.welfares.sale.info.flash_sale_price);
                return price;
            }

            switch (commodity.product_type) {
                case Commodity.Type_ShengTai:
                    price = String.format("￥%s", commodity.actual_amount);
                    break;
                case Commodity.Type_DuiHuan:
                    price = String.format("%s 兑换券", commodity.price);
                    break;
                case Commodity.Type_Course:
                case Commodity.Type_Class:
                    switch (commodity.pay_type) {
                        case 0:
                            price = "免费";
                            break;
                        case 1:
                            price = String.format("￥%s", commodity.price);
                            break;
                        case 2:
                            price = "加密";
                            break;
                    }
                    break;
                case Commodity.Type_Column:
                    // A non-zero self_type shows the price; zero shows the free label.
                    price = commodity.self_type != 0 ? String.format("￥%s", commodity.price) : "免费";
                    break;
                default:
                    price = String.format("￥%s", commodity.price);
            }
            return price;
        }

        /**
         * More than eight incoming items remove the trailing add tile before all items are
         * inserted at the front. Example: 10 items on a fresh adapter drop the tile and leave 10
         * commodities; 3 items give 3 commodities plus the tile.
         */
        void addItems(List<Commodity> commodities) {
            if (commodities.size() > 8) {
                items.remove(items.size() - 1);
                notifyItemRemoved(items.size());
            }
            items.addAll(0, commodities);
            notifyItemRangeInserted(0, commodities.size());
        }

        /**
         * Below nine entries the item goes just before the add tile. With 3 commodities plus the
         * tile it lands at index 3, the index notifyItemInserted reports once the size grows to 5.
         * At nine entries it overwrites the last slot, which is the tile when eight commodities
         * are held, so the tile is removed.
         */
        void addCommodity(Commodity commodity) {
            if (items.size() < 9) {
                items.add(getItemCount() - 1, commodity);
                notifyItemInserted(getItemCount() - 2);
            } else {
                items.set(getItemCount() - 1, commodity);
                notifyItemChanged(getItemCount() - 1);
            }

            // An item added as shown is reported the same way as a tap toggle, using its current
            // index.
            if (commodity.is_show) listener.onShowToggled(commodity, indexOfCommodity(commodity));
        }

        /**
         * Excludes the add tile by returning a copy; when no tile is at the end, the backing list
         * itself is returned, so changes to the result then change the adapter.
         */
        List<Commodity> getCommodities() {
            if (items.size() > 0 && "create".equals(items.get(items.size() - 1).id)) {
                List<Commodity> res = new ArrayList<>(items);
                res.remove(res.size() - 1);
                return res;
            }
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Scans all entries on each call; used to enforce the four-shown cap.
         */
        int countShown() {
            int shown = 0;
            for (Commodity item : items) shown += item.is_show ? 1 : 0;
            return shown;
        }

        int indexOfCommodity(Commodity commodity) {
            return items.indexOf(commodity);
        }

        @Override
        public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
            // Every branch sets each visibility it uses, because a recycled holder may last have
            // shown the other kind of tile.
            Commodity commodity = items.get(position);
            if ("create".equals(commodity.id)) {
                holder.containerView.setVisibility(View.GONE);
                holder.buildView.setVisibility(View.VISIBLE);
                holder.nameView.setText("添加商品");
                holder.closeView.setVisibility(View.GONE);

                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.containerView.setVisibility(View.VISIBLE);
                holder.buildView.setVisibility(View.GONE);

                holder.amountView.setVisibility(View.VISIBLE);
                holder.nameView.setText(null);
                holder.picView.setVisibility(View.VISIBLE);
                // Glide loads the picture with a placeholder and center crop, without the fade
                // animation.
                Glide.with(holder.itemView)
                        .load(commodity.pic)
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .centerCrop()
                        .into(holder.picView);
                holder.closeView.setVisibility(View.VISIBLE);
                holder.amountView.setText(formatPrice(commodity));

                if (commodity.welfares != null && commodity.welfares.sale != null && commodity.welfares.sale.show) {
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }

                holder.setSelectedBorder(commodity.is_show);
            }

            // A new listener is made on each bind, capturing this commodity; the position is read
            // at click time so it stays correct after inserts or removals.
            SafeClickListener scl = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (v == holder.itemView) {
                        if ("create".equals(commodity.id)) {
                            listener.onAddClicked();
                        } else {
                            // Turning a fifth item on is refused with a toast; turning an item off
                            // is always allowed. Example: with four shown, a tap on a hidden one
                            // shows the toast and changes nothing.
                            if (!commodity.is_show && countShown() == 4) {
                                ToastUtils.showShort("最多添加4个商品广告");
                                return;
                            }
                            // The flag and border change locally before the host is told, so no
                            // rebind of the adapter is needed for a toggle.
                            commodity.is_show = !commodity.is_show;
                            holder.setSelectedBorder(commodity.is_show);
                            listener.onShowToggled(commodity, pos);
                        }
                    } else if (v == holder.closeView) {
                        listener.onDeleteClicked(commodity, pos);
                    }
                }
            };
            holder.itemView.setOnClickListener(scl);
            holder.closeView.setOnClickListener(scl);
        }

        @NonNull
        @Override
        public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_commodity_ad_item, parent, false);
            return new AdViewHolder(itemView);
        }

        /**
         * After removal, the add tile is appended again if eight or fewer entries remain and it is
         * absent. Example: deleting one of nine commodities leaves eight and brings the tile back
         * at index 8.
         */
        void removeCommodity(Commodity removeItem) {
            int pos = items.indexOf(removeItem);
            items.remove(pos);
            notifyItemRemoved(pos);

            if (items.size() <= 8 && !items.contains(addItem)) {
                items.add(addItem);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        void setListener(AdActionListener listener) {
            this.listener = listener;
        }

        interface AdActionListener {
            void onAddClicked();

            void onShowToggled(Commodity commodity, int position);

            void onDeleteClicked(Commodity commodity, int position);
        }
    }
}
