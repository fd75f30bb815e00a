/*
 * Holds direct references to the views of the commodity material publish layout, so callers do not
 * have to look them up one by one. A caller either inflates the layout through one of the two
 * inflate overloads or passes an already inflated root to bind. Both paths end in bind, which
 * looks up the seven required child views by ID and throws a NullPointerException naming the first
 * one that is absent. Every field is final and set once by the private constructor, and getRoot
 * returns the LinearLayout that was inflated or passed in.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ActivityCommodityMaterialPublishBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final EditText etContent;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvCommodityName;

    @NonNull
    public final TextView tvContentCount;

    @NonNull
    public final LinearLayout viewCommodity;

    private ActivityCommodityMaterialPublishBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull EditText etContent,
            @NonNull RecyclerView recyclerView, @NonNull TextView tvCommodityName,
            @NonNull TextView tvContentCount, @NonNull LinearLayout viewCommodity) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.etContent = etContent;
        this.recyclerView = recyclerView;
        this.tvCommodityName = tvCommodityName;
        this.tvContentCount = tvContentCount;
        this.viewCommodity = viewCommodity;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommodityMaterialPublishBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the inflated root gets no parent-specific layout parameters
        // and is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommodityMaterialPublishBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can still build layout
        // parameters matching the parent's type. The addView below then attaches the root only
        // when asked; attaching in both places would add the same view twice.
        View root = inflater.inflate(R.layout.activity_commodity_material_publish, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCommodityMaterialPublishBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break out of this labeled block
        // leaves id holding the first missing view's ID. The lookups run in a fixed order and stop
        // at the first failure.
        missingId: {
            id = R.id.btnCancel;
            TextView btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            TextView btnConfirm = rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.etContent;
            EditText etContent = rootView.findViewById(id);
            if (etContent == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvCommodityName;
            TextView tvCommodityName = rootView.findViewById(id);
            if (tvCommodityName == null) {
                break missingId;
            }

            id = R.id.tvContentCount;
            TextView tvContentCount = rootView.findViewById(id);
            if (tvContentCount == null) {
                break missingId;
            }

            id = R.id.viewCommodity;
            LinearLayout viewCommodity = rootView.findViewById(id);
            if (viewCommodity == null) {
                break missingId;
            }

            // The cast to LinearLayout happens only after every lookup has succeeded, so a root of
            // another type fails here with a ClassCastException rather than with the missing-view
            // message.
            return new ActivityCommodityMaterialPublishBinding((LinearLayout) rootView, btnCancel,
                    btnConfirm, etContent, recyclerView, tvCommodityName, tvContentCount,
                    viewCommodity);
        }
        // Example: if btnCancel is found but btnConfirm is absent, id still equals
        // R.id.btnConfirm, and the message ends with that resource's full name, which ends in
        // id/btnConfirm.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
