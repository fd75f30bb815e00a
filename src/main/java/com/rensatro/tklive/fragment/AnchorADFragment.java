/*
 * Shows a horizontal strip of anchors ending in an add tile, and lets the user pick one anchor to
 * show, add anchors through a selection dialog, and remove anchors after a confirmation. Anchors
 * come in through the newInstance arguments and later through SELECT_ANCHOR events from the event
 * bus. Both paths feed AnchorAdapter2, which owns the item list and the single selected anchor.
 * Clicks go from the adapter to adapterListener and then to the host's AnchorChangeListener. On
 * view creation the fragment snapshots each anchor's id and is_show, so notifyAnchorsChanged can
 * later tell the host whether membership or the shown flag changed.
 */
package com.rensatro.tklive.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.dialog.AnchorListDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.Anchor;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventReceiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnchorADFragment extends Fragment implements EventReceiver {

    /**
     * A null list stores nothing, so onViewCreated finds no "list" entry and the strip starts with
     * only the add tile; a non-null list must be Serializable at runtime or the cast throws.
     */
    public static AnchorADFragment newInstance(List<Anchor> anchors) {
        Bundle args = new Bundle();
        if (anchors != null) {
            args.putSerializable("list", (Serializable) anchors);
        }
        AnchorADFragment fragment = new AnchorADFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept across view recreation so the same inflated hierarchy and adapter are reused instead of
     * rebuilt.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Copies holding only id and is_show, taken in onViewCreated; the adapter mutates the live
     * Anchor objects, so a separate copy is needed for comparison.
     */
    private List<Anchor> initialAnchors;

    private AnchorAdapter2 adapter;
    /**
     * Used without null checks by selection, deletion and notifyAnchorsChanged, so the host must
     * call setChangeListener before any of these can run.
     */
    private AnchorChangeListener changeListener;

    /**
     * Bridges adapter clicks to the host listener, the add dialog and the delete confirmation.
     */
    private AnchorAdapter2.AnchorAdapterListener adapterListener = new AnchorAdapter2.AnchorAdapterListener() {
        @Override
        public void onAnchorSelected(Anchor anchor, int position) {
            changeListener.onAnchorShown(anchor, position);
        }

        @Override
        public void onAddClick() {
            new AnchorListDialog().show(getChildFragmentManager(), "AnchorListDialog");
        }

        @Override
        public void onAnchorDelete(Anchor anchor, int position) {
            MessageDialog dialog = new MessageDialog(requireContext());
            dialog.setMessage("是否删除？");
            dialog.setConfirmButton("确定", (d, which) -> confirmDelete(anchor, d, which))
                    .setCancelButton("取消", null)
                    .show();
        }

        // The host is told first, then the anchor leaves the adapter, which may re-append the add
        // tile if the count drops to eight or fewer.
        private void confirmDelete(Anchor anchor, DialogInterface dialog, int which) {
            changeListener.onAnchorRemoved(anchor);
            adapter.removeAnchor(anchor);
            dialog.dismiss();
        }

    };

    /**
     * Reports changed=true when the anchor count differs from the snapshot, when a current
     * anchor's id is missing from it, or when an anchor's is_show differs from it; order and other
     * fields are ignored. Example: snapshot [A shown, B], now [A, B shown] gives true at A.
     */
    public void notifyAnchorsChanged() {
        if (adapter == null) return;
        List<Anchor> afterAnchors = adapter.getAnchors();
        boolean hasShownAnchorChanged = true;
        // Equal sizes plus every current id found in the snapshot means the same set of ids, so
        // only the is_show flags still need checking.
        if (initialAnchors.size() == afterAnchors.size()) {
            for (Anchor anchor : afterAnchors) {
                boolean found = false;
                for (Anchor preAnchor : initialAnchors) {
                    if (TextUtils.equals(anchor.id, preAnchor.id)) {
                        if (anchor.is_show != preAnchor.is_show) {
                            changeListener.onAnchorsChanged(afterAnchors, true);
                            return;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    changeListener.onAnchorsChanged(afterAnchors, true);
                    return;
                }
            }
            // Reached only when every anchor matched by id with an unchanged is_show.
            hasShownAnchorChanged = false;
        }
        changeListener.onAnchorsChanged(afterAnchors, hasShownAnchorChanged);
    }

    public void setChangeListener(AnchorChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is bound to this fragment's lifecycle, so events are only received
        // while the fragment lives.
        EventRegistrar registrar = EventBus.registrar(EventCodes.SELECT_ANCHOR);
        registrar.bindLifecycle(this);
        registrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recycler_view, container, false);
        } else {
            // A cached root may still be attached to the container of an earlier view; a view can
            // have only one parent, so the parent's children are cleared before it is returned
            // again.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only for the first view; on later recreations the existing adapter and its
        // items are kept.
        if (recyclerView == null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            // The cast requires the RecyclerView's parent in layout_recycler_view to be a
            // FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            params.topMargin = SizeUtils.dp2px(7.0F);
            params.bottomMargin = SizeUtils.dp2px(15.0F);
            recyclerView.setLayoutParams(params);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter = new AnchorAdapter2());
            adapter.setListener(adapterListener);
            // A zero change duration makes the notifyItemChanged calls made on selection update
            // without a cross-fade.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setChangeDuration(0);
            }
            // getArguments is non-null only when the fragment was built through newInstance.
            Serializable list = getArguments().getSerializable("list");
            if (list != null) adapter.addAnchors((List<Anchor>) list);
        }
        // Retaken on every view creation, so notifyAnchorsChanged compares against the state at
        // the latest onViewCreated.
        initialAnchors = new ArrayList<>();
        for (Anchor anchor : adapter.getAnchors()) {
            Anchor anchor1 = new Anchor();
            anchor1.id = anchor.id;
            anchor1.is_show = anchor.is_show;
            initialAnchors.add(anchor1);
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage msg) {
        if (msg.isEvent(EventCodes.SELECT_ANCHOR)) {
            Anchor anchor = msg.getValue(Anchor.class);
            // The duplicate check compares ids, so another object for an anchor already in the
            // list is refused with a toast.
            if (adapter.containsAnchor(anchor)) {
                ToastUtils.showShort("已添加过该主播");
                return;
            }
            adapter.addAnchor(anchor);
        }
    }

    static class AnchorViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        View buildView;

        ImageView picView;
        TextView nameView;
        ImageView closeView;
        TextView stateView;

        AnchorViewHolder(@NonNull View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.flContainer);
            picView = itemView.findViewById(R.id.ivPic);
            nameView = itemView.findViewById(R.id.tvName);
            closeView = itemView.findViewById(R.id.ivClose);
            buildView = itemView.findViewById(R.id.flBuild);
            stateView = itemView.findViewById(R.id.tvState);
        }

        /**
         * Resource id 0 removes the border background entirely.
         */
        void setSelectedState(boolean selected) {
            if (selected) {
                containerView.setBackgroundResource(R.drawable.shape_rect_border_primary_4dp);
            } else {
                containerView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Holds the anchors followed by a sentinel "create" item that renders as the add tile. With
     * nine or more anchors the tile is dropped.
     */
    static class AnchorAdapter2 extends RecyclerView.Adapter<AnchorViewHolder> {

        private Anchor addButtonAnchor = createAddButtonAnchor();
        /**
         * The one anchor whose is_show the click handler clears when another anchor is chosen.
         */
        private Anchor selectedAnchor;
        private List<Anchor> items;
        private AnchorAdapterListener listener;
        /**
         * 3.3dp in pixels, passed to the state badge drawable.
         */
        private int padding = SizeUtils.dp2px(3.3f);

        private Anchor createAddButtonAnchor() {
            Anchor anchor = new Anchor();
            anchor.id = "create";
            return anchor;
        }

        AnchorAdapter2() {
            items = new ArrayList<>();
            items.add(addButtonAnchor);
        }

        void addAnchors(List<Anchor> anchors) {
            // With more than eight incoming anchors the trailing item is removed first; on a fresh
            // adapter that item is the add tile.
            if (anchors.size() > 8) {
                int lastIndex = items.size() - 1;
                items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
            items.addAll(0, anchors);
            notifyItemRangeInserted(0, anchors.size());
            // Only the first anchor with is_show becomes selectedAnchor; later ones keep their
            // flag but are not tracked.
            for (Anchor anchor : anchors) {
                if (anchor.is_show) {
                    selectedAnchor = anchor;
                    break;
                }
            }
        }

        void addAnchor(Anchor anchor) {
            // Below nine items the anchor goes just before the last slot. Example: [A, add] has
            // size 2, X is inserted at 1 to give [A, X, add], and count 3 minus 2 notifies
            // position 1.
            if (items.size() < 9) {
                items.add(getItemCount() - 1, anchor);
                notifyItemInserted(getItemCount() - 2);
            } else {
                // At nine or more items the last slot is overwritten; with eight anchors plus the
                // tile, the tile is replaced and nine anchors remain.
                items.set(getItemCount() - 1, anchor);
                notifyItemChanged(getItemCount() - 1);
            }
            // An anchor that arrives already shown is reported, but selectedAnchor is not changed
            // here.
            if (anchor.is_show) {
                listener.onAnchorSelected(anchor, indexOfAnchor(anchor));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Drops the add tile by copying; when no tile is present the adapter's own list is
         * returned, so callers then hold the live list.
         */
        List<Anchor> getAnchors() {
            if (items.size() > 0 && "create".equals(items.get(items.size() - 1).id)) {
                List<Anchor> newList = new ArrayList<>(items);
                newList.remove(newList.size() - 1);
                return newList;
            }
            return items;
        }

        /**
         * Uses List.indexOf, so matching follows Anchor.equals, and the result is -1 when the
         * anchor is absent.
         */
        int indexOfAnchor(Anchor anchor) {
            return items.indexOf(anchor);
        }

        /**
         * Matches by id with TextUtils.equals, so two null ids are equal and the add tile's id
         * takes part too.
         */
        boolean containsAnchor(Anchor target) {
            for (Anchor anchor : items) {
                if (TextUtils.equals(anchor.id, target.id)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onBindViewHolder(@NonNull AnchorViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            Anchor anchor = items.get(position);
            // The sentinel is detected by id, which hides the picture container and close button
            // and shows the build view instead.
            if ("create".equals(anchor.id)) {
                holder.containerView.setVisibility(View.GONE);
                holder.buildView.setVisibility(View.VISIBLE);
                holder.nameView.setText("添加主播");
                holder.closeView.setVisibility(View.GONE);
            } else {
                holder.containerView.setVisibility(View.VISIBLE);
                holder.buildView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.nameView.setText(anchor.name);
                holder.picView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(anchor.thumb_pic)
                        .placeholder(R.drawable.default_image)
                        .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(4.0F)))
                        .dontAnimate()
                        .into(holder.picView);
                holder.closeView.setVisibility(View.VISIBLE);
                // Status 1, 3 and 2 each set a label and a badge color; any other value leaves the
                // state view as a recycled holder last bound it.
                if (anchor.live_status == 1) {
                    holder.stateView.setText("●直播中");
                    holder.stateView.setBackground(CommonUtils.createCornerRadiiDrawable(
                            ContextCompat.getColor(context, R.color.primary), 0.0F, padding, 0.0F, padding));
                } else if (anchor.live_status == 3) {
                    holder.stateView.setText("预告");
                    holder.stateView.setBackground(CommonUtils.createCornerRadiiDrawable(
                            ContextCompat.getColor(context, R.color.green), 0.0F, padding, 0.0F, padding));
                } else if (anchor.live_status == 2) {
                    holder.stateView.setText("未开播");
                    holder.stateView.setBackground(CommonUtils.createCornerRadiiDrawable(
                            Color.parseColor("#848689"), 0.0F, padding, 0.0F, padding));
                }
                holder.setSelectedState(anchor.is_show);
            }
            SafeClickListener clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // Read at click time, because the bound position goes stale after inserts or
                    // removals.
                    int position = holder.getAdapterPosition();
                    if (view == holder.itemView) {
                        if ("create".equals(anchor.id)) {
                            listener.onAddClick();
                        } else {
                            // Keeps at most one anchor shown: the previous one is cleared and
                            // rebound before this one toggles.
                            if (selectedAnchor != null && selectedAnchor != anchor) {
                                selectedAnchor.is_show = false;
                                int preChangeIndex = indexOfAnchor(selectedAnchor);
                                notifyItemChanged(preChangeIndex);
                            }
                            // Clicking the shown anchor again turns it off; selectedAnchor keeps
                            // pointing at it, and the next different click clears its flag
                            // harmlessly.
                            anchor.is_show = !anchor.is_show;
                            holder.setSelectedState(anchor.is_show);
                            listener.onAnchorSelected(anchor, position);
                            if (anchor.is_show) selectedAnchor = anchor;
                        }
                    } else if (view == holder.closeView) {
                        listener.onAnchorDelete(anchor, position);
                    }
                }
            };
            holder.itemView.setOnClickListener(clickListener);
            holder.closeView.setOnClickListener(clickListener);
        }

        @NonNull
        @Override
        public AnchorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.adapter_anchor_ad, parent, false);
            return new AnchorViewHolder(itemView);
        }

        /**
         * The anchor must be in the list; indexOf returns -1 otherwise, and remove(-1) throws.
         */
        void removeAnchor(Anchor anchor) {
            int position = items.indexOf(anchor);
            items.remove(position);
            notifyItemRemoved(position);
            // Removing from a full list brings the add tile back: nine anchors minus one leaves
            // eight, so the tile is appended as item nine.
            if (items.size() <= 8 && !items.contains(addButtonAnchor)) {
                items.add(addButtonAnchor);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        void setListener(AnchorAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by the fragment to turn row clicks into host calls and dialogs.
         */
        interface AnchorAdapterListener {
            void onAnchorSelected(Anchor anchor, int position);
            void onAddClick();
            void onAnchorDelete(Anchor anchor, int position);
        }

    }

    /**
     * Set by the host; changed tells whether membership or the shown flag differs from the
     * snapshot taken at view creation.
     */
    public interface AnchorChangeListener {
        void onAnchorsChanged(List<Anchor> newAnchors, boolean changed);
        void onAnchorShown(Anchor anchor, int position);
        void onAnchorRemoved(Anchor anchor);
    }

}
