/**
 * Polls an HttpFetcher for the server URL every 10 ms until it reports done. It then passes the
 * fetched text to ServerLoader, or reports failure code 2 when no data arrived.
 */
final class LoaderThread extends Thread {
   public final void run() {
      HttpFetcher fileTransfer = new HttpFetcher(ServerLoader.serverUrl, 30000L, false, ServerLoader.lastError);

      while (true) {
         fileTransfer.abortIfTimedOut();
         if (fileTransfer.done) {
            if (fileTransfer.data != null) {
               ServerLoader.validateAndLoad(fileTransfer.getText());
               return;
            }

            ServerLoader.reportFailure((byte)2, null);
            return;
         }

         try {
            Thread.yield();
            Thread.sleep(10L);
         } catch (Exception e) {
         }
      }
   }
}
