/*
 * Shows a tab strip over a ViewPager with two ranking tabs, and each page is an
 * InvitationRankFragment created from its tab's numeric value. The inflated view is cached and
 * handed back when the view is recreated. Selecting a page posts a call to the parent
 * InvitationRankDialog's resetSheetState, so this fragment must be hosted as a child of that
 * dialog.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.dialog.InvitationRankDialog;
import com.rensatro.tklive.model.Label;
import com.flyco.tablayout.SlidingTabLayout;
import com.sdyjjj.yjys.R;

import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InvitationRankTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InvitationRankTypeFragment extends Fragment {

    public static InvitationRankTypeFragment newInstance() {
        return new InvitationRankTypeFragment();
    }

    /**
     * Kept across onCreateView calls so that the same inflated hierarchy is reused instead of
     * being inflated again.
     */
    private View rootView;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invitation_rank_type, container, false);
        } else {
            // A view can have only one parent, so a reused root is detached from its old one
            // first; removeAllViews also clears any siblings in that parent.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SlidingTabLayout tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Tab order follows this list: position 0 passes value 4 to its page and position 1 passes
        // value 1.
        List<Label> tabTitles = Arrays.asList(new Label("总榜单", 4), new Label("房间榜单", 1));

        TypePagerAdapter typePagerAdapter = new TypePagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(typePagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * The reset is posted rather than called directly, so it runs on a later pass of the view's
     * message queue, after the page change has been handled.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            viewPager.post(() -> resetSheet());
        }

        // The cast fails with ClassCastException if the parent fragment is not an
        // InvitationRankDialog, and the call fails with NullPointerException if there is no
        // parent.
        private void resetSheet() {
            ((InvitationRankDialog) getParentFragment()).resetSheetState();
        }
    };

    private static class TypePagerAdapter extends FragmentStatePagerAdapter {

        private final List<Label> labels;

        TypePagerAdapter(@NonNull FragmentManager fm, List<Label> labels) {
            // Only the visible page is resumed and the other pages stay at most started; the state
            // adapter destroys off-screen fragments and saves their state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call, so position 1 yields
            // InvitationRankFragment.newInstance(1).
            return InvitationRankFragment.newInstance(labels.get(position).getValue());
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).getLabel();
        }
    }
}
