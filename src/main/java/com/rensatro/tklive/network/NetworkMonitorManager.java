/*
 * Process-wide singleton that tracks the connection type as a NetworkState and pushes changes to
 * registered objects. init asks ConnectivityManager for callbacks on internet-capable networks,
 * and every callback posts onNetworkChanged to the main thread. That method recomputes the state
 * from the active network and, only when it differs from the last one, reflectively calls each
 * receiver's collected methods. Receivers are scanned once at register time, and their method
 * lists are kept in a map.
 */
package com.rensatro.tklive.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络状态监听：init 时向 ConnectivityManager 注册回调，网络状态变化时
 * 在主线程调用已注册对象中标注了 @NetworkMonitor 的方法
 */
public final class NetworkMonitorManager {
    private static final NetworkMonitorManager INSTANCE = new NetworkMonitorManager();

    /**
     * Insertion-ordered, so receivers are notified in the order they registered. Keys are matched
     * with the receivers' own equals and hashCode.
     */
    private final Map<Object, List<Method>> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    /**
     * The last state delivered. init seeds it, so the first callback notifies only if the
     * connection really changed.
     */
    private NetworkState state = NetworkState.NONE;

    private NetworkMonitorManager() {
    }

    public static NetworkMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull Application application) {
        // A second init is ignored once a ConnectivityManager is held. If the service lookup
        // returned null, the field stays null and a later init tries again.
        if (connectivityManager != null) return;
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;
        state = currentState();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // onAvailable, onLost and onCapabilitiesChanged can all fire for one change. Each one only
        // schedules a recheck, and the equality test in onNetworkChanged drops the repeats.
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                handler.post(NetworkMonitorManager.this::onNetworkChanged);
            }

            @Override
            public void onLost(@NonNull Network network) {
                handler.post(NetworkMonitorManager.this::onNetworkChanged);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                handler.post(NetworkMonitorManager.this::onNetworkChanged);
            }
        });
    }

    /**
     * 注册接收者：查找其 public 方法中标注 @NetworkMonitor、参数为 NetworkState 的方法
     */
    public void register(@NonNull Object receiver) {
        if (receivers.containsKey(receiver)) return;
        List<Method> methods = new ArrayList<>();
        // getMethods returns public methods only, inherited ones included, so annotated non-public
        // methods are never found.
        for (Method method : receiver.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(NetworkMonitor.class)
                    && types.length == 1 && types[0] == NetworkState.class) {
                methods.add(method);
            }
        }
        // An object with no matching methods is still stored with an empty list, which also makes
        // a later register of it a no-op.
        receivers.put(receiver, methods);
    }

    public void unregister(@NonNull Object receiver) {
        receivers.remove(receiver);
    }

    private void onNetworkChanged() {
        NetworkState newState = currentState();
        if (newState == state) return;
        state = newState;
        // Iterates over a snapshot, so a receiver may register or unregister from inside its
        // callback without disturbing the loop.
        for (Map.Entry<Object, List<Method>> entry : new ArrayList<>(receivers.entrySet())) {
            for (Method method : entry.getValue()) {
                try {
                    method.invoke(entry.getKey(), newState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private NetworkState currentState() {
        // No active network, or one that is not connected, gives NONE. Otherwise TYPE_WIFI maps to
        // WIFI, TYPE_MOBILE maps to MOBILE, and any other type, such as Ethernet, maps to OTHER.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkState.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }
}
