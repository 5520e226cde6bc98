/*
 * Fetches a URL on a thread that the constructor starts, leaving the reply in data and text and
 * setting done when the worker finishes. Callers poll done and call abortIfTimedOut, which closes
 * the streams once the deadline passes. A request can carry a POST body or stop after the reply's
 * head; decodeText rereads the bytes as 16-bit characters. Game.bytesTransferred counts URL, body
 * and reply bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {
	private Thread worker;
	private boolean headOnly;
	private String url;
	public String text;
	public byte[] data;
	public boolean done;
	private long deadline;
	private HttpConnection connection = null;
	private InputStream input = null;
	private ByteArrayOutputStream buffer = null;
	private DataOutputStream output = null;
	private String postBody;

	public HttpFetcher(String url, long timeout, boolean headOnly, String postBody) {
		this.headOnly = headOnly;
		this.url = url;
		deadline = System.currentTimeMillis() + timeout;
		this.postBody = postBody;
		worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		done = false;

		try {
			connection = (HttpConnection) Connector.open(url);
			Game.bytesTransferred += url.toCharArray().length;

			if (postBody != null) {
				connection.setRequestMethod("POST");
				output = connection.openDataOutputStream();

				for (int i = 0; i < postBody.length(); i++) {
					// Each character is sent as its low 8 bits only.
					output.writeByte((byte) postBody.charAt(i));
				}

				Game.bytesTransferred += postBody.length();
				output.close();
			}

			if (headOnly) {
				if (connection != null) {
					connection.getResponseCode(); // the request goes out once its reply's head is asked for
					connection.close();
				}
				done = true;
				worker.interrupt();
				return;
			}

			input = connection.openInputStream();
			buffer = new ByteArrayOutputStream();

			if (connection == null || input == null || buffer == null) {
				throw new Exception();
			}

			while (true) {
				int current = input.read();
				if (current == -1) {
					break;
				}

				buffer.write(current);
				Game.bytesTransferred++;
			}

			// text uses the platform's default byte decoding, while data keeps the raw bytes for
			// getText and decodeText.
			text = buffer.toString();
			data = buffer.toByteArray();

			if (buffer != null) {
				buffer.close();
			}
			if (input != null) {
				input.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			try {
				if (buffer != null) {
					buffer.close();
				}
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e2) {
			}
			// With deadline at 0 the next abortIfTimedOut call fires at once, interrupting and
			// dropping the worker.
			data = null;
			text = null;
			deadline = 0L;
		}

		done = true;
	}

	public final void abortIfTimedOut() {
		// A deadline of -1 disables the check; otherwise it fires once the current time reaches
		// the deadline, and nulls the worker and each stream so they are closed only once.
		if (deadline != -1L && System.currentTimeMillis() - deadline >= 0L) {
			try {
				done = true;
				worker.interrupt();
				worker = null;

				if (buffer != null) {
					buffer.close();
					buffer = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	public final String getText() {
		// Each byte becomes one char directly, with no character decoding; an absent or empty body
		// gives an empty string.
		if (data != null && data.length > 0) {
			char[] chars = new char[data.length];

			for (int i = 0; i < data.length; i++) {
				chars[i] = (char) data[i];
			}

			return String.valueOf(chars);
		}

		return "";
	}

	// one field per separator; a separator at index 0 does not start a new field
	public static String[] splitString(String source, char separator) {
		// Example: "a,b," with ',' counts two separators and yields "a" and "b"; a null source
		// gives null.
		if (source != null) {
			int fieldCount = 0;

			for (int i = 0; i < source.length(); i++) {
				if (source.charAt(i) == separator) {
					fieldCount++;
				}
			}

			String[] fields = new String[fieldCount];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = "";
			}

			int fieldIndex = 0;

			for (int i = 0; i < source.length(); i++) {
				if (source.charAt(i) == separator) {
					if (i != 0) {
						fieldIndex++;
					}
				} else {
					fields[fieldIndex] = new StringBuffer().append(fields[fieldIndex]).append("").append(source.charAt(i)).toString();
				}
			}

			return fields;
		}

		return null;
	}

	public final void decodeText() {
		// Both fields are set only after a full body read, so a failed or head-only fetch is left
		// as is.
		if (data != null && text != null) {
			text = readUtf16(data);
		}
	}

	private static String readUtf16(byte[] source) {
		if (source != null) {
			String result = "";

			try {
				ByteArrayInputStream byteInput = new ByteArrayInputStream(source);
				DataInputStream dataInput = new DataInputStream(byteInput);

				// Pairs of bytes are read as big-endian chars, so a trailing odd byte is dropped;
				// any read error returns null.
				for (int remaining = dataInput.available() / 2; remaining > 0; remaining--) {
					result = new StringBuffer().append(result).append(dataInput.readChar()).toString();
				}

				dataInput.close();
				byteInput.close();
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}
}
