/*
 * Stand-in for the SMS gateway: the class MicroEmulator loads for "sms://" URLs (no package registry
 * serves an SMS implementation for it). It accepts a text message and prints its address and text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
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
        System.out.println("SMS to " + msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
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
