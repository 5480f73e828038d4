/*
 * Shows a full-screen splash image for a fixed time, then hands control back to DXMIDlet. The
 * image resource is decrypted in memory: a SHA-1 digest of a payload header plus a 16-byte key
 * seeds an RC4 keystream, a second SHA-1 over the header and plaintext is checked against the
 * plaintext's last 20 bytes, and the bytes in between become the image. The run loop repaints
 * about every 50 ms until 2000 ms have been counted, then calls notifyExit. Hash and cipher state
 * live in instance fields, so each hash needs shaReset, shaUpdate and shaDigest in that order, and
 * initRc4 must come before rc4Crypt.
 */
package unnamed;

import game.DXMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Target milliseconds per frame; the MIDlet constructor sets it to 0x32, which is 50.
     */
    private int frameDelay;

    private long totalTime;

    /**
     * Grows by frameDelay per shown frame, whatever the real time, so with 2000 and 50 the loop
     * runs 41 frames (0 through 2000 inclusive).
     */
    private long elapsed;

    public static MIDlet midlet;

    private Image image;

    /**
     * Expected first byte of an encrypted payload; decryptPayload rejects any other value.
     */
    private byte magic;

    /**
     * RC4 permutation of 0..255. rc4I and rc4J persist between rc4Crypt calls, so the keystream
     * continues rather than restarting.
     */
    private final byte[] rc4State;

    private int rc4I;
    private int rc4J;

    /**
     * SHA-1 chaining words, bit counter and partial block. shaFinish nulls buffer and schedule, so
     * shaReset must run before each new hash.
     */
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private int[] schedule;

    /**
     * Key schedule: fills the table with the identity, then swaps using key bytes cycled by i %
     * key.length, so an empty key throws ArithmeticException. Signed bytes read as negatives, but
     * masking with 0xff gives the same index as unsigned arithmetic modulo 256.
     */
    private final void initRc4(byte[] key) {
        int i = 0;

        while (i < 256) {
            rc4State[i] = (byte) i;
            i++;
        }

        int j = 0;
        i = 0;

        while (i < 256) {
            j = (j + rc4State[i] + key[i % key.length]) & 0xff;

            // Swap the values of the ith and jth entries in rc4State.
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;

            i++;
        }

        rc4I = 0;
        rc4J = 0;
    }

    private final void rc4Process(byte[] data, int off, int len) {
        rc4Crypt(data, off, data, off, len);
    }

    /**
     * XORs len bytes of src with the keystream into dst. src and dst may be the same array, as in
     * rc4Process, because each byte is read before it is written.
     */
    private final void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = rc4I;
        int j = rc4J;

        for (int k = 0; k < len; k++) {

            // Increment the 1st index variable.
            i = (i + 1) & 0xff;

            // Increment the 2nd index variable by the value pointed to by
            // the first index value.
            j = (j + rc4State[i]) & 0xff;

            // Swap the values pointed to by the 1st and 2nd index variables.
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;

            // Calculate the keystream index.
            int index = (rc4State[i] + rc4State[j]) & 0xff;

            // XOR the data with the keystream byte at that index
            // and store the result.
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ rc4State[index]);
        }

        rc4I = i;
        rc4J = j;
    }

    private final void shaReset() {
        // These are magic numbers from the SHA-1 spec.
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0;

        byteCount = 0;
        bufferLength = 0;

        // Initial value of the fifth hash word.
        h4 = 0xc3d2e1f0;

        // New working arrays are allocated on every reset, since shaFinish drops the previous
        // ones.
        buffer = new byte[64];
        schedule = new int[80];
    }

    /**
     * Tops up a partly filled buffer first, then hashes whole 64-byte blocks straight from data,
     * then keeps the tail. For example, with 10 bytes buffered and len 130: 54 bytes complete and
     * hash the buffer, one 64-byte block is hashed from data, and 12 bytes stay buffered.
     */
    private final void shaUpdate(byte[] data, int off, int len) {

        if (bufferLength > 0) {
            int newBytesNeeded = 64 - bufferLength;

            if (len >= newBytesNeeded) { // buffer can be filled
                System.arraycopy(data, off, buffer, bufferLength, newBytesNeeded);
                shaBlock(buffer, 0);
                bufferLength = 0;
                off += newBytesNeeded;
                len -= newBytesNeeded;
            }
        }

        while (len >= 64) { // process whole blocks
            shaBlock(data, off);
            off += 64;
            len -= 64;
        }

        // put leftovers into buffer
        System.arraycopy(data, off, buffer, bufferLength, len);
        bufferLength += len;
    }

    /**
     * The final step in a SHA-1 calculation.
     */
    private final byte[] shaDigest() {
        byte[] result = new byte[20];
        shaFinish(result, 0);
        return result;
    }

    /**
     * The final step in a SHA-1 calculation, never to be used again.
     */
    private final void shaFinish(byte[] out, int outOff) {
        if (buffer != null) {
            int n = bufferLength;
            long bc = byteCount;
            // byteCount already holds the bits of completed blocks; n << 3 adds the bits of the
            // buffered bytes.
            bc += n << 3;

            buffer[n++] = (byte) 0x80;

            // The 8 length bytes need positions 56 to 63. If the 0x80 marker pushed n past 56,
            // this block is zero-filled and hashed, and a fresh one is started. For example, 56
            // buffered bytes make n 57 and force the extra block.
            if (n > 56) {
                while (n < 64) {
                    buffer[n++] = 0;
                }

                shaBlock(buffer, 0);
                n = 0;
            }

            while (n < 56) {
                buffer[n++] = 0;
            }

            // Total bit length is stored big-endian in the last 8 bytes of the final block.
            writeInt(buffer, 56, (int) (bc >> 32));
            writeInt(buffer, 60, (int) bc);

            shaBlock(buffer, 0);

            // Drop the working buffers
            buffer = null;
            schedule = null;
        }

        // Also runs when buffer is already null, so a second call writes the same digest again
        // without rehashing.
        writeInt(out, outOff, h0);
        writeInt(out, outOff + 4, h1);
        writeInt(out, outOff + 8, h2);
        writeInt(out, outOff + 12, h3);
        writeInt(out, outOff + 16, h4);
    }

    /**
     * Processes one 64-byte block of data for a SHA-1 calculation.
     */
    private final void shaBlock(byte[] b, int bOff) {

        int a, bb, c, d, e;
        int[] w = schedule;

        // Load the block as 16 big-endian words.

        {
            int ww = 0;
            while (ww < 16) {
                // The top byte needs no mask, because shifting left 24 pushes its sign-extension
                // bits out of the int.
                w[ww] = (b[bOff] << 24) | ((b[bOff + 1] & 0xff) << 16)
                        | ((b[bOff + 2] & 0xff) << 8) | (b[bOff + 3] & 0xff);
                ww++;
                bOff += 4;
            }
        }

        // Expand to 80 words.
        for (int i = 16; i < 80; i++) {
            // Message schedule expansion: XOR of four earlier words, rotated left by one bit.
            int ww = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (ww << 1) | (ww >>> 31);
        }
        a = h0;
        bb = h1;
        c = h2;
        d = h3;
        e = h4;
        int i = 0;

        for (; i < 20; i++) {
            int ww = (a << 5) | (a >>> 27);
            ww += (bb & c) | (~bb & d);
            ww += e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = (bb << 30) | (bb >>> 2);
            bb = a;
            a = ww;
        }
        for (; i < 40; i++) {
            int ww = (a << 5) | (a >>> 27);
            ww += bb ^ c ^ d;
            ww += e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = (bb << 30) | (bb >>> 2);
            bb = a;
            a = ww;
        }
        for (; i < 60; i++) {
            int ww = (a << 5) | (a >>> 27);
            ww += (bb & c) | (bb & d) | (c & d);
            // Subtracting 0x70e44324 equals adding 0x8f1bbcdc in 32-bit wraparound arithmetic.
            ww += e + w[i] - 0x70e44324;
            e = d;
            d = c;
            c = (bb << 30) | (bb >>> 2);
            bb = a;
            a = ww;
        }
        for (; i < 80; i++) {
            int ww = (a << 5) | (a >>> 27);
            ww += bb ^ c ^ d;
            // Subtracting 0x359d3e2a equals adding 0xca62c1d6 in 32-bit wraparound arithmetic.
            ww += e + w[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = (bb << 30) | (bb >>> 2);
            bb = a;
            a = ww;
        }

        // Add to hash state.
        h0 += a;
        h1 += bb;
        h2 += c;
        h3 += d;
        h4 += e;

        byteCount += 512; // Add 512 = 0x200 bits, for 64 bytes.
    }

    private static void writeInt(byte[] dst, int addr, int v) {
        dst[addr] = (byte) (v >>> 24);
        dst[addr + 1] = (byte) (v >>> 16);
        dst[addr + 2] = (byte) (v >>> 8);
        dst[addr + 3] = (byte) v;
    }

    /**
     * Sets only magic and the RC4 table, leaving frameDelay and totalTime at 0 and the static
     * midlet unchanged.
     */
    public GameCanvas() {
        magic = 2;
        rc4State = new byte[256];
    }

    /**
     * Stores the static midlet that currentNonCanvas and notifyExit rely on, and loads the image
     * before the canvas becomes current, so the first paint sees either the image or null.
     */
    public GameCanvas(MIDlet _midlet) {
        frameDelay = 0x32;
        totalTime = 2000L;
        elapsed = 0L;
        magic = 2;
        rc4State = new byte[256];
        midlet = _midlet;
        loadImage();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Returns the display's current screen, or null when there is none or when it is a GameCanvas.
     */
    public static Displayable currentNonCanvas() {
        return Display.getDisplay(midlet).getCurrent() == null ? null
                : ((Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) ? null : Display
                        .getDisplay(midlet).getCurrent());
    }

    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * While the canvas is hidden, elapsed does not grow, so the splash only counts time while it
     * is visible. Exceptions from notifyExit are swallowed.
     */
    public final void run() {
        while (elapsed <= totalTime) {
            if (isShown()) {
                long startTime = System.currentTimeMillis();
                advanceKey();
                repaint();
                serviceRepaints();
                int timeTaken = (int) (System.currentTimeMillis() - startTime);

                if (timeTaken < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - timeTaken);
                    } catch (Exception _ex) {
                    }
                    elapsed += frameDelay;
                } else {
                    elapsed += frameDelay;
                }
            } else {
                Thread.yield();
            }
        }
        cleanup();
        try {
            notifyExit();
        } catch (Exception _ex) {
        }
    }

    private final void cleanup() {
    }

    /**
     * decodeString("") serves only to reach the String class for resource lookup; the path is
     * decoded from strings[0]. A null from readDecrypted shows up as an exception here, is
     * printed, and leaves image null, which paint tolerates.
     */
    private final void loadImage() {
        try {
            InputStream stream = decodeString("").getClass()
                    .getResourceAsStream(decodeString(strings[0]));
            byte[] data = readDecrypted(stream);
            stream.close();
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream, then builds the 16-byte key from the first 8 bytes of decoded
     * strings[2] followed by decoded strings[1]. Either string yielding fewer than 8 bytes, or a
     * failed check in decryptPayload, makes it return null.
     */
    public final byte[] readDecrypted(InputStream stream) {
        byte[] buffer = new byte[0x400];
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int j;
            while ((j = stream.read(buffer)) > 0) {
                baos.write(buffer, 0, j);
            }
            byte[] key = new byte[16];
            System.arraycopy(decodeString(strings[2]).getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString(strings[1]).getBytes(), 0, key, 8, 8);
            return decryptPayload(key, baos.toByteArray());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Each of the first 20 calls replaces one keys entry: its low 16 bits as a one-char string go
     * through decodeString, which for position 0 just subtracts one. keyIndex keeps counting after
     * 20.
     */
    private final void advanceKey() {
        if (keyIndex < 20) {
            String s = decodeString((new StringBuffer()).append("").append((char) keys[keyIndex])
                    .toString());
            keys[keyIndex] = s.charAt(0);
        }
        keyIndex++;
    }

    public final void notifyExit() throws Exception {
        ((DXMIDlet) midlet).releaseScreens();
        ((DXMIDlet) midlet).restoreScreens();
    }

    /**
     * Clears to black, then centres the image; anchor 3 is HCENTER | VCENTER.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xffffff);
        if (image != null) {
            graphics.drawImage(image, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    /**
     * Layout as read here: byte 0 is magic, bytes 1 to 7 plus the key are hashed into the RC4 key,
     * and everything from byte 8 on is encrypted. The plaintext holds a 4-byte length, a 4-byte
     * field that must be -1, the data, and a 20-byte SHA-1 of payload bytes 0 to 7 plus all
     * plaintext before it.
     */
    private final byte[] decryptPayload(byte[] key, byte[] payload) {
        int payloadLength = payload.length;
        // 36 is the smallest accepted size: an 8-byte header, an 8-byte plaintext header and a
        // 20-byte digest.
        if (payloadLength < 36 || payload[0] != magic)
            throw new IllegalArgumentException();
        shaReset();
        shaUpdate(payload, 1, 7);
        shaUpdate(key, 0, key.length);
        // The 20-byte digest becomes the RC4 key.
        initRc4(shaDigest());
        byte[] decryptedData = new byte[payloadLength - 8];
        rc4Crypt(payload, 8, decryptedData, 0, decryptedData.length);
            
        shaReset();
        shaUpdate(payload, 0, 8);
        shaUpdate(decryptedData, 0, decryptedData.length - 20);
        byte[] sha1Sum = shaDigest();

        for (int i = 0; i < 20; i++) {
            if (sha1Sum[i] != decryptedData[decryptedData.length - 20 + i]) {
                throw new IllegalArgumentException();
            }
        }

        int byteCount = readInt(decryptedData, 0);
        int encryptedByteCount = readInt(decryptedData, 4);
        byte[] result = new byte[byteCount];

        if (encryptedByteCount == -1) {
            // Copies payloadLength - 36 bytes, the plaintext without its 8-byte header and 20-byte
            // digest. A stored byteCount smaller than that makes arraycopy throw, and a larger one
            // leaves zeros at the end.
            System.arraycopy(decryptedData, 8, result, 0, payloadLength - 28 - 8);
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    /**
     * Big-endian read of four bytes, each masked so that sign extension does not spread into the
     * higher bits.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Subtracts one from each char, then XORs it with its position (i tracks j). For example, "BB"
     * becomes "A@". An empty string returns empty.
     */
    public static String decodeString(String s) {
        char ac[] = new char[s.length()];
        s.getChars(0, s.length(), ac, 0);
        int i = 0;
        for (int j = 0; j < ac.length; i++) {
			ac[j] = (char) (ac[j] - 1 ^ i);
			j++;
		}
        return new String(ac);
    }

    /**
     * XORed once at class load with a five-character cycle; decodeString is applied later, at each
     * use.
     */
    private static String[] strings;
    static {
    	strings = new String[] {
    		"".toString(),
    		"".toString(),
    		"".toString()
    	};
    	
		// XOR each string with a repeating five-character key.
		for (int i = 0, count = (strings).length; i < count; i++) {
			char[] ac = strings[i].toCharArray();
			int j = 0;
			for (int len = ac.length; len > j; j++) {
				// The char used depends on j % 5, so the five key characters repeat along the
				// string.
				ac[j] = ((char) (ac[j] ^ ((j % 5 != 0) ? ((j % 5 != 1) ? ((j % 5 != 2) ? ((j % 5 != 3) ? '5'
						: 'P')
						: '2')
						: 'i')
						: '0')));
			}
			String new_string = new String(ac);
			System.out.println("good");
			strings[i] = (null);
			strings[i] = new_string;
		}
	}

    /**
     * Public and static, so all instances share it; advanceKey rewrites it in place, one entry per
     * frame, while keyIndex is per instance.
     */
    public static int keys[] = new int[20];
    private int keyIndex;

    static {
        keys[0] = -881290331;
        keys[1] = 1433964606;
        keys[2] = 345417248;
        keys[3] = 1789671691;
        keys[4] = 945820608;
        keys[5] = 593705056;
        keys[6] = 396068110;
        keys[7] = -1131958069;
        keys[8] = 593705056;
        keys[9] = 1408023687;
        keys[10] = 1789671691;
        keys[11] = -229380932;
        keys[12] = 1043571291;
        keys[13] = -1328842605;
        keys[14] = 2022719027;
        keys[15] = -68932463;
        keys[16] = -1874971742;
        keys[17] = 1699747739;
        keys[18] = 1611907146;
        keys[19] = 1255970023;
    }

}
