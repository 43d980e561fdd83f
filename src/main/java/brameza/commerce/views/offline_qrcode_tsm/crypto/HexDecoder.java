/*
 * Converts hex text to bytes after removing spaces, two characters per byte; only upper-case
 * digits are looked up.
 */
package brameza.commerce.views.offline_qrcode_tsm.crypto;

class HexDecoder {
    public static byte[] hexToBytes(String hexString) {
        // 将输入的十六进制字符串转换成字节数组 去除空格
        String hexStr = hexString.replace(" ", "");
        char[] hexChars = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int highNibble = "0123456789ABCDEF".indexOf(hexChars[2 * i]) * 16;
            int lowNibble = "0123456789ABCDEF".indexOf(hexChars[2 * i + 1]);
            // For "A5": 160 casts to -96, plus 5 gives -91, masking gives 165, stored as byte
            // 0xA5.
            bytes[i] = (byte) ((byte) highNibble + (byte) lowNibble & 0xFF);
        }
        return bytes;
    }
}
