/*
 * Gets one latitude/longitude fix for a fragment, asking for location permission first when
 * needed. requestLocation either goes straight to getLocation or parks the callback and requests
 * permissions. The fragment must forward onRequestPermissionsResult, which takes the parked
 * callback once and retries. getLocation prefers the newest last known fix from the enabled
 * providers; without one it asks the network or GPS provider for a single update on the main
 * thread. Failures end with a toast instead of a callback.
 */
package com.rensatro.tklive.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 申请定位权限并获取一次位置（优先用最近的已知位置，没有时请求一次定位）
 */
public class LocationHelper {
    private static final int REQUEST_CODE = 0x10C;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface LocationCallback {
        void onLocation(double latitude, double longitude);
    }

    private final Fragment fragment;
    /**
     * Holds the callback while the permission dialog is open. A second request before the result
     * arrives replaces it.
     */
    private LocationCallback pendingCallback;

    public LocationHelper(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestLocation(@NonNull LocationCallback callback) {
        if (hasPermission()) {
            getLocation(callback);
        } else {
            pendingCallback = callback;
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * 由 Fragment 的 onRequestPermissionsResult 转发
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The callback is cleared before use so it runs at most once. The live permission state is
        // checked rather than grantResults.
        if (requestCode != REQUEST_CODE) return;
        LocationCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null && hasPermission()) {
            getLocation(callback);
        } else {
            ToastUtils.showShort("未获得定位权限");
        }
    }

    /**
     * 是否需要向用户解释申请权限的原因
     */
    public boolean shouldShowRationale(@NonNull String permission) {
        // Returns false when the fragment is not attached to an activity.
        return fragment.getActivity() != null
                && ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission);
    }

    private boolean hasPermission() {
        Context context = fragment.requireContext();
        // Either permission is enough, so coarse alone returns true.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void getLocation(final LocationCallback callback) {
        LocationManager manager = (LocationManager) fragment.requireContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            ToastUtils.showShort("定位失败");
            return;
        }
        // 最近的已知位置
        Location best = null;
        // Only enabled providers are scanned and the fix with the largest timestamp wins, so a
        // network fix from two minutes ago beats a GPS fix from ten minutes ago.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            callback.onLocation(best.getLatitude(), best.getLongitude());
            return;
        }
        // Network is tried before GPS. With neither enabled, the user is asked to turn location
        // on.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            ToastUtils.showShort("请打开定位服务");
            return;
        }
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // The fix may arrive after the fragment is gone, so the callback is skipped unless
                // the fragment is still added.
                if (fragment.isAdded()) {
                    callback.onLocation(location.getLatitude(), location.getLongitude());
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        }, Looper.getMainLooper());
    }
}
