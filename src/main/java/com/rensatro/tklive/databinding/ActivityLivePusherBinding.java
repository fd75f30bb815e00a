/*
 * Binds the live pusher layout, whose root is a ConstraintLayout, and keeps only the root, the
 * LinearLayout under R.id.llFluxMask and the TXCloudVideoView as fields. bind still requires three
 * Guidelines and the TextView under R.id.tvFluxChargeTips to exist. It checks all six child IDs in
 * order and throws a NullPointerException naming the first one missing. Both inflate overloads end
 * in that check.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class ActivityLivePusherBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout fluxMaskLayout;

    @NonNull
    public final TXCloudVideoView videoView;

    /**
     * The root arrives twice, as rootView and as rootLayout, because bind passes the same
     * ConstraintLayout for both. The guidelines and the tips TextView are accepted here but not
     * stored.
     */
    private ActivityLivePusherBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout rootLayout, @NonNull Guideline guidelineH1,
            @NonNull Guideline guidelineH2, @NonNull Guideline guidelineV,
            @NonNull LinearLayout fluxMaskLayout, @NonNull TextView tvFluxChargeTips,
            @NonNull TXCloudVideoView videoView) {
        this.rootView = rootView;
        this.fluxMaskLayout = fluxMaskLayout;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLivePusherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLivePusherBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; attaching is done once, below, when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_live_pusher, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLivePusherBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Unlike the other bindings, the root is cast before any lookup, so a root that is not
            // a ConstraintLayout throws a ClassCastException even if every child exists.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.guidelineH1;
            Guideline guidelineH1 = rootView.findViewById(id);
            if (guidelineH1 == null) {
                break missingId;
            }

            id = R.id.guidelineH2;
            Guideline guidelineH2 = rootView.findViewById(id);
            if (guidelineH2 == null) {
                break missingId;
            }

            id = R.id.guidelineV;
            Guideline guidelineV = rootView.findViewById(id);
            if (guidelineV == null) {
                break missingId;
            }

            id = R.id.llFluxMask;
            LinearLayout fluxMaskLayout = rootView.findViewById(id);
            if (fluxMaskLayout == null) {
                break missingId;
            }

            id = R.id.tvFluxChargeTips;
            TextView tvFluxChargeTips = rootView.findViewById(id);
            if (tvFluxChargeTips == null) {
                break missingId;
            }

            id = R.id.txVideoView;
            TXCloudVideoView videoView = rootView.findViewById(id);
            if (videoView == null) {
                break missingId;
            }

            // rootLayout fills both root parameters, since they refer to the same view.
            return new ActivityLivePusherBinding(rootLayout, rootLayout, guidelineH1, guidelineH2,
                    guidelineV, fluxMaskLayout, tvFluxChargeTips, videoView);
        }
        // id holds the ID of the lookup that failed, so the message names, for example,
        // R.id.guidelineH2 when only the first guideline is present.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
