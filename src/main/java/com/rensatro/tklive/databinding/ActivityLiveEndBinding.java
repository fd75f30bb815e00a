/*
 * Binds the live end layout, rooted at a RelativeLayout, to thirteen fields: mostly TextViews, a
 * CircleImageView avatar and a nested binding for an included divider. Both inflate overloads pass
 * the inflated root to bind, which searches the views in order and throws a NullPointerException
 * naming the first missing ID. The divider is the one view not held directly: bind finds its root
 * under R.id.line and hands it to DividerHorizontal0dpBinding.bind, so callers reach that included
 * layout through its own binding.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityLiveEndBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView btnBack;

    @NonNull
    public final TextView btnCheckInfo;

    @NonNull
    public final TextView btnHide;

    /**
     * Looked up under R.id.ivAvatar; the field and ID names differ.
     */
    @NonNull
    public final CircleImageView avatarImage;

    /**
     * This field holds the binding object built from the view with ID line, not the view itself.
     */
    @NonNull
    public final DividerHorizontal0dpBinding lineDivider;

    @NonNull
    public final TextView tv1;

    @NonNull
    public final TextView tvAddAttention;

    @NonNull
    public final TextView tvGiftValue;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final TextView tvLiveDuration;

    @NonNull
    public final TextView tvNumber;

    @NonNull
    public final TextView tvOrderValue;

    @NonNull
    public final TextView tvStateHide;

    /**
     * The parameter order must match the argument order in bind. Ten of these parameters are
     * TextViews, so a swap would still compile and wire the wrong view.
     */
    private ActivityLiveEndBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnBack,
            @NonNull TextView btnCheckInfo, @NonNull TextView btnHide,
            @NonNull CircleImageView avatarImage, @NonNull DividerHorizontal0dpBinding lineDivider,
            @NonNull TextView tv1, @NonNull TextView tvAddAttention,
            @NonNull TextView tvGiftValue, @NonNull TextView tvInfo,
            @NonNull TextView tvLiveDuration, @NonNull TextView tvNumber,
            @NonNull TextView tvOrderValue, @NonNull TextView tvStateHide) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnCheckInfo = btnCheckInfo;
        this.btnHide = btnHide;
        this.avatarImage = avatarImage;
        this.lineDivider = lineDivider;
        this.tv1 = tv1;
        this.tvAddAttention = tvAddAttention;
        this.tvGiftValue = tvGiftValue;
        this.tvInfo = tvInfo;
        this.tvLiveDuration = tvLiveDuration;
        this.tvNumber = tvNumber;
        this.tvOrderValue = tvOrderValue;
        this.tvStateHide = tvStateHide;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so its layout parameters apply; attaching happens once, below,
        // when requested.
        View root = inflater.inflate(R.layout.activity_live_end, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLiveEndBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so a break carries the first missing view's ID to the
        // message below.
        missingId: {
            id = R.id.btnBack;
            TextView btnBack = rootView.findViewById(id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnCheckInfo;
            TextView btnCheckInfo = rootView.findViewById(id);
            if (btnCheckInfo == null) {
                break missingId;
            }

            id = R.id.btnHide;
            TextView btnHide = rootView.findViewById(id);
            if (btnHide == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            CircleImageView avatarImage = rootView.findViewById(id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.line;
            // The included layout's root is fetched as a plain View because
            // DividerHorizontal0dpBinding.bind takes a View. This null check runs first, so an
            // absent line view is reported under this ID.
            View lineDivider = rootView.findViewById(id);
            if (lineDivider == null) {
                break missingId;
            }
            // The divider is bound inside the labeled block, between two lookups, so any exception
            // from that bind propagates directly instead of producing the missing-view message
            // below. The later lookups run only if it returns.
            DividerHorizontal0dpBinding binding_lineDivider = DividerHorizontal0dpBinding.bind(lineDivider);

            id = R.id.tv1;
            TextView tv1 = rootView.findViewById(id);
            if (tv1 == null) {
                break missingId;
            }

            id = R.id.tvAddAttention;
            TextView tvAddAttention = rootView.findViewById(id);
            if (tvAddAttention == null) {
                break missingId;
            }

            id = R.id.tvGiftValue;
            TextView tvGiftValue = rootView.findViewById(id);
            if (tvGiftValue == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = rootView.findViewById(id);
            if (tvInfo == null) {
                break missingId;
            }

            id = R.id.tvLiveDuration;
            TextView tvLiveDuration = rootView.findViewById(id);
            if (tvLiveDuration == null) {
                break missingId;
            }

            id = R.id.tvNumber;
            TextView tvNumber = rootView.findViewById(id);
            if (tvNumber == null) {
                break missingId;
            }

            id = R.id.tvOrderValue;
            TextView tvOrderValue = rootView.findViewById(id);
            if (tvOrderValue == null) {
                break missingId;
            }

            id = R.id.tvStateHide;
            TextView tvStateHide = rootView.findViewById(id);
            if (tvStateHide == null) {
                break missingId;
            }

            // The cast to RelativeLayout runs after every lookup and the divider binding have
            // succeeded.
            return new ActivityLiveEndBinding((RelativeLayout) rootView, btnBack, btnCheckInfo,
                    btnHide, avatarImage, binding_lineDivider, tv1, tvAddAttention, tvGiftValue,
                    tvInfo, tvLiveDuration, tvNumber, tvOrderValue, tvStateHide);
        }
        // Example: if tvInfo is absent, the lookups through tvGiftValue and the divider binding
        // have already succeeded, id equals R.id.tvInfo, and the exception names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
