/*
 * A single shared wrapper around Paho's MqttAndroidClient that reports connection changes and
 * incoming messages to one MqttListener. Calls are expected in this order: init creates the client
 * and attaches the callback, connect starts the connection, and subscribe is used once the client
 * is connected. unsubscribe and disconnect end the session. connectToken and disconnectToken keep
 * connect and disconnect in step: a call made while the other operation is still pending is queued
 * on a one-thread executor, which waits for that token and then retries the call. needResubscribe
 * records a failed disconnect. On the next automatic reconnect, the callback unsubscribes the
 * earlier topics and disconnects again.
 */
package com.rensatro.tklive.mqtt;

import android.util.Log;

import com.rensatro.tklive.AppLogger;
import com.landalin.xlib.AppContext;

import java.io.EOFException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager {
    private static final String TAG = "MqttManager";

    private String serverUri;
    private String clientId;
    /**
     * Set when connect starts and cleared by a successful disconnect; while it is null, disconnect
     * returns at once.
     */
    private IMqttToken connectToken; // 连接凭证
    private MqttAndroidClient client;
    private MqttListener listener;
    /**
     * Holds the most recent subscription, whose topics unsubscribeCurrent and the reconnect
     * cleanup reuse; a successful unsubscribe clears it.
     */
    private IMqttToken subscribeToken; // 订阅凭证
    private IMqttToken disconnectToken; // 连接登出凭证

    /**
     * True after a disconnect fails; false after a successful one or when no connection existed.
     */
    private boolean needResubscribe;

    private MqttCallbackExtended callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // 连接完成
            Log.i(TAG, "connectComplete: 连接完成" + reconnect);
            AppLogger.log(AppContext.getContext(), reconnect ? "MQTT已重接" : "MQTT已连接");
            // This runs only on an automatic reconnect after a failed disconnect. disconnect may
            // clear listener, and then the notification below is skipped.
            if (reconnect && needResubscribe) {
                if (subscribeToken!=null && subscribeToken.getTopics() != null) {
                    // 取消订阅
                    String[] topics = subscribeToken.getTopics();
                    unsubscribe(topics);
                }
                disconnect();
                Log.e(TAG, "已经销毁上次链接");
            }
            if (listener != null) {
                listener.onConnectionChanged(reconnect);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            // 连接丢失
            if (cause instanceof MqttException) {
                MqttException me = (MqttException) cause;
                Throwable t = me.getCause();
                if (t instanceof EOFException) {
                    Log.i(TAG, "connectionLost: 连接丢失, EOFException,可能是连接了多个客户机");
                    AppLogger.log(AppContext.getContext(), "MQTT断开了连接, EOFException,可能是连接了多个客户机");
                } else {
                    Log.i(TAG, "connectionLost: 连接丢失, code=" + me.getReasonCode() + ", "
                            + " msg=" + me.getMessage());
                    AppLogger.log(AppContext.getContext(), "MQTT断开了连接, code=" + me.getReasonCode() + ", "
                            + " msg=" + me.getMessage());
                }
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            //消息到达
            Log.i(TAG, "messageArrived: 收到消息：topic=" + topic + ", msg=" + new String(message.getPayload()));
            if (listener != null) {
                listener.messageArrived(topic, message);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    /**
     * There is one worker thread, so queued waits from connect and disconnect run one at a time,
     * in the order they were submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private static MqttManager instance;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    private MqttManager() {
    }

    public static ConnectOptionsProvider createOptions() {
        return new ConnectOptionsProvider() {
            @Override
            public MqttConnectOptions getOptions() {
                MqttConnectOptions options = new MqttConnectOptions();
                // The keep-alive is 20 seconds. With a clean session the broker drops
                // subscriptions when the client disconnects, so topics must be subscribed again
                // after a new connection.
                options.setKeepAliveInterval(20);
                options.setCleanSession(true); // 断开后, 不会维护该客户端的连接状态
                options.setAutomaticReconnect(true); // 设置自动重接
                options.setConnectionTimeout(30); // 设置连接超时时间
                return options;
            }
        };
    }

    public void init(String serverUri, String clientId) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        // connect calls client without a null check, so init must run first, and again after a
        // successful disconnect.
        client = new MqttAndroidClient(AppContext.getContext(), this.serverUri, this.clientId);
        client.setCallback(callback);
    }

    public boolean isConnected() {
        if (client != null) {
            try {
                // Returns false when there is no client or when the check throws.
                return client.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 是否需要重新订阅消息
     */
    public boolean needsResubscribe() {
        return needResubscribe;
    }

    public void setListener(MqttListener listener) {
        this.listener = listener;
    }

    /**
     * 链接登出
     */
    public void disconnect() {
        if (connectToken == null) {
            return;
        }
        // While the connect is still pending, the else branch waits for it on the executor and
        // then runs disconnect again.
        if (connectToken.isComplete()) {
            if (isConnected()) {
                try {
                    client.close();
                    disconnectToken = client.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Success releases the service resources and drops the client, so
                            // connecting again requires init.
                            client.unregisterResources();
                            needResubscribe = false;
                            connectToken = null;
                            client.setCallback(null);
                            client = null;
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            //发生错误，表示断开连接失败
                            needResubscribe = true;
                        }
                    });
                } catch (Exception e) {
                    needResubscribe = true;
                    e.printStackTrace();
                }
            } else {
                //当前没有链接成功，假设已断
                needResubscribe = false;
            }
            // The listener is cleared even though the asynchronous disconnect may still fail, so
            // callers must call setListener again.
            listener = null;
        } else {
            // 向线程池提交任务
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // waitForCompletion blocks the worker thread and throws if the connect
                        // failed. In that case disconnect is not retried.
                        connectToken.waitForCompletion(); // 阻塞（等待连接完成）
                        disconnect();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 连接
    public void connect(final ConnectOptionsProvider provider) {
        // A connect made while a disconnect is pending waits for it and then retries with the same
        // provider.
        if (disconnectToken != null && !disconnectToken.isComplete()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        disconnectToken.waitForCompletion();
                        connect(provider);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            try {
                // connectToken is assigned before the connect finishes, so a disconnect called
                // right after sees a pending token.
                connectToken = client.connect(provider.getOptions(), null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        DisconnectedBufferOptions bufferOptions = new DisconnectedBufferOptions();
                        // Once connected, up to 100 messages are held in memory while offline.
                        // Because the oldest are not deleted, further publishes fail once the
                        // buffer is full.
                        bufferOptions.setBufferEnabled(true); // 设定缓冲区
                        bufferOptions.setBufferSize(100); // 设定缓冲区大小
                        bufferOptions.setPersistBuffer(false); //不持久缓冲区（内存型，断开即清除）
                        bufferOptions.setDeleteOldestMessages(false);
                        client.setBufferOpts(bufferOptions);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        // Failures are only logged; this method does not retry.
                        Log.e(TAG, "连接失败: " + exception.getMessage());
                        AppLogger.log(AppContext.getContext(), "连接失败: " + exception.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 订阅
    public void subscribe(final String[] topics, final int[] qos) {
        // The call silently does nothing while disconnected, so it must run after the connection
        // completes, for example from onConnectionChanged.
        if (!isConnected()) return;
        try {
            // Each call replaces the previous token, so unsubscribeCurrent covers only the topics
            // of the latest subscribe.
            subscribeToken = client.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, Arrays.toString(topics) + ", 订阅成功");
                    AppLogger.log(AppContext.getContext(), "MQTT--" + Arrays.toString(topics) + "--订阅成功");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w(TAG, Arrays.toString(topics) + ", 订阅失败");
                    AppLogger.log(AppContext.getContext(), "MQTT--" + Arrays.toString(topics) + "--订阅失败");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeCurrent() {
        if (subscribeToken != null && subscribeToken.getTopics() != null) {
            // 取消订阅
            String[] topics = subscribeToken.getTopics();
            unsubscribe(topics);
        }
    }

    // 取消订阅
    public void unsubscribe(final String[] topics) {
        if (!isConnected()) return;
        try {
            client.unsubscribe(topics, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, Arrays.toString(topics) + ", 取消订阅成功");
                    AppLogger.log(AppContext.getContext(), "MQTT--" + Arrays.toString(topics) + "--取消订阅成功");
                    // Cleared only on success; after a failure the old topics remain for a later
                    // retry.
                    subscribeToken = null;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w(TAG, Arrays.toString(topics) + ", 取消订阅失败");
                    AppLogger.log(AppContext.getContext(), "MQTT--" + Arrays.toString(topics) + "--取消订阅失败");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Options are built at each connect call, including a connect that is deferred until a pending
     * disconnect finishes.
     */
    public interface ConnectOptionsProvider {
        MqttConnectOptions getOptions();
    }
}
