package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Tests only: MicroEmulator's sms:// connection, which the test classes put ahead of the emulator's
 * own. Unless a test sets paid, it opens as null like the emulator's; once paid, every message
 * is taken as sent.
 */
public class Connection implements MessageConnection, ClosedConnection {

    public static boolean paid;

    public javax.microedition.io.Connection open(String name) {
        return paid ? this : null;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String data) {
                text = data;
            }

            public String getAddress() {
                return null;
            }

            public void setAddress(String address) {
            }

            public Date getTimestamp() {
                return null;
            }
        };
    }

    public Message newMessage(String type, String address) {
        return newMessage(type);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() {
        return null;
    }

    public void send(Message message) {
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
