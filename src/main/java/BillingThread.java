/**
 * Runs a billing request on its own thread, builds the request URL from shared state, polls the
 * fetcher until it is done, and passes an outcome code to ServerLoader.reportFailure.
 */
final class BillingThread extends Thread {
    
    public final void run() {
        String uuu = "http://billing.example/wap_billing.php?text="+Game.billingText+"&tid="+ServerLoader.serverAddress+"&tariff="+(ServerLoader.autoRetry ? "1" : "2");
        // Spaces are swapped for hyphens because the query text is not URL-encoded.
        uuu = uuu.replace(' ', '-');
        // 0x7530L is 30000.
        HttpFetcher fet = new HttpFetcher(uuu, 0x7530L, false, null);
        // Poll the request until it finishes, then report the outcome code.
        do {
            fet.abortIfTimedOut();
            if (fet.done) {
                if (fet.data != null) {
                    String s = null;
                    // Code 1 with the body only if the reply is non-empty, not "0", and at most 8
                    // characters long: "4821" gives 1, while "0" or "123456789" gives 4.
                    if ((s = fet.getText()) != null && !s.equals("") && !s.equals("0") && s.length() <= 8) {
                        ServerLoader.reportFailure((byte) 1, s);
                    } else {
                        ServerLoader.reportFailure((byte) 4, null);
                    }
                } else {
                    // No data at all gives code 2.
                    ServerLoader.reportFailure((byte) 2, null);
                }
                return;
            }
            try {
                Thread.yield();
                // Waits 10 ms between polls.
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        } while (true);
    }
    
    BillingThread() {
    }
}
