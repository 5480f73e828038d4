/*
 * Holds a key with a raw byte payload. The stream constructor takes as many bytes as
 * input.available() reports, in a single read, and writeTo writes those bytes back out as they
 * are.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord {

    public String key;
    public byte[] data;

    public SaveRecord() {
    }

    public SaveRecord(String key, DataInputStream input) throws IOException {
        this.key = key;
        this.data = new byte[input.available()];
        input.read(this.data);
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(this.data);
    }
}
