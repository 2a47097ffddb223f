package obvovan.app.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Keyed encoding of stored payloads. Each printable ASCII character is
 * mirrored within the printable range around a point taken from the key, other
 * bytes stay; so the transform is its own inverse: applied to its output it
 * gives the payload back.
 */
public class PayloadCipher {
    /**
     * The printable range covers bytes 33 to 126, '!' to '~'. Space, control and non-ASCII bytes
     * are left unchanged.
     */
    private static final int FIRST = 33;

    private static final int RANGE = 94;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] key;

    private final byte[][] payload;

    public PayloadCipher(String key, byte[][] payload) {
        this.key = key.getBytes(UTF8);
        this.payload = payload;
    }

    /**
     * @return the transformed payload parts, joined
     */
    public String transform() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int k = 0;
        for (byte[] part : payload) {
            for (byte b : part) {
                if (b >= FIRST && b < FIRST + RANGE) {
                    // The key index advances only on transformed bytes. Example with key byte 65
                    // and b 33 ('!'): floorMod(65 - 0, 94) = 65, giving 98 ('b'). Applied again,
                    // floorMod(65 - 65, 94) = 0, giving 33 back.
                    int mirror = key.length == 0 ? 0 : key[k++ % key.length];
                    b = (byte) (FIRST + Math.floorMod(mirror - (b - FIRST), RANGE));
                }
                out.write(b);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }
}
