/*
 * Stand-in for the javax.wireless.messaging API (JSR-120), which no served package provides: only the members that
 * SmsSender calls. The sms:// connection that implements it is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
