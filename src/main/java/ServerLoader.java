/**
 * Starts a server load. startLoad builds an http URL from Game.configuredServer, which stays empty
 * unless the setting contains a dot and is not "0". It then resets state and starts a
 * LoaderThread, or reports code 3 if the URL is empty. validateAndLoad trims an incoming address
 * and starts a BillingThread; it reports code 0 for null or empty input and code 4 for "0".
 * reportFailure clears loading and serverUrl and forwards the code, message and autoRetry to
 * GameCanvas.applyPurchase. While loading is set, startLoad does nothing.
 */
public final class ServerLoader {
	protected static boolean loading = false;
	protected static boolean autoRetry = true;
	protected static String serverUrl = null;
	protected static String lastError = null;
	protected static String serverAddress = "0";

	public static String buildServerUrl() {
		String address;
		return (address = Game.configuredServer) == null || address.equals("") || address.equals("0") || address.indexOf(".") == -1? "" : (address.startsWith("http://")? address : new StringBuffer().append("http://").append(address).toString());
	}

	protected static void validateAndLoad(String incomingAddress) {
		if (incomingAddress == null || incomingAddress.equals("")) {
			ServerLoader.reportFailure((byte)0, null);
		} else {
			ServerLoader.serverAddress = incomingAddress.trim();
			if (ServerLoader.serverAddress != null && !ServerLoader.serverAddress.equals("") && !ServerLoader.serverAddress.equals("0")) {
				new BillingThread()
				.start();
			} else {
				ServerLoader.reportFailure((byte)4, null);
			}

		}
	}

	protected static void reportFailure(byte errorCode, String message) {
		ServerLoader.loading = false;
		ServerLoader.serverUrl = null;
		GameCanvas.applyPurchase(errorCode, message, ServerLoader.autoRetry);
	}

	public static void startLoad(boolean autoRetry) {
		if (!ServerLoader.loading) {
			ServerLoader.loading = true;
			ServerLoader.serverAddress = "0";
			ServerLoader.autoRetry = autoRetry;
			ServerLoader.serverUrl = ServerLoader.buildServerUrl();
			ServerLoader.lastError = null;
			if (ServerLoader.serverUrl != null && !ServerLoader.serverUrl.equals("")) {
				new LoaderThread()
				.start();
			} else {
				ServerLoader.reportFailure((byte)3, null);
			}

		}
	}
}
