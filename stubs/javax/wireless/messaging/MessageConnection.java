/*
 * Stand-in for the javax.wireless.messaging API (JSR-120): a connection that makes, sends and receives messages,
 * with the members SmsSender calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;
}
