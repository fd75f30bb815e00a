/*
 * Callbacks for MQTT connection-state changes and for incoming Paho messages by topic.
 */
package com.rensatro.tklive.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttListener {
    void onConnectionChanged(boolean reconnect);

    void messageArrived(String topic, MqttMessage message);
}
