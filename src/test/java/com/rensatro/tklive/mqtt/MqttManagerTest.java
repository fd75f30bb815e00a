package com.rensatro.tklive.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sdyjjj.yjys.Await;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {
    private static final String TOPIC = "live/room/7";
    private StubServer server;
    private MqttClient platform;
    /**
     * The singleton is shared by all tests. tearDown leaves it disconnected so the next test
     * starts from scratch.
     */
    private final MqttManager manager = MqttManager.getInstance();
    /**
     * Written from MQTT callback threads while the test thread reads, hence copy-on-write lists.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Boolean> connects = new CopyOnWriteArrayList<>();

    // subscribes once connected, as the live screen's MqttMessageHandler does
    private final MqttListener listener = new MqttListener() {
        @Override
        public void onConnectionChanged(boolean reconnect) {
            // false on a first connect, true on a reconnect.
            connects.add(reconnect);
            manager.subscribe(new String[]{TOPIC}, new int[]{0});
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Robolectric binds no service by itself: hand MqttAndroidClient the binder of a real MqttService
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        // A second, plain client publishes to the stub broker in the platform's place.
        platform = new MqttClient(server.brokerUrl(), "platform", new MemoryPersistence());
        platform.connect();
    }

    @After
    public void tearDown() throws Exception {
        // Only a connected manager is disconnected, leaving the singleton disconnected for the
        // next test.
        if (manager.isConnected()) disconnect();
        platform.disconnect();
        server.stop();
    }

    private void connect() {
        manager.init(server.brokerUrl(), "anchor-7");
        manager.setListener(listener);
        manager.connect(MqttManager.createOptions());
        // connectComplete arrives after the connect result: from then on the connect token is complete (a
        // disconnect() on a pending token waits in MqttTokenAndroid.waitForCompletion, which can miss it)
        Await.until(() -> manager.isConnected() && !connects.isEmpty());
    }

    /**
     * Disconnects and lets the disconnect result reach the client (it comes just after the connection is
     * down): a connect() while the disconnect token is pending would wait on that token.
     */
    private void disconnect() throws InterruptedException {
        manager.disconnect();
        Await.until(() -> !manager.isConnected());
        // Ten rounds of 50 ms, about half a second, idling the main looper each time so results
        // posted to it get delivered.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Publishes until the subscription (made asynchronously once connected) lets a message through. */
    private void publishUntilReceived(String payload) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // Gives up after 10 seconds, and the test then fails at received.get(0).
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            // QoS 0 and not retained: a message sent before the subscription is simply lost, hence
            // the repeats.
            platform.publish(TOPIC, payload.getBytes(StandardCharsets.UTF_8), 0, false);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void connectingSubscribesAndPassesPublishedMessagesToTheListener() throws Exception {
        connect();
        publishUntilReceived("{\"msg\":{\"type\":20}}");
        assertEquals(TOPIC + " {\"msg\":{\"type\":20}}", received.get(0));
        // Exactly one connection, and it was not a reconnect.
        assertEquals(List.of(false), connects);
    }

    @Test
    public void disconnectEndsTheSessionAndALaterConnectStartsANewOne() throws Exception {
        connect();
        disconnect();
        // After an explicit disconnect there is nothing left to resubscribe.
        assertFalse(manager.needsResubscribe());
        // Sent while disconnected, it must never arrive. If it came after the later connect,
        // received.get(0) would be "late" instead of "again".
        platform.publish(TOPIC, "late".getBytes(StandardCharsets.UTF_8), 0, false);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), received);
        connect();
        publishUntilReceived("again");
        assertEquals(TOPIC + " again", received.get(0));
    }
}
