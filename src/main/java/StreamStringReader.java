import java.io.DataInputStream;
import java.io.IOException;

final class StreamStringReader {
    private DataInputStream stream;
    
    StreamStringReader(DataInputStream stream) {
        this.stream = stream;
    }
    
    /**
     * Overwrites existing characters from index 0, so the buffer must already hold at least
     * endIndex characters. A failed read is printed and skipped, yet still counted in the returned
     * total.
     */
    public final int readChars(StringBuffer word, int endIndex) {
        int temp1 = 0;
        
        for (int i = endIndex; i > 0; i--) {
            try {
                word.setCharAt(temp1++, stream.readChar());
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return temp1;
    }
}
