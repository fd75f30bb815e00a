/*
 * Binds the common web layout, exposing its progress bar, its SmartRefreshLayout and its
 * BridgeWebView as final fields fixed at construction. Both inflate overloads inflate the layout
 * and pass the root to bind. bind looks up the three views in order and throws a
 * NullPointerException naming the first missing ID. getRoot returns that root as a LinearLayout.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sdyjjj.yjys.R;

public final class ActivityCommonWebBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;

    @NonNull
    public final BridgeWebView webView;

    private ActivityCommonWebBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull SmartRefreshLayout smartRefreshLayout,
            @NonNull BridgeWebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.smartRefreshLayout = smartRefreshLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommonWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommonWebBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach off lets the root pick up layout parameters for that
        // parent, and the root is then attached only once, below.
        View root = inflater.inflate(R.layout.activity_common_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCommonWebBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Field names differ from the layout IDs here: progressBar comes from R.id.pb and
            // webView from R.id.viewWeb. Renaming an ID in the layout therefore means changing
            // these lookups, not the fields.
            id = R.id.pb;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.smartRefreshLayout;
            SmartRefreshLayout smartRefreshLayout = rootView.findViewById(id);
            if (smartRefreshLayout == null) {
                break missingId;
            }

            id = R.id.viewWeb;
            BridgeWebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // The cast to LinearLayout runs only after all three lookups have succeeded.
            return new ActivityCommonWebBinding((LinearLayout) rootView, progressBar,
                    smartRefreshLayout, webView);
        }
        // id still holds the last ID tried, so the message names the view whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
