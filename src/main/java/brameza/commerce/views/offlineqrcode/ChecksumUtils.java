/*
 * Folds bytes with XOR; null or empty gives 0, and {0x0F, 0x03} gives 0x0C.
 */
package brameza.commerce.views.offlineqrcode;

/**
 * 校验字节: 所有字节的异或
 */
public class ChecksumUtils {

    public static byte checksum(byte[] data) {
        byte sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum ^= b;
            }
        }
        return sum;
    }
}
