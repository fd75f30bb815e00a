/*
 * Binds live room entries into recycled rows: each bind loads a rounded cover, fills title and
 * merchant name, picks one of four status presentations and wires five tappable views to a single
 * listener. A tap is turned into one of the ACTION_ constants and handed, together with the bound
 * item, to the OnItemActionListener given at construction. Row data comes from the list kept by
 * RVBaseAdapter, and the shared DateHelper decides whether a scheduled start falls on tomorrow.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.databinding.AdapterLiveRoomBinding;
import com.rensatro.tklive.model.LiveRoom;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sdyjjj.yjys.R;

import java.util.Calendar;

public final class LiveRoomAdapter extends RVBaseAdapter<LiveRoomAdapter.ViewHolder, LiveRoom> {
    /**
     * Action codes passed to OnItemActionListener; the listener tells taps apart only by these
     * values, so they must stay distinct.
     */
    public static final int ACTION_START_LIVE = 0;

    public static final int ACTION_FORECAST = 1;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_ITEM_CLICK = 3;
    public static final int ACTION_LIVE_STATISTICS = 4;


    /**
     * Receives every tap from every row and is called without a null check, so a non-null listener
     * must be supplied.
     */
    private final OnItemActionListener listener;

    public LiveRoomAdapter(OnItemActionListener listener) {
        super();
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onItemAction(View view, int action, LiveRoom item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position must lie within getItemCount, since getItem yields null otherwise and the
        // calls below would fail on it.
        LiveRoom item = getItem(position);
        Context context = holder.itemView.getContext();

        Glide.with(context).load(item.getPic_path())
                .placeholder(R.drawable.default_image)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(4)))
                .into(holder.getBinding().ivCover);

        holder.getBinding().tvTitle.setText(item.getTitle());
        holder.getBinding().tvPlatform.setText(item.getMerchant_name());
        // Status is chosen by priority: a relay wins over live_status 1, which wins over a nonzero
        // start time, with a plain start button as the fallback. Every branch sets tvStatus
        // visibility and all three tvStartLive properties, because holders are recycled and would
        // otherwise keep the previous row's look.
        if (item.is_trans()) {
            holder.getBinding().tvStatus.setText(String.format("正在转播“%s”的直播间", item.getBe_trans_live_name()));
            holder.getBinding().tvStatus.setVisibility(View.VISIBLE);
            holder.getBinding().tvStartLive.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_start_live_zb, 0, 0);
            holder.getBinding().tvStartLive.setTextColor(ContextCompat.getColor(context, R.color.primary));
            holder.getBinding().tvStartLive.setText("转播中");
        } else if (item.getLive_status() == 1) {
            holder.getBinding().tvStatus.setVisibility(View.GONE);
            holder.getBinding().tvStartLive.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_start_live_ing, 0, 0);
            holder.getBinding().tvStartLive.setTextColor(ContextCompat.getColor(context, R.color.primary));
            holder.getBinding().tvStartLive.setText("直播中");
        } else if (item.getStart_time() != 0) {
            // start_time is in seconds and is scaled to milliseconds, with 1000L keeping the
            // product in long arithmetic; for example 90 becomes 90000 ms.
            long startTimeInMills = item.getStart_time() * 1000L;
            String statusTxt;

            // Today and tomorrow get a prefixed HH:mm time, while any other day, past or future,
            // falls through to an MM/dd HH:mm date.
            if (TimeUtils.isToday(startTimeInMills)) {
                statusTxt = "今天" + TimeUtils.millis2String(startTimeInMills, TimeUtils.getSafeDateFormat("HH:mm")) + "开播";
            } else if (dateHelper.isTomorrow(startTimeInMills)) {
                statusTxt = "明天" + TimeUtils.millis2String(startTimeInMills, TimeUtils.getSafeDateFormat("HH:mm")) + "开播";
            } else {
                statusTxt = TimeUtils.millis2String(startTimeInMills, TimeUtils.getSafeDateFormat("MM/dd HH:mm")) + "开播";
            }
            holder.getBinding().tvStatus.setText(statusTxt);
            holder.getBinding().tvStatus.setVisibility(View.VISIBLE);

            holder.getBinding().tvStartLive.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_start_live, 0, 0);
            holder.getBinding().tvStartLive.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            holder.getBinding().tvStartLive.setText("开播");
        } else {
            holder.getBinding().tvStatus.setVisibility(View.GONE);
            holder.getBinding().tvStartLive.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_start_live, 0, 0);
            holder.getBinding().tvStartLive.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            holder.getBinding().tvStartLive.setText("开播");
        }

        // Forecast text and color are reset on every bind, and the statistics entry is shown only
        // when a statistic URL is present.
        holder.getBinding().tvForecast.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        holder.getBinding().tvForecast.setText("预告");
        if (TextUtils.isEmpty(item.getStatistic_url())) {
            holder.getBinding().tvStatistics.setVisibility(View.GONE);
        } else {
            holder.getBinding().tvStatistics.setVisibility(View.VISIBLE);
        }

        // Built on every bind so that it captures the item for this position; it maps the clicked
        // view back to an action and defaults to ACTION_ITEM_CLICK for any other view.
        final View.OnClickListener clickListener = v -> {
            int action;
            if (v == holder.getBinding().viewTopInfo) {
                action = ACTION_ITEM_CLICK;
            } else if (v == holder.getBinding().tvStartLive) {
                action = ACTION_START_LIVE;
            } else if (v == holder.getBinding().tvForecast) {
                action = ACTION_FORECAST;
            } else if (v == holder.getBinding().tvShare){
                action = ACTION_SHARE;
            }else if (v == holder.getBinding().tvStatistics){
                action = ACTION_LIVE_STATISTICS;
            }
             else {
                action = ACTION_ITEM_CLICK;
            }
            listener.onItemAction(v, action, item);
        };
        // The same listener goes on all five views, and the top info area serves as the whole-item
        // click.
        holder.getBinding().viewTopInfo.setOnClickListener(clickListener);
        holder.getBinding().tvStartLive.setOnClickListener(clickListener);
        holder.getBinding().tvForecast.setOnClickListener(clickListener);
        holder.getBinding().tvShare.setOnClickListener(clickListener);
        holder.getBinding().tvStatistics.setOnClickListener(clickListener);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(AdapterLiveRoomBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Holds the generated view binding so that bind code reaches child views without lookups.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final AdapterLiveRoomBinding binding;

        public ViewHolder(AdapterLiveRoomBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final AdapterLiveRoomBinding getBinding() {
            return binding;
        }
    }

    /**
     * The one shared instance; the constructor is private, so this field is the only way to reach
     * it.
     */
    public static final DateHelper dateHelper = new DateHelper();

    public static final class DateHelper {

        private DateHelper() {

        }

        /**
         * Moves a Calendar for now forward one day and records its year and day of year, then
         * reuses the same Calendar for time and compares both fields. Comparing the year as well
         * handles year ends: on the last day of a year, tomorrow is day 1 of the next year, so a
         * time on day 1 of the current year does not match.
         */
        public boolean isTomorrow(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            int tmnYear = calendar.get(Calendar.YEAR);
            int tmnDay = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            return tmnYear == year && tmnDay == day;
        }
    }
}
