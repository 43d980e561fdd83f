/*
 * Assembles the byte payload of an offline QR code and holds the hex, byte and timestamp helpers
 * it needs. buildOfflineCode joins, in order: the online code bytes, a fixed two-byte marker, a
 * two-byte length, the 9-byte code info from buildCodeInfo, the offline data decoded from hex, and
 * a 4-byte signature from signSegments. The signature covers code info, data and hash key
 * together. Any change to those bytes, or to how they become hex text, changes the signature.
 */
package brameza.commerce.views.offline_qrcode_tsm.qrcode;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.SignUtils;

public class OfflineQrCodeUtil {
    public static byte[] buildOfflineCode(String onlineCode, String qrCodeVersion
            , String codeId, String qrGenerateTime, String timeUnit, String qrValidTime
            , String codeType, String offlineQrData, String hashKey) {
        // hashKey is masked in the log; the other parameters appear in full.
        Log.e("V2CardOfflineQrCodeUtil", String.format("parmas= onlineCode=%s, qrCodeVersion=%s, " +
                        "codeId=%s, qrGenerateTime=%s, timeUnit=%s, qrValidTime=%s, codeType=%s, offlineQrData=%s, hashKey=%s"
                , onlineCode, qrCodeVersion, codeId, qrGenerateTime, timeUnit, qrValidTime
                , codeType, offlineQrData, "***"));
        byte[] onlineCodeByte = onlineCode.getBytes();
        byte[] soByte = new byte[]{83, 79};
        byte[] codeInfoByte = buildCodeInfo(qrCodeVersion, codeId, qrGenerateTime, timeUnit, qrValidTime, codeType);
        byte[] dataByte = org.bouncycastle.pqc.math.linearalgebra.ByteUtils.fromHexString(offlineQrData);
        // hashKey must be hex text of even length; each pair of characters becomes one key byte.
        byte[] codeSign4 = signSegments(codeInfoByte, dataByte, hexToBytes(hashKey, hashKey.length() / 2));
        // The length counts only code info, data and signature. With 20 data bytes it is
        // 9+20+4=33, intToHex gives "021", and hexStringToBytes gives bytes 0x00 0x21.
        String offTotalLenStr = intToHex(codeInfoByte.length + dataByte.length + codeSign4.length);
        byte[] offTotalLenByte = hexStringToBytes(offTotalLenStr);
        byte[] codeBytes = new byte[onlineCodeByte.length + soByte.length + 2 + codeInfoByte.length + dataByte.length + codeSign4.length];
        // LinkedHashMap keeps insertion order, and that order is the order in which the segments
        // are copied into codeBytes.
        LinkedHashMap<String, byte[]> linkedHashMap = new LinkedHashMap<String, byte[]>();
        linkedHashMap.put("onCode", onlineCodeByte);
        linkedHashMap.put("soByte", soByte);
        linkedHashMap.put("offTotalLenByte", offTotalLenByte);
        linkedHashMap.put("codeInfoByte", codeInfoByte);
        linkedHashMap.put("dataByte", dataByte);
        linkedHashMap.put("codeSign4", codeSign4);
        int index = 0;
        for (byte[] values : linkedHashMap.values()) {
            System.arraycopy(values, 0, codeBytes, index, values.length);
            index += values.length;
        }
        Log.e("脱机二维码", "codeBytes= " + org.bouncycastle.pqc.math.linearalgebra.ByteUtils.toHexString(codeBytes));
        return codeBytes;
    }
    /**
     * 生成二维码码信息(9Byte) ( 二维码版本+码标识+当前时间+时间单位+二维码有效期+码类型)
     *
     * @param qrCodeVersion  二维码版本
     * @param codeId         码标识
     * @param qrGenerateTime 当前时间时间戳
     * @param timeUnit       时间单位
     * @param qrValidTime    二维码有效期
     * @param codeType       码类型
     */
    private static byte[] buildCodeInfo(String qrCodeVersion, String codeId, String qrGenerateTime, String timeUnit
            , String qrValidTime, String codeType) {
        // Byte 0 is the version, 1 the code id, 2..5 the timestamp, 6 the time unit, 7 the valid
        // time and 8 the code type.
        byte[] codeInfoByte = new byte[9];
        System.arraycopy(numberStringToByte(qrCodeVersion),0,codeInfoByte,0,1);
        System.arraycopy(numberStringToByte(codeId),0,codeInfoByte,1,1);
        // timestampToBytes yields the low 32 bits big-endian. Reversing makes them little-endian,
        // so 0x01020304 is stored as 04 03 02 01.
        byte[] timestampByte = timestampToBytes(qrGenerateTime);
        byte[] reverseBytes = reverseBytes(timestampByte);
        System.arraycopy(reverseBytes,0,codeInfoByte,2,4);
        System.arraycopy(numberStringToByte(timeUnit),0,codeInfoByte,6,1);
        System.arraycopy(numberStringToByte(qrValidTime),0,codeInfoByte,7,1);
        System.arraycopy(numberStringToByte(codeType),0,codeInfoByte,8,1);
        return codeInfoByte;
    }

    /**
     * 将码信息、数据和hashKey拼接后转为十六进制串做摘要，再取摘要的前4字节.
     *
     * @param codeInfoByte
     * @param dataByte     原始二维码数据
     * @param hashKey
     */
    private static byte[] signSegments(byte[] codeInfoByte, byte[] dataByte, byte[] hashKey) {
        byte[] codeSign3Byte = new byte[codeInfoByte.length + dataByte.length + hashKey.length];
        System.arraycopy(codeInfoByte, 0, codeSign3Byte, 0, codeInfoByte.length);
        System.arraycopy(dataByte, 0, codeSign3Byte, codeInfoByte.length, dataByte.length);
        System.arraycopy(hashKey, 0, codeSign3Byte, codeInfoByte.length + dataByte.length, hashKey.length);
        // The hash runs over the upper-case hex text of the bytes, not over the bytes themselves,
        // so the text's case affects the signature.
        String offSign3 = bytesToHex(codeSign3Byte);
        String sign_hash = SignUtils.hashString(offSign3); //摘要
        // Stores the code info and data hex in preferences, with the hash key replaced by
        // asterisks.
        PrefsUtils.putString("offline2_hex_before_sha1",bytesToHex(codeInfoByte) + bytesToHex(dataByte) + "***");
        // The hash text needs at least 8 hex characters, because 4 bytes are taken next.
        byte[] codeSign4Byte = hexToBytes(sign_hash, sign_hash.length()/ 2);
        //取前4字节
        byte[] sign4_ptr0 = copyRange(codeSign4Byte, 0, 4);
        return sign4_ptr0;
    }

    private static byte[] numberStringToByte(String value) {
        int tempValue = Integer.parseInt(value);
        byte[] bytes = intToByte(tempValue);
        return bytes;
    }

    private static byte[] intToByte(int res) {
        byte[] targets = new byte[1];
        int temp = 0xff;// 1111 1111
        // Values outside the short range give null. Otherwise only the low 8 bits are kept, so 300
        // (0x12C) becomes 0x2C.
        if (res < Short.MIN_VALUE || res > Short.MAX_VALUE) {
            return null;
        }
        targets[0] = (byte) (res & temp); // 最低位
        return targets;
    }

    private static byte[] hexToBytes(String hex, int length) {
        byte[] bytes = new byte[length];
        byte[] hexBytes = hex.getBytes();
        // Reads 2*length characters; callers pass half the text length so that every pair is used.
        for (int n = 0; n < length; n++) {
            bytes[n] = combineNibbles(hexBytes[2 * n], hexBytes[2 * n + 1]);
        }
        return bytes;
    }

    private static byte combineNibbles(byte high, byte low) {
        byte[] highArr = new byte[1];
        byte[] lowArr = new byte[1];
        highArr[0] = high;
        lowArr[0] = low;
        String highStr = new String(highArr);
        String lowStr = new String(lowArr);
        // Each input byte is one ASCII hex digit, upper or lower case, decoded to 0..15; anything
        // else makes Byte.decode throw NumberFormatException. 'A' and '5' give 10<<4|5 = 165,
        // stored as 0xA5.
        byte highb = Byte.decode("0x" + highStr).byteValue();
        byte lowb = Byte.decode("0x" + lowStr).byteValue();
        return (byte) (highb << 4 | lowb);
    }

    /**
     * 获取当前时间戳(秒)
     */
    public static String currentTimeSeconds() {
        // Gives whole seconds since the epoch, the form timestampToBytes expects for
        // qrGenerateTime.
        long time = System.currentTimeMillis() / 1000;
        String str = String.valueOf(time);
        return str;
    }

    /**
     * 字节到十六进制字符.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = data.length;
        String hexCodes = "0123456789ABCDEF"; // 十六进制参考表
        char[] hexChars = hexCodes.toCharArray();
        char[] hexTxts = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "FF".
            int value = ((int) data[i]) & 0xFF;
            hexTxts[i * 2] = hexChars[value >>> 4]; // 左边4位
            hexTxts[i * 2 + 1] = hexChars[value & 0x0F]; // 右边四位
        }
        return new String(hexTxts);
    }

    /**
     * 二进制数据中copy指定范围的字节
     */
    public static byte[] copyRange(byte[] data, int offset, int size) {
        byte[] range = new byte[size];
        System.arraycopy(data, offset, range, 0, size);
        return range;
    }


    public static byte[] timestampToBytes(String timestanpString) {
        long timestampLong = Long.parseLong(timestanpString);
        byte[] timestampByte = longToBytes(timestampLong);
        //copy时间戳 4--8 byte
        byte[] tempByte = copyRange(timestampByte, 4, 4);

        return tempByte;
    }

    public static byte[] longToBytes(long l) {
        // An long needs eight bytes, so create the ByteBuffer with size 8.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putLong(l);
        return bb.array();
    }

    public static byte[] hexStringToBytes(String hexString) {
        String bala = "0000";
        // Upper-casing lets lower-case input through. Padding with four zeros guarantees at least
        // four characters for the substring below.
        hexString = bala + hexString.toUpperCase().trim();
        // 只取最后4个十六进制字符(2字节)
        hexString = hexString.substring(hexString.length() - 4);

        // The result is always 2 bytes, so values above 0xFFFF lose their upper digits; a non-hex
        // character returns null instead.
        byte[] ret = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int high = hexString.charAt(i);
            int value;
            if (high >= '0' && high <= '9') {
                value = (high - '0') * 16;
            } else {
                if (high < 'A' || high > 'F') {
                    return null;
                }
                value = (high - 'A' + 10) * 16;
            }
            i++;
            int low = hexString.charAt(i);
            if (low >= '0' && low <= '9') {
                low = low - '0';
            } else {
                if (low < 'A' || low > 'F') {
                    return null;
                }
                low = low - 'A' + 10;
            }
            // Here i is the odd index of the pair, so i/2 is 0 and then 1. For "0021" this stores
            // 0x00 and then 0x21.
            ret[i / 2] = (byte) (value + low);
        }
        return ret;
    }

    public static String intToHex(int index) {
        StringBuffer hex = new StringBuffer();
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        while (index != 0) {
            // Digits come out least significant first and are reversed below: 33 appends '1' then
            // '2', which reverses to "21".
            hex.append(digits[index % 16]);
            index = index / 16;
        }
        String orgStr = hex.reverse().toString();
        // 循环结束后index为0，因此总是补一个前导0
        if (index <= 15) {
            // With 33 this yields "021"; with 0 it yields "0".
            orgStr = "0" + orgStr;
        }
        return orgStr;
    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes too.
     */
    public static byte[] reverseBytes(byte[] bytes) {
        int len = bytes.length;
        byte temp;
        for (int idx = 0; idx < len / 2; idx++) {
            temp = bytes[idx];
            bytes[idx] = bytes[len - 1 - idx];
            bytes[len - 1 - idx] = temp;
        }
        return bytes;
    }
}
