/*
 * Helpers for the offline QR code: they turn minute counts and expiry dates into display values,
 * clear the cache directory, and build the binary QR payload. buildPacket writes the bytes of
 * single_max_amount first, then the markers 'S' 'O', two ChecksumUtils check bytes taken over
 * buildHeader, the same 10 header bytes, and the ciphertext. The header relies on the hex helpers:
 * each single field becomes one byte, offline_cnt becomes 4 little-endian bytes via
 * intStringToBytes, and the ciphertext length becomes 2 big-endian bytes via hexTailToBytes.
 */
package brameza.commerce.views.offlineqrcode;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OfflineQrUtils {

    /**
     * 时间单位向上取整
     *
     * @param time 单位为分钟
     * @return 返回一个map, 键为取整后的数值, 值为单位类型(1分钟,2小时,3天)
     */
    public static Map<Integer, Integer> toTimeUnitMap(String time) {
        Map<Integer, Integer> map = new HashMap<>();
        // Non-numeric input throws NumberFormatException, and the returned map always holds
        // exactly one entry.
        int rt_timeint = Integer.parseInt(time);
        int rt_time = 0;
        int rt_time_type;
        // Traces: -5 gives {1:1}; 45 gives {45:1}; 90 % 60 != 0, so 90 gives 90/60+1 = {2:2}; 1380
        // and above round up to days, so 1380 gives {1:3} and 2881 gives {3:3}. Zero matches none
        // of the first three tests and reaches the day branch as {0:3}.
        if (rt_timeint < 0) {
            rt_time = 1;
            rt_time_type = 1;
        } else if (rt_timeint >= 1 && rt_timeint < 60) {
            rt_time = rt_timeint;
            rt_time_type = 1;
        } else if (rt_timeint >= 60 && rt_timeint < 1380) {//大于一小时小于23小时
            if (rt_timeint % 60 == 0)
                rt_time = rt_timeint / 60;
            else
                rt_time = rt_timeint / 60 + 1;
            rt_time_type = 2;
        } else {
            if (rt_timeint % 1440 == 0)
                rt_time = rt_timeint / 1440;
            else
                rt_time = rt_timeint / 1440 + 1;
            rt_time_type = 3;
        }
        map.put(rt_time, rt_time_type);
        return map;
    }

    /**
     * 判断到期时间距离现在是否还有至少指定的天数
     *
     * @param expired_time   过期时间
     * @param notice_in_days 提示天数
     * @return true表示剩余天数不少于提示天数
     */
    public static boolean hasDaysRemaining(String expired_time, String notice_in_days) {
        //计算到期时间距离现在的天数
        int notice_days = Integer.parseInt(notice_in_days);
        // daysUntil truncates toward zero, so an expiry 47 hours away counts as 1 day and is below
        // a notice of "2"; one that passed less than a day ago counts as 0.
        Long rt_days = daysUntil(expired_time);
        boolean flag = rt_days >= notice_days;
        return flag;
    }

    /**
     * 计算到期时间距离现在的天数
     *
     * @param endDate 截至时间
     * @return 天数
     */
    private static Long daysUntil(String endDate) {
        Long now = System.currentTimeMillis();
        // The date is parsed as midnight in the default time zone. An unparseable date makes
        // parseTime return the current time, which gives 0 days.
        Long endTime = parseTime(endDate, "yyyyMMdd");

        // Integer division by 86,400,000 ms per day, so 36 hours left gives 1.
        return (endTime - now) / (24 * 3600 * 1000);
    }

    /**
     * 时间字符串转换为milliseconds
     */
    public static long parseTime(String dateStr, String format) {
        // The pattern uses the default locale. On a ParseException, date keeps the new Date() made
        // below, so the result is the current time and no error is raised.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 检测文件是否存在
     */
    public static boolean fileExists(String strFile) {
        // Any exception, such as the NullPointerException that new File throws for a null path,
        // also gives false.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 删除目录及其内容后重新创建
     */
    public static void recreateDir(String path) {
        // Deletes the path and everything under it, then makes the directory and any missing
        // parents again; a plain file at the path is replaced by a directory.
        File dir = new File(path);
        deleteRecursively(dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 递归删除文件和文件夹
     */
    private static void deleteRecursively(File file) {
        // Files go first and directories only after their children, because File.delete removes
        // only empty directories. A null listFiles result is handled like an empty directory, and
        // a path that does not exist is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }

            for (File f : childFile) {
                deleteRecursively(f);
            }
            file.delete();
        }
    }

    /**
     * 字符串 → 字节数组,每两个字符合并为一个字节
     *
     * @param strS 字符串
     * @param len  生成的字节数组的长度
     */
    public static byte[] hexStringToBytes(String strS, int len) {
        // Reads 2*len bytes of strS, so strS needs at least that many characters; each pair is two
        // hex digits, so "A3" becomes 0xA3.
        byte[] bytes = new byte[len];
        byte[] bb = strS.getBytes();
        for (int i = 0; i < len; i++) {
            bytes[i] = combineNibbles(bb[2 * i], bb[2 * i + 1]);
        }
        return bytes;
    }

    private static byte combineNibbles(byte b0, byte b1) {
        // Byte.decode reads each single character as a hex number from 0 to 15, and the shift by 4
        // puts the first one in the high nibble. A non-hex character throws NumberFormatException.
        return (byte) ((Byte.decode("0x" + new String(new byte[]{b0})) << 4)
                | Byte.decode("0x" + new String(new byte[]{b1})));
    }

    /**
     * 生成带有2个长度字节的密文字节流
     *
     * @param hexString 十六进制密文
     * @return 带有2个长度字节的密文字节流
     */
    public static byte[] buildLengthPrefixedBytes(String hexString) {
        // 密文字节长度转换为2个字节
        byte[] lenBytes = hexTailToBytes(Integer.toHexString(hexString.length() / 2).toUpperCase());
        System.out.println(lenBytes);
        //字节数组长度为密文长度除以2，因为两个十六进制字符转为1个字节,再加上2字节长度
        byte[] datas = new byte[hexString.length() / 2 + 2];
        //填长度
        System.arraycopy(lenBytes, 0, datas, 0, 2);
        //密文转字节
        byte[] key = hexStringToBytes(hexString, hexString.length() / 2);
        //拼接密文和其长度（4 → 00 04）
        System.arraycopy(key, 0, datas, 2, key.length);
        // For 8 hex characters the length is 4, hexTailToBytes gives 00 04, and the result is 6
        // bytes: 00 04 followed by the 4 ciphertext bytes. A length above 0xFFFF keeps only its
        // low 16 bits.
        return datas;
    }

    /**
     * 构造二维码
     *
     * @param type              编码类型
     * @param ver               版本号
     * @param qrversion         二维码版本
     * @param identificat       识别号
     * @param offline_cnt       脱机码计数
     * @param single_max_amount 写入数据开头的字符串
     * @param cardno            十六进制密文
     * @return 二维码字节流
     */
    public static byte[] buildPacket(String type, String ver, String qrversion, String identificat, String offline_cnt, String single_max_amount, String cardno) {
        byte[] datas;
        int len_bytes = 0;
        // The offsets below fit only when single_max_amount gives exactly 20 bytes: with n
        // ciphertext bytes the array is then 20+14+n = 34+n long, and the n+2 length-prefixed
        // bytes copied at 32 end exactly at its end.
        len_bytes = single_max_amount.length() + 4 + 2 + 8 + cardno.length() / 2;

        datas = new byte[len_bytes];
        byte[] len_cardno = single_max_amount.getBytes();
        byte[] cardno_hex_bytes = buildLengthPrefixedBytes(cardno);
        // Markers sit at 20-21, and the check bytes at 22-23 cover the header that is also written
        // at 24-33.
        datas[20] = 0x53;// 'S'
        datas[21] = 0x4F;// 'O'
        datas[22] = computeFirstCheckByte(type, ver, qrversion, identificat, offline_cnt, cardno);
        datas[23] = computeSecondCheckByte(type, ver, qrversion, identificat, offline_cnt, cardno);
        // The bytes of single_max_amount in the default charset fill the start, ahead of the
        // markers.
        System.arraycopy(len_cardno, 0, datas, 0, len_cardno.length);
        // 编码类型
        System.arraycopy(encodeNumberByte(type), 0, datas, 24, 1);
        // 版本
        System.arraycopy(encodeNumberByte(ver), 0, datas, 25, 1);
        // 二维码版本
        System.arraycopy(encodeNumberByte(qrversion), 0, datas, 26, 1);
        // 识别号
        System.arraycopy(encodeNumberByte(identificat), 0, datas, 27, 1);
        // 脱机码计数
        System.arraycopy(intStringToBytes(offline_cnt), 0, datas, 28, 4);
        // 带长度前缀的密文
        System.arraycopy(cardno_hex_bytes, 0, datas, 32, cardno_hex_bytes.length);
        return datas;
    }

    /**
     * 对头部计算校验字节
     */
    private static byte computeFirstCheckByte(String type, String ver, String qrversion, String identificat, String offline_cnt, String cardno) {
        // Checksum of the 10-byte header alone.
        return ChecksumUtils.checksum(buildHeader(type, ver, qrversion, identificat, offline_cnt, cardno));
    }

    /**
     * 对头部与附加数据拼接后的字节计算校验字节
     */
    private static byte computeSecondCheckByte(String type, String ver, String qrversion, String identificat, String offline_cnt, String cardno) {
        // The same header is copied into one array with the remaining-data bytes after it, and
        // that array is checksummed.
        byte[] header = buildHeader(type, ver, qrversion, identificat, offline_cnt, cardno);
        byte[] remainData = "".getBytes();
        byte[] engineData = new byte[header.length + remainData.length];
        System.arraycopy(header, 0, engineData, 0, header.length);
        System.arraycopy(remainData, 0, engineData, header.length, remainData.length);
        return ChecksumUtils.checksum(engineData);
    }

    /**
     * 构造10字节头部信息
     */
    public static byte[] buildHeader(String type, String ver, String qrversion, String identificat, String offline_cnt, String cardno) {
        int len_rt;
        byte[] datas;

        // Layout: bytes 0-3 hold type, ver, qrversion and identificat as single bytes, 4-7 hold
        // offline_cnt little-endian, and 8-9 hold the ciphertext byte length big-endian.
        len_rt = 10;
        datas = new byte[len_rt];

        // The byte length is half the hex length, so 16 hex characters give 8, written as 00 08.
        byte[] len_rtCardno_bytes = hexTailToBytes(Integer.toHexString(cardno.length() / 2).toUpperCase());

        System.arraycopy(encodeNumberByte(type), 0, datas, 0, 1);
        System.arraycopy(encodeNumberByte(ver), 0, datas, 1, 1);
        System.arraycopy(encodeNumberByte(qrversion), 0, datas, 2, 1);
        System.arraycopy(encodeNumberByte(identificat), 0, datas, 3, 1);
        System.arraycopy(intStringToBytes(offline_cnt), 0, datas, 4, 4);
        System.arraycopy(Objects.requireNonNull(len_rtCardno_bytes), 0, datas, 8, len_rtCardno_bytes.length);

        return datas;
    }

    public static byte[] encodeNumberByte(String s) {
        // Non-numeric input throws NumberFormatException.
        return intToSingleByte(Integer.parseInt(s));
    }

    public static byte[] intToSingleByte(int i) {
        final byte[] b = new byte[1];

        // Values outside the short range return null; inside it only the low 8 bits are kept, so
        // 300 becomes 0x2C and -1 becomes 0xFF.
        if (i < Short.MIN_VALUE || i > Short.MAX_VALUE)
            return null;
        b[0] = (byte) (i & 0xff);
        return b;
    }

    public static byte[] hexTailToBytes(String s) {
        // Padding with four zeros and keeping the last four digits always yields 2 big-endian
        // bytes: "4" becomes "0004", which gives 00 04. Lower-case digits pass through
        // toUpperCase, and any non-hex character returns null.
        s = "0000" + s.toUpperCase().trim();
        String str = s;
        str = str.substring(str.length() - 4);
        byte[] ret = new byte[str.length() / 2];

        // i moves forward twice per pass, so after the second digit it is odd and i / 2 is the
        // byte index: i=1 gives 0 and i=3 gives 1.
        for (int i = 0; i < str.length(); i++) {
            int first,last;
            char a, b;
            int c;
            a = str.charAt(i);
            if ((a >= 0x30 && a <= 0x39))
                first = ((a - 0x30) * 16);
            else if ((a >= 0x41 && a <= 0x46))
                first = ((a - 0x37) * 16);
            else
                return null;

            i++;
            b = str.charAt(i);
            if ((b >= 0x30 && b <= 0x39))
                last = (b - 0x30);
            else if ((b >= 0x41 && b <= 0x46))
                last = (b - 0x37);
            else
                return null;

            c = first + last;
            ret[i / 2] = (byte) c;

        }
        return ret;
    }

    public static byte[] hexTail8ToBytes(String s) {
        // Works like hexTailToBytes but pads to eight digits, so it yields 4 big-endian bytes.
        s = "00000000" + s.toUpperCase().trim();
        String str = s;
        str = str.substring(str.length() - 8);
        byte[] ret = new byte[str.length() / 2];

        for (int i = 0; i < str.length(); i++) {
            int first,last;
            char a, b;
            int c;
            a = str.charAt(i);
            if ((a >= 0x30 && a <= 0x39))
                first = ((a - 0x30) * 16);
            else if ((a >= 0x41 && a <= 0x46))
                first = ((a - 0x37) * 16);
            else
                return null;

            i++;
            b = str.charAt(i);
            if ((b >= 0x30 && b <= 0x39))
                last = (b - 0x30);
            else if ((b >= 0x41 && b <= 0x46))
                last = (b - 0x37);
            else
                return null;

            c = first + last;
            ret[i / 2] = (byte) c;

        }
        return ret;
    }

    public static byte[] intStringToBytes(String strInt) {
        // For "300": 0x12C becomes "12C", which gives 00 00 01 2C, reversed to 2C 01 00 00, the
        // little-endian form written into the header and the packet.
        return reverseBytes(Objects.requireNonNull(hexTail8ToBytes(intToHexString(Integer.parseInt(strInt)))));
    }

    public static String intToHexString(int i) {
        StringBuffer hexStringBuffer = new StringBuffer();
        int temp_i = 0;
        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        temp_i = i;
        // Digits are collected least significant first and reversed afterwards. Zero skips the
        // loop and becomes "0", and values up to 15 get a leading "0", so 10 becomes "0A". A
        // negative i gives a negative digit index and throws ArrayIndexOutOfBoundsException.
        while (temp_i != 0) {
            hexStringBuffer.append(chars[temp_i % 16]);
            temp_i = temp_i / 16;
        }
        String hexString = hexStringBuffer.reverse().toString();
        if (i <= 15) {
            hexString = "0" + hexString;
        }
        return hexString;
    }

    // big/little endian convert
    public static byte[] reverseBytes(byte[] array) {
        byte temp;
        // Swaps in place and returns the same array, so the caller's array is changed.
        for (int i = 0; i < array.length / 2; i++) {
            temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
        return array;
    }

}
