import java.io.DataInputStream;
import java.io.IOException;

final class StreamStringReader {
    private DataInputStream stream;
    
    StreamStringReader(DataInputStream stream) {
        this.stream = stream;
    }
    
    /**
     * Overwrites existing characters from index 0, so the buffer must already hold at least
     * length characters. A failed read is printed and skipped, yet still counted in the returned
     * total.
     */
    public final int readChars(StringBuffer buffer, int length) {
        int count = 0;
        
        for (int i = length; i > 0; i--) {
            try {
                buffer.setCharAt(count++, stream.readChar());
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return count;
    }
}
