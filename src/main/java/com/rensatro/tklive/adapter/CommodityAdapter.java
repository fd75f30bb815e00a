/*
 * Binds a list of Commodity rows into a RecyclerView, each showing picture, title, price, tags, a
 * welfare line and, for a shown sale welfare, a live countdown with a progress bar.
 * onBindViewHolder runs the bind helpers in turn and stores the item on the ViewHolder, so the
 * attach and detach callbacks can restart or stop the countdown without a position. The selectMode
 * flag switches rows between a picker, where the whole row is clickable and shows a check icon,
 * and a managed list with row numbers and pin and manager buttons reported through the child
 * listener. When a countdown ends, onCountdownEnd changes the Commodity's sale info and rebinds
 * the row, so the model objects are state shared with the caller.
 */
package com.rensatro.tklive.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.rensatro.tklive.common.RoundBackgroundSpan;
import com.rensatro.tklive.databinding.AdapterCommodityBinding;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.Commodity;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.ViewHolder> {
    /**
     * Backing list; addItems appends to it in place, while replaceItems and clearItems swap in a
     * new ArrayList, so a reference taken earlier from getCommodities no longer tracks the adapter
     * after those two calls.
     */
    private List<Commodity> commodities = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;
    /**
     * When true, the whole row is clickable, the check icon is shown and the row number and pin
     * button are hidden.
     */
    private boolean selectMode;
    /**
     * Only compared against 2 in bindCommon, where 2 leaves the check icon's visibility as it was.
     */
    private int selectStyle;

    public CommodityAdapter(int type) {
    }

    /**
     * Every row's layout depends on both values, so the whole list is rebound rather than a range.
     */
    public void setSelectMode(boolean selectMode, int selectStyle) {
        this.selectMode = selectMode;
        this.selectStyle = selectStyle;
        notifyDataSetChanged();
    }

    /**
     * Reports only the new range: with 10 rows and 5 new items, positions 10 to 14 are announced
     * as inserted.
     */
    public void addItems(List<Commodity> items) {
        int start = commodities.size();
        commodities.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter
     * without another call.
     */
    public void replaceItems(List<Commodity> items) {
        this.commodities = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < commodities.size()) {
            commodities.remove(position);
            notifyItemRemoved(position);
            // Rows below the removed one move up and show pos + 1 as their number, so they are
            // rebound too; removing position 2 of 5 leaves 4 rows and rebinds positions 2 and 3.
            // Out-of-range positions are ignored.
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    public void clearItems() {
        this.commodities = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; the isSelected flag on each item is what
     * bindCommon shows as checked.
     */
    public List<Commodity> getCommodities() {
        return commodities;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holders are reused for different items, so the helpers below reset the views they touch
     * instead of assuming a fresh layout.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Commodity commodity = commodities.get(position);
        holder.bindCommodity(commodity);

        bindCommon(holder, commodity, position);
        bindName(holder.binding.tvTitle, commodity);
        bindMs(holder.binding.tvMsState, commodity);
        bindPrice(holder, commodity);
        bindTags(holder.binding.tagsContainer, commodity);
        updateCountdown(holder, commodity);
        bindWelfare(holder.binding.tvDesc, commodity);

        // In select mode only the whole row reacts; otherwise the pin and manager buttons share
        // one listener and the receiver tells them apart by the View passed to onItemChildClick.
        if (selectMode) {
            holder.itemView.setOnClickListener(v -> onItemClick(commodity, holder, v));
        } else {
            View.OnClickListener onClickListener = (v) -> onItemChildClick(commodity, holder, v);
            holder.binding.btnPinUp.setOnClickListener(onClickListener);
            holder.binding.btnManager.setOnClickListener(onClickListener);
        }
    }

    /**
     * viewType is not used, so every row inflates the same layout.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        AdapterCommodityBinding binding = AdapterCommodityBinding.inflate(layoutInflater, parent, false);
        return new ViewHolder(binding);
    }

    /**
     * Remaining time is recomputed from the server clock on each attach, since the timer was
     * stopped on detach.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        updateCountdown(holder, holder.commodity);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the timer and drops its end listener so an off-screen row does not fire
        // onCountdownEnd.
        if (isSaleActive(holder.commodity)) {
            holder.binding.tvCountdown.setOnCountdownEndListener(null);
            holder.binding.tvCountdown.stop();
        }
    }

    /**
     * Chooses one of three states from the sale's start_time and end_time, which are multiplied by
     * 1000 before CommonUtils.getServerTime() is subtracted: before the start it counts down to
     * the start in green, during the sale it counts down to the end in the primary color, and
     * after the end the countdown group is hidden. Example: start_time 1000 gives 1,000,000; with
     * a server time of 999,400, start is 600 and the pending state counts down 600.
     */
    @SuppressLint("SetTextI18n")
    private void updateCountdown(ViewHolder holder, Commodity commodity) {
        AdapterCommodityBinding binding = holder.binding;
        Group groupCountdown = binding.groupCountdown;
        CountdownView countdownView = binding.tvCountdown;

        // Without a shown sale welfare the timer is stopped and its listener cleared, so a
        // recycled row does not keep another item's countdown.
        if (!isSaleActive(commodity)) {
            countdownView.setOnCountdownEndListener(null);
            countdownView.stop();
            groupCountdown.setVisibility(View.GONE);
        } else {
            ProgressBar progressBar = binding.pbCountdown;
            TextView textView = binding.tvInfo;

            // The end listener advances the state through onCountdownEnd, which rebinds this same
            // holder.
            countdownView.setOnCountdownEndListener(v -> onCountdownEnd(commodity, holder, v));
            long start = commodity.welfares.sale.info.start_time * 1000L - CommonUtils.getServerTime();
            long end = commodity.welfares.sale.info.end_time * 1000L - CommonUtils.getServerTime();
            if (start > 0) {
                int color = CommonUtils.getColorById(R.color.green);
                DynamicConfig.Builder dynamicConfig = new DynamicConfig.Builder();
                dynamicConfig.setTimeTextColor(color);
                dynamicConfig.setSuffixTextColor(color);
                dynamicConfig.setSuffixTextBold(true);
                countdownView.dynamicShow(dynamicConfig.build());
                countdownView.start(start);

                groupCountdown.setVisibility(View.VISIBLE);
                // Posted so the progress bar has been laid out before its measured width is read.
                groupCountdown.post(() -> {
                    textView.setText("待开抢");
                    // Progress
                    float ratio = 1.0f * SizeUtils.getMeasuredWidth(textView) / progressBar.getMeasuredWidth();
                    int progress = (int) (100 * ratio);
                    progressBar.setProgress(progress);
                    progressBar.setSecondaryProgress(0);
                });
            } else if (end > 0) {
                int color = CommonUtils.getColorById(R.color.primary);
                DynamicConfig.Builder dynamicConfig = new DynamicConfig.Builder();
                dynamicConfig.setTimeTextColor(color);
                dynamicConfig.setSuffixTextColor(color);
                dynamicConfig.setSuffixTextBold(true);
                countdownView.dynamicShow(dynamicConfig.build());
                countdownView.start(end);

                groupCountdown.setVisibility(View.VISIBLE);
                // During the sale the primary fill is cleared and the secondary fill carries the
                // purchased share.
                progressBar.setProgress(0);
                final String s = commodity.welfares.sale.info.purchased_rate;
                // Empty purchased_rate counts as 0; a non-numeric value throws
                // NumberFormatException here.
                final float purchasedRate = TextUtils.isEmpty(s) ? 0 : Float.parseFloat(s);
                groupCountdown.post(() -> {
                    if (purchasedRate > 0) {
                        textView.setText("已抢" + s + "%");
                        // Progress
                        float ratio = 1.0f * SizeUtils.getMeasuredWidth(textView) / progressBar.getMeasuredWidth();
                        int progress = (int) (100 * ratio);
                        // The secondary fill is never narrower than the label: with progress 20, a
                        // rate of 35.5 fills to 35, while a rate of 10 still fills to 20.
                        if (purchasedRate > progress) {
                            progressBar.setSecondaryProgress((int) purchasedRate);
                        } else {
                            progressBar.setSecondaryProgress(progress);
                        }
                    } else {
                        // No purchases yet, so the fill is just wide enough to sit behind the
                        // label.
                        textView.setText("已开抢");
                        // Progress
                        float ratio = 1.0f * SizeUtils.getMeasuredWidth(textView) / progressBar.getMeasuredWidth();
                        int progress = (int) (100 * ratio);
                        progressBar.setSecondaryProgress(progress);
                    }
                });
            } else {
                // Both times have passed while show is still set; the group is hidden and the
                // listener dropped without restarting the timer.
                groupCountdown.setVisibility(View.GONE);
                countdownView.setOnCountdownEndListener(null);
            }
        }
    }

    /**
     * Hides the view when ms is empty so a recycled row does not keep the previous item's text.
     */
    private void bindMs(TextView textMs, Commodity commodity) {
        if (hasMs(commodity)) {
            textMs.setVisibility(View.VISIBLE);
            textMs.setText(commodity.ms);
        } else {
            textMs.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two tag groups. The allowance group appears only when min_allowance and max_allowance
     * are both non-zero, showing one amount when they match (5 gives 5元) or a range otherwise (3
     * and 8 give 3 - 8元). The second group appears when split has more than one element and skips
     * split[0]: a name of "A B C" yields tags B and C. r is the corner radius in pixels.
     */
    private void addTags(Context context, FlexboxLayout tagLayout, Commodity commodity, String[] split, int r) {
        if (commodity.min_allowance != 0 && commodity.max_allowance != 0) {
            int color = Color.parseColor("#FFFFA23E");
            Drawable drawable = CommonUtils.createRoundedDrawable(color, r);
            View tagTitle = createTag(context, "未抢中商品得", drawable, true);
            tagLayout.addView(tagTitle);

            String text;
            if (commodity.min_allowance == commodity.max_allowance) {
                text = commodity.max_allowance + "元";
            } else {
                text = commodity.min_allowance + " - " + commodity.max_allowance + "元";
            }
            View tagGiveMoney = createTagView(context, text, null, true, color);
            tagLayout.addView(tagGiveMoney);
        }

        if (split.length > 1) {
            int color = Color.parseColor("#FFFF6A76");
            Drawable tagTitleBg = CommonUtils.createRoundedDrawable(color, r);
            View tagTitle = createTag(context, "抢中商品得", tagTitleBg, true);
            // Starts the second group on a new flex line when the allowance group was added; the
            // cast holds because createTagView sets FlexboxLayout.LayoutParams.
            if (tagLayout.getChildCount() > 0) {
                ((FlexboxLayout.LayoutParams) tagTitle.getLayoutParams()).setWrapBefore(true);
            }
            tagLayout.addView(tagTitle);

            for (int i = 1, n = split.length; i < n; i++) {
                Drawable drawable = CommonUtils.createRoundedDrawable(Color.parseColor("#FFFFEFF0"), r);
                View tagGiveMoney = createTagView(context, split[i], drawable, true, Color.parseColor("#FFFF6A76"));
                tagLayout.addView(tagGiveMoney);
            }
        }
    }

    /**
     * Prefers the help welfare text and falls back to the md name; isWelfareVisible guarantees
     * that one of the two is shown before either text is set.
     */
    private void bindWelfare(TextView textWelfare, Commodity commodity) {
        if (!isWelfareVisible(commodity)) {
            textWelfare.setVisibility(View.GONE);
            return;
        }

        Commodity.Welfare help = commodity.welfares.help;
        if (help != null && help.show) {
            Commodity.Welfare.Info info = help.info;
            textWelfare.setText("购买送 " + info.subsidy_amount + info.subsidy_unit + " " + info.exchange_amount + info.exchange_unit);
        } else if (commodity.welfares != null && commodity.welfares.md != null && commodity.welfares.md.show) {
            textWelfare.setText(commodity.welfares.md.info.name);
        }
        textWelfare.setVisibility(View.VISIBLE);
    }

    /**
     * Branch order sets priority: the exchange product type wins over any welfare, then
     * seckill_group, spell, sale, voucher and md, then the drainage case. Text size and the
     * struck-through original price are reset first because only some branches change them.
     */
    @SuppressLint("SetTextI18n")
    private void bindPrice(ViewHolder holder, Commodity commodity) {
        final AdapterCommodityBinding binding = holder.binding;
        final TextView textPrice = binding.tvSellingPrice;
        final TextView textOriginalPrice = binding.tvOriginalPrice;

        textPrice.setTextSize(17);
        textOriginalPrice.setVisibility(View.GONE);
        if (commodity.product_type == Commodity.Type_DuiHuan) {
            // The last three characters, 兑换券, are drawn at 12sp: price 100 gives "100 兑换券", length
            // 7, with the span over 4 to 7.
            SpannableString text = new SpannableString(String.format("%s 兑换券", commodity.price));
            text.setSpan(new AbsoluteSizeSpan(SizeUtils.sp2px(12)), text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textPrice.setText(text);
        } else if (commodity.welfares != null && commodity.welfares.seckill_group != null && commodity.welfares.seckill_group.show) {
            textPrice.setText(formatPrice(commodity.price));
        } else if (commodity.welfares != null && commodity.welfares.spell != null && commodity.welfares.spell.show) {
            textPrice.setText(formatPrice(commodity.price));
        } else if (commodity.welfares != null && commodity.welfares.sale != null && commodity.welfares.sale.show) {
            // Only the sale branch shows the original price struck through, next to
            // flash_sale_price.
            textOriginalPrice.setText(String.format("￥%s", commodity.price));
            textOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            textOriginalPrice.setVisibility(View.VISIBLE);

            textPrice.setText(formatPrice(commodity.welfares.sale.info.flash_sale_price));
        } else if (commodity.welfares != null && commodity.welfares.voucher != null && commodity.welfares.voucher.show) {
            textPrice.setText(formatPrice(commodity.price));
        } else if (commodity.welfares != null && commodity.welfares.md != null && commodity.welfares.md.show) {
            textPrice.setText(formatPrice(commodity.price));
        } else {
            if (commodity.is_drainage) {
                textPrice.setTextSize(13);
                // Drainage items show a fixed 0 plus discount_amount at a smaller 13sp size.
                textPrice.setText("￥0+" + commodity.discount_amount + "提货金");
            } else {
                textPrice.setText(formatPrice(commodity.price));
            }
        }
    }

    /**
     * Loads the picture with a placeholder and switches the row between select mode, where the
     * check icon reflects isSelected, and list mode, where pos + 1 is shown as the row number and
     * the pin button reflects is_show.
     */
    private void bindCommon(ViewHolder holder, Commodity commodity, int pos) {
        final AdapterCommodityBinding binding = holder.binding;
        Glide.with(binding.getRoot())
                .load(commodity.pic)
                .placeholder(R.drawable.default_image)
                .centerCrop()
                .into(binding.ivPic);
        if (selectMode) {
            binding.tvNo.setVisibility(View.GONE);
            if (selectStyle != 2) binding.ivCheck.setVisibility(View.VISIBLE);
            binding.btnPinUp.setVisibility(View.GONE);

            holder.setChecked(commodity.isSelected);
        } else {
            binding.tvNo.setText(String.valueOf(pos + 1));
            binding.tvNo.setVisibility(View.VISIBLE);
            binding.ivCheck.setVisibility(View.GONE);
            binding.btnPinUp.setVisibility(View.VISIBLE);

            // The manager button is hidden only for a ChannelAgent item whose id is the string
            // "0".
            if (commodity.product_type == Commodity.Type_ChannelAgent
                    && TextUtils.equals(commodity.id, "0")) {
                binding.btnManager.setVisibility(View.GONE);
            } else {
                binding.btnManager.setVisibility(View.VISIBLE);
            }

            holder.setPinned(commodity.is_show);
        }
    }

    /**
     * Clears old tags first, then adds tags for the first matching case in this order, which
     * differs from bindPrice's: spell, seckill_group, sale (no tags), voucher, md (no tags),
     * drainage, lm_coupon, lm_discount. A shown sale or md welfare stops the checks, so such items
     * get no tags even if later welfares are shown. The layout is hidden when nothing was added.
     */
    private void bindTags(FlexboxLayout tagLayout, Commodity commodity) {
        Context context = tagLayout.getContext();
        tagLayout.removeAllViews();
        // Corner radius of 2dp in pixels, used for every tag background.
        int r = SizeUtils.dp2px(2);
        Commodity.WelfareTypes welfares = commodity.welfares;
        if (welfares != null && welfares.spell != null && welfares.spell.show) {
            addTags(context, tagLayout, commodity, welfares.spell.info.name.split(" "), r);
        } else if (welfares != null && welfares.seckill_group != null && welfares.seckill_group.show) {
            addTags(context, tagLayout, commodity, welfares.seckill_group.info.name.split(" "), r);
        } else if (welfares != null && welfares.sale != null && welfares.sale.show) {
            // no tags for a flash sale
        } else if (welfares != null && welfares.voucher != null && welfares.voucher.show) {
            int color = CommonUtils.getColorById(R.color.primary);
            Drawable drawable = CommonUtils.createStrokedDrawable(Color.parseColor("#FFF1F0"), r, color, 1);
            tagLayout.addView(createTagView(context, commodity.welfares.voucher.info.name, drawable, true, color));
        } else if (welfares != null && welfares.md != null && welfares.md.show) {
            // no tags for md welfare
        } else if (commodity.is_drainage) {
            int color = CommonUtils.getColorById(R.color.primary);
            tagLayout.addView(createTagView(context, "提货金抵扣，0元免费拿",
                    CommonUtils.createStrokedDrawable(Color.parseColor("#FFF1F0"), r, color, 1), true, color));
        } else if (welfares != null && welfares.lm_coupon != null && welfares.lm_coupon.show) {
            int color = CommonUtils.getColorById(R.color.primary);
            Drawable drawable = CommonUtils.createStrokedDrawable(Color.parseColor("#FFF1F0"), r, color, 1);
            tagLayout.addView(createTagView(context, commodity.welfares.lm_coupon.info.name, drawable, true, color));
        } else if (welfares != null && welfares.lm_discount != null && welfares.lm_discount.show) {
            int color = CommonUtils.getColorById(R.color.primary);
            Drawable drawable = CommonUtils.createStrokedDrawable(Color.parseColor("#FFF1F0"), r, color, 1);
            tagLayout.addView(createTagView(context, commodity.welfares.lm_discount.info.sub_name, drawable, true, color));
        }
        if (tagLayout.getChildCount() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the holder's adapter position at click time rather than the position from bind time;
     * nothing happens when no listener is set.
     */
    private void onItemChildClick(Commodity commodity, ViewHolder holder, View view) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(commodity, view, holder.getAdapterPosition());
        }
    }

    /**
     * Counterpart of onItemChildClick for whole-row clicks in select mode.
     */
    private void onItemClick(Commodity commodity, ViewHolder holder, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(commodity, holder.getAdapterPosition());
        }
    }

    /**
     * White-text variant used for the colored group titles.
     */
    private static View createTag(Context context, CharSequence text, Drawable drawable, boolean reverse) {
        return createTagView(context, text, drawable, reverse, Color.WHITE);
    }

    /**
     * Builds a single-line, ellipsized 10sp tag. reverse adds 2dp of horizontal padding; the end
     * margin is 1.5 times that and the bottom margin equals it, so a 6 px radius gives a 9 px end
     * margin. A null drawable leaves the default background.
     */
    private static View createTagView(Context context, CharSequence text, Drawable drawable, boolean reverse, @ColorInt int color) {
        final int radius = SizeUtils.dp2px(2);
        TextView tagTitle = new TextView(context);
        tagTitle.setTextColor(color);
        tagTitle.setTextSize(10);
        tagTitle.setMaxLines(1);
        tagTitle.setEllipsize(TextUtils.TruncateAt.END);
        tagTitle.setGravity(Gravity.CENTER);
        tagTitle.setPadding(reverse ? radius : 0, 0,
                reverse ? radius : 0, 0);
        tagTitle.setText(text);
        if (drawable != null) {
            tagTitle.setBackground(drawable);
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) (radius * 1.5F));
        params.bottomMargin = radius;
        tagTitle.setLayoutParams(params);
        return tagTitle;
    }

    /**
     * Appends one space and covers all but that space with a rounded background span, keeping the
     * label apart from text appended after it. A textSize of 0 keeps the span's own size.
     */
    private static SpannableString createGainSpan(String text, @ColorInt int color, float textSize, float
            proportion) {
        int r = SizeUtils.dp2px(2);
        SpannableString span = new SpannableString(text + " ");
        RoundBackgroundSpan backgroundColorSpan = new RoundBackgroundSpan(color, Color.WHITE, r);
        backgroundColorSpan.setHorizontalPadding(r);
        if (textSize != 0) backgroundColorSpan.setTextSize(textSize);
        backgroundColorSpan.setVerticalScale(proportion);
        span.setSpan(backgroundColorSpan, 0, span.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Prefixes the name with a gain label when help_gain parses to a positive number: 2.5 gives
     * 赚2.5元/件 at 70% of the title size, followed by the name. A non-numeric help_gain throws
     * NumberFormatException.
     */
    private void bindName(TextView textName, Commodity commodity) {
        textName.setText("");
        if (!TextUtils.isEmpty(commodity.help_gain)
                && Float.parseFloat(commodity.help_gain) > 0) {
            String gain = "赚" + commodity.help_gain + "元/件";
            float textSize = textName.getTextSize() * 0.7f;
            SpannableString span = createGainSpan(gain, CommonUtils.getColorById(R.color.primary), textSize,
                    0.75f);
            textName.setText(span);
            textName.append(commodity.name);
        } else {
            textName.setText(commodity.name);
        }
    }

    /**
     * A sale counts as active while its show flag is set; onCountdownEnd clears that flag when the
     * sale finishes.
     */
    private boolean isSaleActive(Commodity commodity) {
        return commodity.welfares != null
                && commodity.welfares.sale != null
                && commodity.welfares.sale.show;
    }

    private boolean hasMs(Commodity commodity) {
        return !TextUtils.isEmpty(commodity.ms);
    }

    /**
     * Shrinks the currency sign and any digits after the first dot to 12sp: "12.50" becomes
     * "￥12.50", with spans over 0 to 1 and 4 to 6.
     */
    private CharSequence formatPrice(String text) {
        text = "￥" + text;
        SpannableString price = new SpannableString(text);
        price.setSpan(new AbsoluteSizeSpan(SizeUtils.sp2px(12)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int cents = text.indexOf(".");
        if (cents != -1) {
            price.setSpan(new AbsoluteSizeSpan(SizeUtils.sp2px(12)), cents + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return price;
    }

    /**
     * True when help or md is shown; bindWelfare uses this to decide the welfare line's
     * visibility.
     */
    private boolean isWelfareVisible(Commodity commodity) {
        return commodity.welfares != null && (
                (commodity.welfares.help != null && commodity.welfares.help.show)
                        || (commodity.welfares.md != null && commodity.welfares.md.show)
        );
    }

    /**
     * The first end, while start_time is still set, clears start_time, so the recomputed start is
     * negative and updateCountdown moves to the in-sale state. The second end clears end_time and
     * hides the sale, so updateCountdown hides the group and bindPrice falls through to a non-sale
     * price. These changes persist on the shared Commodity across rebinds.
     */
    private void onCountdownEnd(Commodity commodity, ViewHolder holder, CountdownView v) {
        Commodity.Welfare welfare = commodity.welfares.sale;
        Commodity.Welfare.Info info = welfare.info;
        if (info.start_time != 0) {
            info.start_time = 0;
            updateCountdown(holder, commodity);
        } else {
            info.end_time = 0;
            welfare.show = false;
            updateCountdown(holder, commodity);
            bindPrice(holder, commodity);
        }
    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(Commodity commodity, View view, int pos);
    }

    public interface OnItemClickListener {
        void onItemClick(Commodity commodity, int pos);
    }

    /**
     * Keeps the item last bound to this row because the attach and detach callbacks receive no
     * position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        AdapterCommodityBinding binding;
        Commodity commodity;

        ViewHolder(AdapterCommodityBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bindCommodity(Commodity commodity) {
            this.commodity = commodity;
        }

        public void setChecked(boolean checked) {
            if (checked) {
                binding.ivCheck.setImageResource(R.mipmap.icon_checked);
            } else {
                binding.ivCheck.setImageResource(R.mipmap.icon_uncheck);
            }
        }

        /**
         * A pinned row shows 取下 on a filled button; an unpinned row shows 钉住 on a bordered button
         * in the primary color.
         */
        public void setPinned(boolean pinned) {
            if (pinned) {
                binding.btnPinUp.setText("取下");
                binding.btnPinUp.setTextColor(Color.WHITE);
                binding.btnPinUp.setBackgroundResource(R.drawable.selector_rect_btn_primary);
            } else {
                binding.btnPinUp.setText("钉住");
                binding.btnPinUp.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.primary));
                binding.btnPinUp.setBackgroundResource(R.drawable.selector_rect_border_btn_primary);
            }
        }
    }
}
