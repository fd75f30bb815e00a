/*
 * Shows a community screen with the current merchant in the title, a tab pager of material labels
 * and, when posting is allowed, an avatar button and a publish button. On view creation the
 * current merchant is restored from preferences and the merchant list is requested. Labels are
 * requested only from that request's success callback, and only then are the tabs built. Picking
 * another merchant in the popup updates the title, saves the merchant to preferences and posts an
 * event bus message; the pager adapter keeps the wid and unid it was built with. Each label's
 * value chooses which fragment type fills its page.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.UserMaterialHomeActivity;
import com.rensatro.tklive.common.GlideNineGridImageLoader;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.FragmentCommunityBinding;
import com.rensatro.tklive.dialog.PublishMaterialMenuDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.util.PrefsHelper;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.Merchant;
import com.rensatro.tklive.model.UserMaterial;
import com.rensatro.tklive.view.MerchantListPopup;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzy.ninegrid.NineGridView;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CommunityFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; every listener and network callback below reaches the views
     * through it.
     */
    private FragmentCommunityBinding binding;

    /**
     * Assigned in onViewCreated before any click listener can fire, and read by the click handler,
     * setupTabs and the popup.
     */
    private Merchant currMerchant;
    /**
     * Stays null until the merchant list arrives; the merchant view, the only way to open the
     * popup, is enabled only inside that callback.
     */
    private List<Merchant> merchants;
    /**
     * Stays null until the labels arrive; setupTabs and the publish dialog both read it.
     */
    private List<UserMaterial.Label> labels;

    /**
     * Built on the first open and reused on later opens.
     */
    private MerchantListPopup merchantPopup;

    private final PageChangeCallback pageChangeCallback = new PageChangeCallback();
    /**
     * One listener for three views; it picks the action by comparing the clicked view's identity
     * with the bound views.
     */
    private final SafeClickListener buttonClickListener = new SafeClickListener() {

        @Override
        protected void onSafeClick(@NotNull View v) {
            if (v == binding.userAvatar) {

                Bundle bundle = new Bundle();
                // Opens the current merchant's material home, passing wid and unid under these
                // keys.
                bundle.putString("wid", currMerchant.getWid());
                bundle.putString("unid", currMerchant.getUnid());
                ActivityUtils.startActivity(bundle, requireActivity(), UserMaterialHomeActivity.class);

            } else if (v == binding.publishButton) {

                // Passes the loaded labels so the publish menu can offer the same categories as
                // the tabs.
                DialogFragment fragment = PublishMaterialMenuDialog.Companion.newInstance(
                        currMerchant.getWid(),
                        currMerchant.getUnid(),
                        labels
                );
                fragment.show(getChildFragmentManager(), fragment.getClass().getName());

            } else if (v == binding.merchantView) {

                displayMerchantPopup();

            }
        }
    };

    private void fetchLabels() {
        Api api = ApiClient.getInstance().createService(Api.class);
        api.getCommodityMaterialInit(null)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<ListModel<UserMaterial.Label>>() {
                    @Override
                    protected void onSuccess(@NotNull ListModel<UserMaterial.Label> result) {
                        // Avatar and publish buttons are only ever made visible here, so they stay
                        // in their layout state when can_post is false.
                        if (result.getCan_post()) {
                            binding.userAvatar.setVisibility(View.VISIBLE);
                            binding.publishButton.setVisibility(View.VISIBLE);
                        }

                        labels = result.getList();
                        setupTabs();
                    }
                });
    }

    private void setupTabs() {
        List<UserMaterial.Label> tabs = labels;

        // Fails fast with a NullPointerException if the response carried no list.
        Objects.requireNonNull(tabs);
        binding.viewPager.setAdapter(
                new LabelPagerAdapter(
                        this,
                        tabs,
                        currMerchant.getWid(),
                        currMerchant.getUnid()
                )
        );

        // Tab titles are read by position from the same list the adapter uses, so tab n and page n
        // always share a label.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            tab.setText(tabs.get(position).getLabel());
        }).attach();

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void fetchMerchants() {
        Api api = ApiClient.getInstance().createService(Api.class);
        api.getCommunityMerchantList(null)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<ListModel<Merchant>>() {
                    @Override
                    protected void onSuccess(@NotNull ListModel<Merchant> result) {
                        // Starting the labels request here makes the tab setup depend on a
                        // successful merchant request.
                        fetchLabels();

                        merchants = result.getList();
                        // With one merchant the selector stays disabled and the arrow stays
                        // hidden, since there is nothing to switch to; with two or more both are
                        // turned on.
                        if (merchants.size() > 1) {
                            binding.merchantView.setEnabled(true);
                            binding.arrowIcon.setVisibility(View.VISIBLE);
                        }

                        // A merchant without unid takes it from the listed merchant with the same wid
                        if (currMerchant.getUnid().isEmpty()) {
                            // Example: current wid "7" with empty unid and a listed merchant with
                            // wid "7" and unid "u1" gives unid "u1"; with no wid match the unid is
                            // set to "".
                            Merchant merchant = null;
                            for (Merchant item : merchants) {
                                if (Objects.equals(item.getWid(), currMerchant.getWid())) {
                                    merchant = item;
                                    break;
                                }
                            }
                            currMerchant.setUnid(merchant != null ? merchant.getUnid() : "");
                        }
                    }
                });
    }

    private void displayMerchantPopup() {
        if (merchantPopup == null) {
            XPopup.Builder builder = new XPopup.Builder(requireContext());
            // Anchors the popup under the title bar and opens it downward.
            builder.atView(binding.titleLayout);
            builder.popupPosition(com.lxj.xpopup.enums.PopupPosition.Bottom);
            builder.setPopupCallback(new SimpleCallback() {
                @Override
                public void onDismiss(BasePopupView popupView) {
                    // Flips the arrow back when the popup closes, matching the flip made on
                    // opening.
                    binding.arrowIcon.switchState();
                }
            });
            merchantPopup = (MerchantListPopup) builder.asCustom(new MerchantListPopup(requireContext()));
        }

        if (merchantPopup != null) {
            // Marks the current merchant among the list each time the popup opens.
            merchantPopup.initSelection(currMerchant, merchants);

            merchantPopup.setOnMerchantSelectedListener((merchant, selected) -> {
                // Only a selection is applied and broadcast; any callback, selected or not, closes
                // the popup.
                if (selected) {
                    applyMerchant(merchant);

                    // The pager is not rebuilt, so the new wid and unid reach other listeners only
                    // through this event.
                    EventSender sender = EventBus.sender(EventCodes.COMMUNITY_MERCHANT_CHANGED);
                    sender.setValues(merchant.getWid(), merchant.getUnid());
                    sender.post();
                }

                if (merchantPopup != null) {
                    merchantPopup.dismiss();
                }
            });

            merchantPopup.show();
        }

        // The arrow is flipped once on opening and once more on dismiss, so a full open and close
        // leaves it in its starting state.
        binding.arrowIcon.switchState();
    }

    private void applyMerchant(@NonNull Merchant merchant) {
        currMerchant = merchant;
        binding.merchantText.setText(merchant.getName());

        // Saved as JSON so that the next onViewCreated restores this merchant ahead of the general
        // merchant preferences.
        PrefsHelper.putPref("community_curr_merchant", GsonUtils.toJson(merchant));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set through a static call on NineGridView, so it applies to every NineGridView, not just
        // this screen's.
        NineGridView.setImageLoader(new GlideNineGridImageLoader());
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentCommunityBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.userAvatar.setOnClickListener(buttonClickListener);
        binding.publishButton.setOnClickListener(buttonClickListener);
        binding.merchantView.setOnClickListener(buttonClickListener);

        String prefMerchant = PrefsHelper.getPref("community_curr_merchant", "");
        // A saved community merchant wins; otherwise a merchant is built from the general merchant
        // id (default "0") and name, with its remaining fields left empty.
        if (!prefMerchant.isEmpty()) {
            currMerchant = GsonUtils.fromJson(prefMerchant, Merchant.class);
        } else {
            String wid = PrefsHelper.getPref("merchant_id", "0");
            String name = PrefsHelper.getPref("merchant_name", "");
            currMerchant = new Merchant(wid, "", name, "", "");
        }

        // The request runs while the title is set from the restored merchant below.
        fetchMerchants();

        binding.merchantText.setText(currMerchant.getName());
        // Starts disabled and is re-enabled only when the merchant list holds more than one entry.
        binding.merchantView.setEnabled(false);
    }

    private static final class LabelPagerAdapter extends FragmentStateAdapter {

        private final List<UserMaterial.Label> labels;
        private final String wid;
        /**
         * Fixed when the adapter is built; every page it creates uses these values.
         */
        private final String unid;

        // Fragment factory per label value
        private final Map<Integer, Function1<UserMaterial.Label, AbsCommodityMaterialsFragment>> fragmentFactories = MapsKt.mapOf(
                TuplesKt.to(1, new TypeAFragmentFactory()),
                TuplesKt.to(2, new TypeBFragmentFactory())
        );

        public LabelPagerAdapter(Fragment fragment, @NonNull List<UserMaterial.Label> tabs, String wid, String unid) {
            super(fragment);
            labels = tabs;
            this.wid = wid;
            this.unid = unid;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            AbsCommodityMaterialsFragment fragment;
            UserMaterial.Label label = labels.get(position);

            // Example: value 2 finds the type B factory; value 3 finds none, leaves the fragment
            // null and throws below.
            Function1<UserMaterial.Label, AbsCommodityMaterialsFragment> factory = fragmentFactories.get(label.getValue());
            fragment = factory == null ? null : factory.invoke(label);

            if (fragment == null) {
                throw new RuntimeException("Not set the tab " + label.getValue());
            }

            return fragment;
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        private final class TypeAFragmentFactory extends Lambda<AbsCommodityMaterialsFragment> implements Function1<UserMaterial.Label, AbsCommodityMaterialsFragment> {
            TypeAFragmentFactory() {
                // Declares a function of one argument, matching Function1.
                super(1);
            }

            @Override
            public final AbsCommodityMaterialsFragment invoke(@NonNull UserMaterial.Label it) {
                // Builds a type A page for the label with the adapter's wid and unid.
                return CommodityMaterialsTypeAFragment.companion.newInstance(
                        it,
                        wid,
                        unid,
                        "0",
                        false,
                        false
                );
            }
        }

        private final class TypeBFragmentFactory extends Lambda<AbsCommodityMaterialsFragment> implements Function1<UserMaterial.Label, AbsCommodityMaterialsFragment> {
            TypeBFragmentFactory() {
                super(1);
            }

            @Override
            public final AbsCommodityMaterialsFragment invoke(@NonNull UserMaterial.Label it) {
                // Same as the type A factory but creates the type B page.
                return CommodityMaterialsTypeBFragment.Companion.newInstance(
                        it,
                        wid,
                        unid,
                        "0",
                        false,
                        false
                );
            }
        }

    }

}
