/*
 * Sends text messages through a static send and shows incoming ones as alerts. The messaging
 * system calls notifyIncomingMessage, which records the connection, counts a pending message and
 * wakes run, which must be running on its own thread; run holds the object's lock throughout and
 * gives it up only inside wait. The static failed flag records a send or interrupt failure.
 */
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable, MessageListener {
	private boolean ready = false;
	private static int pendingCount = 0;
	private static MessageConnection connection;
	private MessageConnection incoming;

	public SmsSender() {
		failed = false;
	}

	public final void notifyIncomingMessage(MessageConnection incomingConnection) {
		synchronized (this) {
			incoming = incomingConnection;
			pendingCount++;
			notify();
		}
	}

	public final void run() {
		synchronized (this) {
			while (true) {
				if (pendingCount > 0) {
					pendingCount--;
					Message message = null;

					try {
						message = incoming.receive();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A null message from a failed receive, or any non-text message, ends the loop
					// and the thread.
					if (message instanceof TextMessage) {
						TextMessage textMessage = (TextMessage) message;
						String payload = textMessage.getPayloadText();
						textMessage.getAddress();

						if (payload != null) {
							Alert alert = new Alert("Alert", payload, null, null);
							// The alert stays until dismissed.
							alert.setTimeout(Alert.FOREVER);
							Game.display.setCurrent(alert);

							try {
								// Waits up to 10 seconds, or until the next notification, before
								// handling another message.
								wait(10000L);
							} catch (InterruptedException e) {
								failed = true;
								e.printStackTrace();
							}
						}
					} else {
						return;
					}
				} else {
					try {
						wait();
					} catch (InterruptedException e) {
						failed = true;
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void send(String destination, String body) {
		failed = false;

		try {
			// Closes any connection left from an earlier send that threw before closing it.
			if (connection != null) {
				((Connection) connection).close();
				connection = null;
			}

			// When the application property RefCode is present it is appended to the body after a
			// space.
			String refCode = ((MIDlet) Game.midlet).getAppProperty("RefCode");
			if (refCode != null) {
				body = new StringBuffer(String.valueOf(body)).append(" ").append(refCode).toString();
			}

			connection = (MessageConnection) Connector.open(new StringBuffer("sms://").append(destination).toString());
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(body);
			connection.send(message);
			((Connection) connection).close();
			connection = null;
			return;
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
			return;
		}
	}

	public static boolean failed = false;
}
