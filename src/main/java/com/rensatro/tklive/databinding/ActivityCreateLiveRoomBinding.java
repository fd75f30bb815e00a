/*
 * Binds the create live room layout, whose root is a LinearLayout, and exposes sixteen of its
 * child views as final fields: four text inputs, two RatioImageView covers, a split-profit switch
 * with its containers and tip text, and the type and merchant rows. Both inflate overloads end in
 * bind, which checks nineteen views in a fixed order and throws a NullPointerException naming the
 * first absent one. The views under R.id.llIntro, R.id.llTitle and R.id.scrollView must exist for
 * bind to succeed and are handed to the constructor, but no field keeps them, so callers cannot
 * reach them through this object.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.rensatro.tklive.view.RatioImageView;
import com.sdyjjj.yjys.R;

public final class ActivityCreateLiveRoomBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etIntro;

    @NonNull
    public final EditText etSplitProfit;

    @NonNull
    public final EditText etTitle;

    @NonNull
    public final EditText etType;

    /**
     * Looked up under R.id.ivCoverH; the field name does not match the layout ID.
     */
    @NonNull
    public final RatioImageView coverHorizontal;

    /**
     * Looked up under R.id.ivCoverV; the field name does not match the layout ID.
     */
    @NonNull
    public final RatioImageView coverVertical;

    /**
     * Looked up under R.id.llSelectMerchant.
     */
    @NonNull
    public final LinearLayout selectMerchantLayout;

    @NonNull
    public final SwitchCompat switchSplitProfit;

    @NonNull
    public final TextView createLiveText;

    @NonNull
    public final TextView selectedMerchantText;

    @NonNull
    public final TextView splitProfitTipText;

    @NonNull
    public final TextView typeText;

    @NonNull
    public final TextView typeTitleText;

    /**
     * Looked up under R.id.viewEditProfit.
     */
    @NonNull
    public final LinearLayout editProfitLayout;

    /**
     * Looked up under R.id.viewSplitProfit. Unlike the other containers here it is a FrameLayout,
     * so the layout must declare it with that type.
     */
    @NonNull
    public final FrameLayout splitProfitLayout;

    /**
     * Looked up under R.id.viewType.
     */
    @NonNull
    public final LinearLayout typeLayout;

    /**
     * Takes the root and all nineteen looked-up views in bind's lookup order, but assigns only the
     * root and the sixteen exposed views. The parameter list must stay in step with the call in
     * bind: several neighbouring parameters share a type, so a swapped argument would still
     * compile and silently bind the wrong view.
     */
    private ActivityCreateLiveRoomBinding(@NonNull LinearLayout rootView, @NonNull EditText etIntro,
            @NonNull EditText etSplitProfit, @NonNull EditText etTitle, @NonNull EditText etType,
            @NonNull RatioImageView coverHorizontal, @NonNull RatioImageView coverVertical,
            @NonNull LinearLayout introLayout, @NonNull LinearLayout selectMerchantLayout,
            @NonNull LinearLayout titleLayout, @NonNull ScrollView scrollView,
            @NonNull SwitchCompat switchSplitProfit, @NonNull TextView createLiveText,
            @NonNull TextView selectedMerchantText, @NonNull TextView splitProfitTipText,
            @NonNull TextView typeText, @NonNull TextView typeTitleText,
            @NonNull LinearLayout editProfitLayout, @NonNull FrameLayout splitProfitLayout,
            @NonNull LinearLayout typeLayout) {
        this.rootView = rootView;
        this.etIntro = etIntro;
        this.etSplitProfit = etSplitProfit;
        this.etTitle = etTitle;
        this.etType = etType;
        this.coverHorizontal = coverHorizontal;
        this.coverVertical = coverVertical;
        this.selectMerchantLayout = selectMerchantLayout;
        this.switchSplitProfit = switchSplitProfit;
        this.createLiveText = createLiveText;
        this.selectedMerchantText = selectedMerchantText;
        this.splitProfitTipText = splitProfitTipText;
        this.typeText = typeText;
        this.typeTitleText = typeTitleText;
        this.editProfitLayout = editProfitLayout;
        this.splitProfitLayout = splitProfitLayout;
        this.typeLayout = typeLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCreateLiveRoomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreateLiveRoomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters even though attach is false here; the addView
        // below does the only attaching.
        View root = inflater.inflate(R.layout.activity_create_live_room, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCreateLiveRoomBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup writes its ID to id first, so breaking out of this block leaves id on the
        // view that was not found.
        missingId: {
            id = R.id.etIntro;
            EditText etIntro = rootView.findViewById(id);
            if (etIntro == null) {
                break missingId;
            }

            id = R.id.etSplitProfit;
            EditText etSplitProfit = rootView.findViewById(id);
            if (etSplitProfit == null) {
                break missingId;
            }

            id = R.id.etTitle;
            EditText etTitle = rootView.findViewById(id);
            if (etTitle == null) {
                break missingId;
            }

            id = R.id.etType;
            EditText etType = rootView.findViewById(id);
            if (etType == null) {
                break missingId;
            }

            id = R.id.ivCoverH;
            RatioImageView coverHorizontal = rootView.findViewById(id);
            if (coverHorizontal == null) {
                break missingId;
            }

            id = R.id.ivCoverV;
            RatioImageView coverVertical = rootView.findViewById(id);
            if (coverVertical == null) {
                break missingId;
            }

            // This lookup and the R.id.llTitle and R.id.scrollView lookups make those views
            // required for binding, even though no field of this object keeps them.
            id = R.id.llIntro;
            LinearLayout introLayout = rootView.findViewById(id);
            if (introLayout == null) {
                break missingId;
            }

            id = R.id.llSelectMerchant;
            LinearLayout selectMerchantLayout = rootView.findViewById(id);
            if (selectMerchantLayout == null) {
                break missingId;
            }

            id = R.id.llTitle;
            LinearLayout titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.switchSplitProfit;
            SwitchCompat switchSplitProfit = rootView.findViewById(id);
            if (switchSplitProfit == null) {
                break missingId;
            }

            id = R.id.tvCreateLive;
            TextView createLiveText = rootView.findViewById(id);
            if (createLiveText == null) {
                break missingId;
            }

            id = R.id.tvSelectedMerchant;
            TextView selectedMerchantText = rootView.findViewById(id);
            if (selectedMerchantText == null) {
                break missingId;
            }

            id = R.id.tvSplitProfitTip;
            TextView splitProfitTipText = rootView.findViewById(id);
            if (splitProfitTipText == null) {
                break missingId;
            }

            id = R.id.tvType;
            TextView typeText = rootView.findViewById(id);
            if (typeText == null) {
                break missingId;
            }

            id = R.id.tvTypeTitle;
            TextView typeTitleText = rootView.findViewById(id);
            if (typeTitleText == null) {
                break missingId;
            }

            id = R.id.viewEditProfit;
            LinearLayout editProfitLayout = rootView.findViewById(id);
            if (editProfitLayout == null) {
                break missingId;
            }

            id = R.id.viewSplitProfit;
            FrameLayout splitProfitLayout = rootView.findViewById(id);
            if (splitProfitLayout == null) {
                break missingId;
            }

            id = R.id.viewType;
            LinearLayout typeLayout = rootView.findViewById(id);
            if (typeLayout == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order exactly. The cast to
            // LinearLayout comes after all nineteen lookups, so a root of another type throws a
            // ClassCastException only once every child view was found.
            return new ActivityCreateLiveRoomBinding((LinearLayout) rootView, etIntro, etSplitProfit,
                    etTitle, etType, coverHorizontal, coverVertical, introLayout,
                    selectMerchantLayout, titleLayout, scrollView, switchSplitProfit,
                    createLiveText, selectedMerchantText, splitProfitTipText, typeText,
                    typeTitleText, editProfitLayout, splitProfitLayout, typeLayout);
        }
        // Example: with etIntro and etSplitProfit present but etTitle absent, the third lookup
        // breaks out with id equal to R.id.etTitle, and the exception message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
