package voice.encoder;

/** Stand-in for the sonic-wave encoder's DataEncoder: bytes become lower-case hex digits. */
public class DataEncoder {
    private static final byte[] HEX = "0123456789abcdef".getBytes();

    /** Writes two hex digits per byte of src into dst from offset; returns how many were written. */
    public static int encodeData(byte[] src, byte[] dst, int offset) {
        for (int i = 0; i < src.length; i++) {
            dst[offset + 2 * i] = HEX[(src[i] >> 4) & 0x0F];
            dst[offset + 2 * i + 1] = HEX[src[i] & 0x0F];
        }
        return 2 * src.length;
    }
}
