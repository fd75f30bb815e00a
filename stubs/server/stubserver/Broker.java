/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * Broker: an embedded Moquette MQTT broker on 127.0.0.1; the stand-in publishes the rooms' messages on it.
 */
package stubserver;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

final class Broker {
    private final Server server = new Server();
    private int port;

    void start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        server.startServer(p);
    }

    String url() {
        return "tcp://127.0.0.1:" + port;
    }

    /** Publishes a JSON message (QoS 0, not retained) on a topic, as the platform does for a room. */
    void publish(String topic, JsonObject message) {
        byte[] bytes = Json.GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(bytes)).build(), "stub-server");
    }

    void stop() {
        server.stopServer();
    }
}
