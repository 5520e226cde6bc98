/*
 * Stand-in for the javax.wireless.messaging API (JSR-120): a text message, with the members SmsSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
