/*
 * Stand-in for the SMS gateway: the class MicroEmulator loads for "sms://" URLs (no package registry
 * serves an SMS implementation for it). It prints the address and text of each message and hands
 * it, with this phone's number as the sender, to the game server stand-in on this machine
 * (GET http://127.0.0.1:5012/Sms?from=&to=&text=), as the operator's gateway hands it to the game's
 * server. A server that cannot be reached fails the send.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    /** The number of this (emulated) phone: the sender the gateway reports. */
    static final String PHONE_NUMBER = "13800138000";

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return new Text(this.address);
    }

    public void send(Message msg) throws IOException {
        String text = ((TextMessage) msg).getPayloadText();
        System.out.println("SMS to " + msg.getAddress() + ": " + text);
        String to = msg.getAddress().replaceFirst("^sms://", "");
        URL server = new URL("http://127.0.0.1:5012/Sms?from=" + PHONE_NUMBER + "&to=" + encode(to) + "&text=" + encode(text));
        HttpURLConnection http = (HttpURLConnection) server.openConnection();
        try {
            if (http.getResponseCode() != 200) {
                throw new IOException("SMS gateway: the game server answered " + http.getResponseCode());
            }
        } finally {
            http.disconnect();
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public void close() throws IOException {
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return this.text;
        }
    }
}
