/*
 * Lets the user pick one of three live-room streamer styles, numbered 0, 1 and 2, each shown by a
 * clickable LinearLayout. The selection is marked by the selected state of each layout's first
 * child, and selectedView tracks which layout currently holds it. The starting style comes from
 * the "style" argument and is applied silently. Taps go through clickListener to selectStyle,
 * which notifies StyleChangedListener when one has been set.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdyjjj.yjys.R;

/**
 * 直播间主播样式设置
 */
public class StreamerFragment extends Fragment {
    private View rootView;
    private LinearLayout noneLayout;//无主播样式
    private LinearLayout allStreamerLayout;//全部主播样式
    private LinearLayout moveStreamerLayout;//移动主播样式
    /**
     * The layout whose first child is currently selected. It is null when no style has been
     * applied yet.
     */
    private View selectedView;

    private StyleChangedListener styleChangedListener;

    /**
     * Compares by identity to map the clicked layout to its style number.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == noneLayout) {
                selectStyle(v, 0, true);
            } else if (v == allStreamerLayout) {
                selectStyle(v, 1, true);
            } else if (v == moveStreamerLayout) {
                selectStyle(v, 2, true);
            }
        }
    };

    public static StreamerFragment newInstance(int style) {
        StreamerFragment fragment = new StreamerFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the previous layout's first child is cleared, which works because selectStyle is the
     * only place that selects one. The callback flag separates user taps (true) from the initial
     * selection (false). Tapping the already selected layout still notifies the listener again.
     */
    private void selectStyle(View newView, int style, boolean callback) {
        if (selectedView != null && selectedView != newView) {
            ((ViewGroup)selectedView).getChildAt(0).setSelected(false);
        }
        ((ViewGroup)newView).getChildAt(0).setSelected(true);
        selectedView = newView;

        if (styleChangedListener != null && callback) {
            styleChangedListener.onStyleChanged(style);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with attachToRoot false and cached, so a later onCreateView returns the
            // same instance after detaching it from its old parent.
            rootView = inflater.inflate(R.layout.fragment_streamer, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null selectedView means the views were already wired up. A style argument outside
        // 0 to 2 leaves it null, so the setup runs again on the next view creation.
        if (selectedView != null) {
            return;
        }

        noneLayout = view.findViewById(R.id.llNone);
        allStreamerLayout = view.findViewById(R.id.llAllStreamer);
        moveStreamerLayout = view.findViewById(R.id.llMoveStreamer);

        noneLayout.setOnClickListener(clickListener);
        allStreamerLayout.setOnClickListener(clickListener);
        moveStreamerLayout.setOnClickListener(clickListener);

        // Style values other than 0, 1 or 2 leave every layout unselected.
        int style = getArguments().getInt("style");
        if (style == 0) {
            selectStyle(noneLayout, 0, false);
        } else if (style == 1) {
            selectStyle(allStreamerLayout, 1, false);
        } else if (style == 2) {
            selectStyle(moveStreamerLayout, 2, false);
        }
    }

    /**
     * Can be called at any time, and passing null stops notifications. Selections applied while no
     * listener is set are not reported later.
     */
    public void setStreamerStyleChangedListener(StyleChangedListener listener) {
        styleChangedListener = listener;
    }

    public interface StyleChangedListener {
        void onStyleChanged(int style);
    }
}
