/*
 * Stand-in for the javax.wireless.messaging API (JSR-120): told when a message arrives on a connection.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection connection);
}
