/*
 * Shows a bottom popup where the user picks a beauty level and fine-tunes it. The level row and
 * the tune panel sit side by side and slide horizontally. Selecting a new level persists it and
 * reports onLevelChanged, while tapping the already selected non-zero level binds its tunes and
 * slides the tune panel in. In the panel a seek bar edits one tune, saving the level and reporting
 * onTuneChanged on each user move, and the first entry resets the level to its preset. A hint
 * bubble points at a newly chosen level until a Handler hides it after four seconds.
 */
package com.rensatro.tklive.beauty.effect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rensatro.tklive.beauty.BeautyTune;
import com.rensatro.tklive.common.BasePopupWindow;
import com.rensatro.tklive.common.CenterLayoutManager;
import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public class BeautyPopup extends BasePopupWindow {
    private BubbleTextView tip;
    private RecyclerView levelList;
    private TuneAdapter tuneAdapter;
    private SeekBar seekBar;
    private TextView valueText;
    private View tunePanel, seekBarContainer;
    private RecyclerView tuneList;
    private BeautyChangeListener listener;
    private BeautyManager manager;
    private BeautyLevel currentLevel;
    private BeautyTune currentTune;
    private int screenWidth;
    private Context context;
    /**
     * Puts the panels back to their starting positions: the tune panel one screen width to the
     * right and the level row in place.
     */
    private final Runnable resetTranslation = new Runnable() {
        @Override
        public void run() {
            tunePanel.setTranslationX(screenWidth);
            levelList.setTranslationX(0);
        }
    };
    private final View.OnClickListener clickListener = v -> handleClick(v);
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores progress set in code by tuneListener when a tune is picked, so that setup
            // neither saves nor notifies.
            if (!fromUser)
                return;
            // The bar starts at 0, so its progress is offset by the tune's minimum; with a minimum
            // of -6 and progress 4 the stored value is -2.
            int value = progress + currentTune.getMin();
            valueText.setText(String.valueOf(value));
            currentTune.setValue(value);
            // Rebinds only the changed tune so its icon tint shows whether it still matches the
            // default.
            tuneAdapter.notifyItemChanged(currentLevel.getTunes().indexOf(currentTune));
            // Saves on every step of a drag, not only on release.
            manager.saveLevel(currentLevel);
            if (listener != null)
                listener.onTuneChanged(currentTune);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private final LevelListener levelListener = new LevelListener() {
        @Override
        public void onLevelSelected(View view, BeautyLevel level) {
            currentLevel = level;
            // Persists the choice so the next BeautyManager starts with this level selected.
            manager.setCurrentLevel(currentLevel.getLevel());
            if (listener != null)
                listener.onLevelChanged(level);
            // Level 0 gets no hint bubble.
            if (level.getLevel() != 0) {
                showTip(view);
            }
        }

        @Override
        public void onLevelReselected(View view, BeautyLevel level) {
            // Reselecting is the only path to the tune panel, and it sets currentLevel before the
            // seek bar can be used, since the panel stays off screen until slideToTunes runs.
            currentLevel = level;
            hideTip();
            tuneAdapter.setLevel(level);
            slideToTunes();
        }
    };
    private final LevelListener tuneListener = new LevelListener() {
        @Override
        public void onLevelSelected(View view, BeautyLevel level) {
            // The tune is found from the tapped view's adapter position, which matches its index
            // in level.getTunes() because TuneAdapter lists that same list.
            BeautyTune tune = level.getTunes().get(tuneList.getChildAdapterPosition(view));
            if (tune.getKey().equals("beautyDefault")) {
                seekBarContainer.setVisibility(View.GONE);
                // Resets only when something differs, so tapping it on an untouched level neither
                // saves nor notifies.
                if (!level.isDefault()) {
                    level.resetToDefault();
                    tuneAdapter.notifyDataSetChanged();
                    manager.saveLevel(level);
                    if (listener != null)
                        listener.onLevelChanged(level);
                }

            } else {
                currentTune = tune;
                // The bar's range is max minus min; a tune spanning -6 to 9 gets a max of 15, and
                // a value of -2 shows as progress 4.
                seekBar.setMax(tune.getMax() - tune.getMin());
                seekBar.setProgress(tune.getValue() - tune.getMin());
                valueText.setText(String.valueOf(tune.getValue()));
                seekBarContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLevelReselected(View view, BeautyLevel level) {

        }
    };
    /**
     * Message 0 is the only one sent, and any message hides the tip.
     */
    private final Handler handler = new Handler(msg -> handleMessage(msg));

    public BeautyPopup(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_beauty, null);
        setContentView(view);
        // The manager is created here, so the levels and the current selection are loaded from
        // preferences each time a popup is constructed.
        manager = new BeautyManager(context);
        initViews(view);
    }

    private void hideTip() {
        // Acts only on a visible tip, and hiding it by timeout, reselect, new selection or dismiss
        // clears show_beauty_tip, after which showTip returns early.
        if (tip.getVisibility() != View.VISIBLE)
            return;
        tip.setVisibility(View.INVISIBLE);
        // Drops the pending auto-hide so it cannot later hide a tip that was shown again.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        PrefsHelper.putPref("show_beauty_tip", false);
    }

    private void slideToLevels() {

        // Reverse of slideToTunes: the tune panel moves one screen width right while the level row
        // returns to 0, over 400 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tunePanel, View.TRANSLATION_X, screenWidth);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(levelList, View.TRANSLATION_X, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(400);
        set.start();

        // Hidden so the next visit to the tune panel does not open with the previous tune's bar.
        seekBarContainer.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        levelList = view.findViewById(R.id.rvLevel);
        tunePanel = view.findViewById(R.id.viewTune);
        tuneList = view.findViewById(R.id.rvTunes);
        seekBar = view.findViewById(R.id.seekbar);
        valueText = view.findViewById(R.id.tvValue);
        tip = view.findViewById(R.id.btv);

        // The bar's parent is treated as its container and shown or hidden as a whole.
        seekBarContainer = (View) seekBar.getParent();
        seekBar.setOnSeekBarChangeListener(seekListener);

        view.findViewById(R.id.viewBack).setOnClickListener(clickListener);
        view.findViewById(R.id.viewSpace).setOnClickListener(clickListener);

        levelList.setLayoutManager(new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        levelList.setAdapter(new LevelAdapter(manager.getLevels(), levelListener));
        ((SimpleItemAnimator) levelList.getItemAnimator()).setSupportsChangeAnimations(false);
        levelList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Six dp on each side gives twelve dp between neighbouring levels.
                outRect.left = outRect.right = SizeUtils.dp2px(6);
            }
        });

        tuneList.setLayoutManager(new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tuneList.setAdapter(tuneAdapter = new TuneAdapter(tuneListener));
        ((SimpleItemAnimator) tuneList.getItemAnimator()).setSupportsChangeAnimations(false);
        tuneList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The first item gets 12dp on both sides and each later item 12dp on its right, so
                // every gap, including both ends, is 12dp.
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.left = outRect.right = SizeUtils.dp2px(12);
                else
                    outRect.right = SizeUtils.dp2px(12);
            }
        });
    }

    private void handleClick(View v) {
        if (v.getId() == R.id.viewBack) {
            slideToLevels();
        } else if (v.getId() == R.id.viewSpace) {
            dismiss();
        }
    }

    private boolean handleMessage(Message msg) {
        hideTip();
        return true;
    }

    /**
     * Calls hideTip first; if a tip is still visible, that clears show_beauty_tip, so this call
     * then returns without showing a new one.
     */
    private void showTip(View tag) {
        hideTip();

        Boolean show = PrefsHelper.getPref("show_beauty_tip", true);
        if (!show)
            return;

        tip.setVisibility(View.VISIBLE);
        int adjust = SizeUtils.dp2px(4);
        int bubbleWidth = tip.getMeasuredWidth();
        // The arrow height is included so the slide-up offset covers the whole bubble.
        int bubbleHeight = (int) (tip.getMeasuredHeight() + tip.getArrowHeight());

        int[] loc = new int[2];
        tag.getLocationOnScreen(loc);
        int left = loc[0];
        int w = tag.getWidth();

        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) tip.getLayoutParams());
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = adjust;
        lp.rightMargin = 0;

        int halfBubbleWidth = bubbleWidth / 2;
        // Pin the bubble to the right edge when centering it on the item would run off screen
        if (screenWidth - left - w / 2 < halfBubbleWidth + adjust) {
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = adjust;
            lp.leftMargin = 0;
        } else {
            // Centers the bubble over the item when there is room on the left. With a 300 px
            // bubble, 12 px adjust and an item centered at 460, leftMargin becomes 310. An item
            // centered at 100 is not past 162, so the margin stays at adjust.
            int tagCenterX = left + (w / 2);
            if (tagCenterX > halfBubbleWidth + adjust) {
                lp.leftMargin = tagCenterX - halfBubbleWidth;
            }
        }

        tip.setArrowTo(tag);
        tip.setLayoutParams(lp);

        tip.setAlpha(0);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tip, View.ALPHA, 0, 1);
        // Starts 70% of the bubble height lower and rises into place while fading in over 150 ms.
        ObjectAnimator translate = ObjectAnimator.ofFloat(tip, View.TRANSLATION_Y, bubbleHeight * 0.7f, 0);
        set.setDuration(150);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(translate, alpha);
        set.start();

        // Schedules the auto-hide through handleMessage four seconds later.
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    private void slideToTunes() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tunePanel, View.TRANSLATION_X, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(levelList, View.TRANSLATION_X, -screenWidth);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(400);
        set.start();
    }

    public BeautyManager getManager() {
        return manager;
    }

    public void show() {
        // Screen width is read on each show so the off-screen offset follows the current width,
        // and the tune panel starts pushed fully to the right.
        screenWidth = ScreenUtils.getScreenWidth();
        tunePanel.setTranslationX(screenWidth);
        showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // If the tune panel was showing, resetTranslation puts the panels back 150 ms later so the
        // next show starts on the level row.
        if (tunePanel.getTranslationX() == 0) {
            handler.postDelayed(resetTranslation, 150);
        }
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            seekBarContainer.setVisibility(View.GONE);
        }
        hideTip();
    }

    public void setOnBeautyChangedListener(BeautyChangeListener listener) {
        this.listener = listener;
    }

    private interface LevelListener {
        void onLevelSelected(View view, BeautyLevel level);

        void onLevelReselected(View view, BeautyLevel level);
    }

    private static class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        private List<BeautyLevel> levels;
        private BeautyLevel selectedLevel;
        private LevelListener listener;

        LevelAdapter(List<BeautyLevel> levels, LevelListener listener) {
            this.levels = levels;
            this.listener = listener;
        }

        private void handleClick(BeautyLevel data, View v) {
            // selectedLevel is recorded by onBindViewHolder as the selected item binds; a tap on
            // it counts as a reselect, which is ignored for level 0.
            if (selectedLevel.getLevel() == data.getLevel()) {
                if (selectedLevel.getLevel() == 0)
                    return;
                listener.onLevelReselected(v, data);
            } else {

                // Both the old and the new item are rebound so the icon and number views swap
                // between them.
                selectedLevel.setSelected(false);
                notifyItemChanged(levels.indexOf(selectedLevel));

                data.setSelected(true);
                notifyItemChanged(levels.indexOf(data));
                listener.onLevelSelected(v, data);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            BeautyLevel data = levels.get(position);
            // Three looks: level 0 always shows a 25dp icon, the selected level a 35dp icon, and
            // any other level its number as text.
            if (data.getLevel() == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.GONE);
                holder.icon.setImageResource(R.mipmap.icon_none);
                ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
                lp.width = SizeUtils.dp2px(25);
                holder.icon.setLayoutParams(lp);
            } else if (data.isSelected()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.shape_tune_img);
                ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
                lp.width = SizeUtils.dp2px(35);

                holder.icon.setLayoutParams(lp);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(String.valueOf(data.getLevel()));
            }
            holder.itemView.setSelected(data.isSelected());
            if (data.isSelected())
                selectedLevel = data;
            holder.itemView.setOnClickListener(v -> handleClick(data, v));
        }

        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_beauty_level, parent, false));
        }

        @Override
        public int getItemCount() {
            return levels.size();
        }

        static class LevelViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            LevelViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivIcon);
                label = itemView.findViewById(R.id.tvLevel);
            }
        }
    }

    private static class TuneAdapter extends RecyclerView.Adapter<TuneAdapter.TuneViewHolder> {

        private List<BeautyTune> tunes = new ArrayList<>();
        private BeautyLevel level;
        private LevelListener listener;
        private int selectedIndex;

        TuneAdapter(LevelListener listener) {
            this.listener = listener;
        }

        private void select(int pos, View v) {
            // Repeat taps on the highlighted tune are ignored, and the listener runs before
            // selectedIndex moves.
            if (selectedIndex == pos)
                return;
            listener.onLevelSelected(v, level);
            notifyItemChanged(selectedIndex);
            selectedIndex = pos;
            notifyItemChanged(pos);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(TuneViewHolder holder, int position) {
            BeautyTune tune = tunes.get(position);
            holder.icon.setImageResource(tune.getIcon());
            holder.label.setText(tune.getTitle());
            holder.itemView.setSelected(selectedIndex == position);
            // White tint when the tune matches its default, the primary color when it differs; the
            // beautyDefault entry is compared the same way.
            if (tune.getValue() == tune.getDefaultValue())
                holder.icon.setImageTintList(ColorStateList.valueOf(0xFFFFFFFF));
            else
                holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.primary)));
            // Captures the bind position, which select compares with selectedIndex.
            holder.itemView.setOnClickListener(v -> select(position, v));
        }

        @NonNull
        @Override
        public TuneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TuneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_beauty_level, parent, false));
        }

        public void setLevel(BeautyLevel level) {
            this.level = level;
            tunes = level.getTunes();

            // An untouched level opens with the reset entry highlighted; otherwise -1 highlights
            // nothing.
            selectedIndex = level.isDefault() ? 0 : -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return tunes.size();
        }

        static class TuneViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            TuneViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivIcon);
                label = itemView.findViewById(R.id.tvName);
                // Both views are forced visible because the item layout is shared with
                // LevelAdapter, which hides one or the other.
                icon.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives per-tune edits from the seek bar and whole-level changes from selection or reset,
     * so a caller can apply the new values.
     */
    public interface BeautyChangeListener {
        void onTuneChanged(BeautyTune tune);

        void onLevelChanged(BeautyLevel level);
    }
}
