/*
 * Shows a list of commodities in a RecyclerView, each row with a rounded image, a title led by a
 * type tag icon, a price label, and either a numbered pin and manage pair or a selection check.
 * The adapter owns the list and offers add, remove, replace and clear, each followed by the
 * matching RecyclerView notification. setSelectMode switches every row between edit mode and
 * normal mode. In edit mode a tap on the whole row goes to the item-click listener, and in normal
 * mode the pin and manager buttons go to the child-click listener. The ViewHolder does the view
 * binding in bindCommodity from the row position and the current mode values.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.CenteredImageSpan;
import com.rensatro.tklive.model.Commodity;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityXuYuanAdapter extends RecyclerView.Adapter<CommodityXuYuanAdapter.ViewHolder> {

    /**
     * Backing list. getCommodities hands out this same instance, so a caller that changes it must
     * notify the adapter itself.
     */
    private List<Commodity> commodities = new ArrayList<>();
    private boolean editMode;
    /**
     * Passed to bindCommodity. In edit mode a value of 2 keeps the check icon from being made
     * visible.
     */
    private int mode;
    private CommodityAdapter.OnItemChildClickListener childClickListener;
    private CommodityAdapter.OnItemClickListener itemClickListener;

    /**
     * Reports the holder's current adapter position rather than the bound position, so the index
     * stays right after rows above it are inserted or removed.
     */
    private void onItemClick(Commodity item, ViewHolder holder, View view) {
        if(itemClickListener != null) {
            itemClickListener.onItemClick(item, holder.getAdapterPosition());
        }
    }

    private void onChildClick(Commodity item, ViewHolder holder, View view) {
        if(childClickListener != null) {
            childClickListener.onItemChildClick(item, view, holder.getAdapterPosition());
        }
    }

    /**
     * Appends after the existing items. Adding 3 items to a list of 5 gives start 5 and notifies
     * an insert of 3 items at index 5.
     */
    public void addCommodities(List<Commodity> commodities) {
        int start = this.commodities.size();
        this.commodities.addAll(commodities);
        notifyItemRangeInserted(start, commodities.size());
    }

    /**
     * Swaps in a fresh list instead of clearing in place, so a list returned earlier by
     * getCommodities keeps its items.
     */
    public void clearCommodities() {
        this.commodities = new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<Commodity> getCommodities() {
        return commodities;
    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Commodity commodity = commodities.get(position);
        holder.bindCommodity(position, commodity, editMode, mode);
        // Listeners are set again on every bind because holders are recycled. In normal mode the
        // row listener is cleared, so only the two buttons respond.
        if(editMode) {
            holder.itemView.setOnClickListener(v -> onItemClick(commodity, holder, v));
        } else {
            holder.itemView.setOnClickListener(null);
            // One listener serves both buttons, and the clicked view is passed on so the receiver
            // can tell pin from manager.
            View.OnClickListener listener = v -> onChildClick(commodity, holder, v);
            holder.pinButton.setOnClickListener(listener);
            holder.managerButton.setOnClickListener(listener);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_commodity_xuyuan, parent, false);
        return new ViewHolder(contentView);
    }

    /**
     * Negative or too-large positions are ignored without any notification.
     */
    public void removeCommodity(int position) {
        if(position >= 0 && position < commodities.size()) {
            this.commodities.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Copies the argument so later changes to the caller's list don't reach the adapter, then
     * rebinds every row.
     */
    public void replaceCommodities(List<Commodity> commodities) {
        this.commodities = new ArrayList<>(commodities);
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound because both the row layout and the click wiring depend on these two
     * values.
     */
    public void setSelectMode(boolean editMode, int mode) {
        this.editMode = editMode;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(CommodityAdapter.OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setOnItemClickListener(CommodityAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView numberView;
        TextView titleView;
        TextView priceView;
        TextView pinButton;
        ImageView checkView;
        TextView managerButton;

        ViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.ivPic);
            numberView = itemView.findViewById(R.id.tvNo);
            titleView = itemView.findViewById(R.id.tvTitle);
            priceView = itemView.findViewById(R.id.tvCurrPrice);
            pinButton = itemView.findViewById(R.id.btnPinUp);
            checkView = itemView.findViewById(R.id.ivCheck);
            managerButton = itemView.findViewById(R.id.btnManager);
        }

        /**
         * Sizes the drawable to the font's ascent-to-descent height, slightly smaller because 0.02
         * is taken off the ratio. A 40px text height and an 80px-high icon give 0.5 - 0.02 = 0.48,
         * so a 60x80 icon gets bounds of 28x38 after truncation. The passed drawable's bounds are
         * changed, and the same object is returned.
         */
        private static Drawable scaleToTextHeight(Drawable drawable, Paint paint) {
            float textH = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
            float drawableH = drawable.getIntrinsicHeight();
            float scaleFactor = textH/drawableH-0.02f;
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scaleFactor), (int)(drawableH * scaleFactor));
            return drawable;
        }

        /**
         * position is the bound adapter position, shown one-based as the row number in normal
         * mode.
         */
        void bindCommodity(int position, Commodity commodity, boolean isEditMode, int mode) {
            Context context = itemView.getContext();
            Glide.with(context).load(commodity.pic)
                    .placeholder(R.drawable.default_image)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(SizeUtils.dp2px(4f)))
                    .into(picView);

            if(isEditMode) {
                numberView.setVisibility(View.GONE);
                // The check view is made visible only when mode is not 2. Otherwise its visibility
                // is left as the view already had it.
                if(mode != 2) {
                    checkView.setVisibility(View.VISIBLE);
                }
                pinButton.setVisibility(View.GONE);
                updateCheckState(commodity.isSelected);
            } else {
                numberView.setText(String.valueOf(position+1));
                numberView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.GONE);
                pinButton.setVisibility(View.VISIBLE);
                managerButton.setVisibility(View.VISIBLE);
                updatePinState(commodity.is_show);
            }

            // Each product type picks its tag icon and price text. Course and class prices follow
            // pay_type, and column prices follow self_type, where 0 shows the free label. For
            // courses, self_type 1 picks the alternate tag icon.
            int tagIconDrawable = 0;
            if(commodity.product_type == Commodity.Type_Course) {
                if(commodity.self_type == 1) {
                    tagIconDrawable = R.mipmap.icon_commodity_tag_kc_a;
                } else {
                    tagIconDrawable = R.mipmap.icon_commodity_tag_kc_v;
                }
                //付费方式0免费，1金额，2加密
                if(commodity.pay_type == 0) {
                    priceView.setText("免费");
                } else if(commodity.pay_type == 1) {
                    priceView.setText(String.format("￥%s", commodity.price));
                } else if(commodity.pay_type == 2) {
                    priceView.setText("加密");
                }
            } else if(commodity.product_type == Commodity.Type_Class) {
                tagIconDrawable = R.mipmap.icon_commodity_tag_kt;
                if(commodity.pay_type == 0) {
                    priceView.setText("免费");
                } else if(commodity.pay_type == 1) {
                    priceView.setText(String.format("￥%s", commodity.price));
                } else if(commodity.pay_type == 2) {
                    priceView.setText("加密");
                }
            } else if(commodity.product_type == Commodity.Type_Column) {
                tagIconDrawable = R.mipmap.icon_commodity_tag_zl;
                if(commodity.self_type == 0) {
                    priceView.setText("免费");
                } else {
                    priceView.setText(String.format("￥%s", commodity.price));
                }
            }
            // The tag icon is scaled to the title font so it sits level with the text. Span end 5
            // is the length of the "[tag]" placeholder, and the space after it separates the icon
            // from the name.
            Drawable drawable = ContextCompat.getDrawable(context, tagIconDrawable);
            scaleToTextHeight(drawable, titleView.getPaint());
            SpannableString spannableString = new SpannableString("[tag] " + commodity.name);
            // 使用CenteredImageSpan替换开头的[tag]占位符
            spannableString.setSpan(new CenteredImageSpan(drawable), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
        }

        /**
         * Swaps the check icon between the checked and unchecked images.
         */
        public void updateCheckState(boolean isSelected) {
            if(isSelected) {
                checkView.setImageResource(R.mipmap.icon_checked);
            } else {
                checkView.setImageResource(R.mipmap.icon_uncheck);
            }
        }

        /**
         * true shows the take-down label in white on the filled primary background. false shows
         * the pin label in the primary color on the bordered background.
         */
        public void updatePinState(boolean isUp) {
            if(isUp) {
                pinButton.setText("取下");
                pinButton.setTextColor(Color.WHITE);
                pinButton.setBackgroundResource(R.drawable.selector_rect_btn_primary);
            } else {
                pinButton.setText("钉住");
                pinButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.primary));
                pinButton.setBackgroundResource(R.drawable.selector_rect_border_btn_primary);
            }
        }
    }
}
