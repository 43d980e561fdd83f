/*
 * Converts between integers, hex text, bit strings, characters and byte arrays, and wraps DES
 * encryption for the frame builders. toPaddedHex produces fixed-width uppercase hex while
 * bytesToHex produces lowercase. hexToBytes, hexToInt and hexToBitString upper-case their input
 * first, so they accept either case. All methods are static and keep no state.
 */
package app.device.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class HexCodec {
  /**
   * Returns exactly length hex digits, zero-filled on the left or cut to the low-order digits. For
   * example, 5 with length 4 gives "0005", and 0x1ABCD with length 4 gives "ABCD". Negative values
   * use Long.toHexString's 16-digit two's complement, so -1 with length 2 gives "FF".
   */
  public static String toPaddedHex(long value, int length) {
    String digit = Long.toHexString(value);
    if ((digit.length() % 2) == 1) {
      digit = "0".concat(String.valueOf(digit));
    }
    return padLeft(digit.toUpperCase(), length);
  }

  /**
   * Returns the rightmost length characters after zero-filling. The substring start is 0 when
   * digit is shorter than length and digit.length() - length when it is longer.
   */
  public static String padLeft(String digit, int length) {
    String prefix = "";
    if (length - digit.length() > 0) {
      for (int i = 0; i < (length - digit.length()); i += 1) {
        prefix = "0".concat(String.valueOf(prefix));
      }
    }
    return (prefix + digit).substring(prefix.length() + digit.length() - length);
  }

  /**
   * Writes two lowercase digits per byte, so {0x0A, 0xFF} gives "0aff". A null or zero-length
   * array returns null.
   */
  public static String bytesToHex(byte[] bArray) {
    StringBuilder sb = new StringBuilder("");
    String sTemp = "";
    if ((bArray == null) || (bArray.length <= 0)) {
      return null;
    }
    for (int i = 0; i < bArray.length; i += 1) {
      // The mask stops a negative byte from expanding to eight hex digits.
      sTemp = Integer.toHexString(255 & bArray[i]);
      if (sTemp.length() < 2) {
        sb.append(0);
      }
      sb.append(sTemp);
    }
    return sb.toString();
  }

  /**
   * Reads two digits per byte, high nibble first. An odd trailing digit is ignored, and null or
   * empty input returns null.
   */
  public static byte[] hexToBytes(String str) {
    if ((str == null) || str.equals("")) {
      return null;
    }
    str = str.toUpperCase();
    int iLen = str.length() / 2;
    char[] cBuff = str.toCharArray();
    byte[] bBuff = new byte[iLen];
    for (int i = 0; i < iLen; i += 1) {
      bBuff[i] = (byte) (((byte) ("0123456789ABCDEF".indexOf(cBuff[(2 * i)]) << 4)) | (byte) ("0123456789ABCDEF".indexOf(cBuff[(2 * i) + 1])));
    }
    return bBuff;
  }

  /**
   * Joins the arrays in list order. A null element makes write throw.
   */
  public static byte[] concatBytes(ArrayList<byte[]> byteList) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    for (int c = 0; c < byteList.size(); c += 1) {
      outputStream.write(byteList.get(c));
    }
    return outputStream.toByteArray();
  }

  /**
   * Builds a fresh DES key from the first 8 key bytes on each call. "DES" uses the provider's
   * default mode and padding, which in the standard JDK provider is ECB with PKCS5 padding, so an
   * 8-byte input yields 16 bytes. Any failure, such as a key shorter than 8 bytes, prints the
   * stack trace and returns null.
   */
  public static byte[] desEncrypt(byte[] bytesInput, byte[] bytesKey) {
    try {
      byte[] result = null;
      SecureRandom secureRandom = new SecureRandom();
      DESKeySpec desKeySpec = new DESKeySpec(bytesKey);
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, secureRandom);
      result = cipher.doFinal(bytesInput);
      return result;
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  // reads each 8-bit group as a sign bit followed by a 7-bit magnitude
  public static byte[] bitStringToBytes(String bString) {
    // Takes hex text and expands it with hexToBitString. "85" gives sign 1 and magnitude 5, so the
    // byte is -5 (0xFB). Hex pairs below 80 pass through unchanged, and an odd trailing digit is
    // dropped.
    String polarBit;
    int lenBits = bString.length() / 2;
    int lenBytes = lenBits;
    byte[] polarByte = new byte[lenBytes];
    String binaryString = hexToBitString(bString);
    for (int i = 0; i < lenBits; i = i + 1) {
      polarBit = binaryString.substring(8 * i, 8 * i + 1);
      polarByte[i] = (byte) bitStringToInt(binaryString.substring(8 * i + 1, 8 * (i + 1)));
      if (polarBit.charAt(0) == '1') {
        polarByte[i] = (byte) (0 - polarByte[i]);
      }
    }
    return polarByte;
  }

  /**
   * Appends each character's code in hex with no padding, so "6a" gives "3661". A code below 0x10
   * adds only one digit.
   */
  public static String stringToHex(String s) {
    String hexS = "";
    int len = s.length();
    for (int i = 0; i < len; i = i + 1) {
      hexS = hexS + Integer.toHexString(s.charAt(i));
    }
    return hexS;
  }

  /**
   * Sums each digit times a power of 16 from the right, so "1F" gives 31. Any character that is
   * not 0-9 is valued by its offset from 'A', and a sum above int range is clamped to
   * Integer.MAX_VALUE by the double-to-int cast.
   */
  public static int hexToInt(String hexStr) {
    hexStr = hexStr.toUpperCase();
    int len = hexStr.length();
    int a = 0;
    for (int i = len; i > 0; i = i - 1) {
      int b = (int) hexStr.charAt(i - 1);
      if (b >= 48 && b <= 57) {
        b = b - 48;
      } else {
        b = b - 65 + 10;
      }
      a = (int) (a + Math.pow(16, len - i) * b);
    }
    return a;
  }

  /**
   * Gives four bits per digit, most significant first, so "A5" gives "10100101". A character
   * outside 0-9 and A-F adds nothing, which shifts every later group.
   */
  public static String hexToBitString(String hexStr) {
    hexStr = hexStr.toUpperCase();
    String bString = "";
    int len = hexStr.length();
    for (int i = 0; i < len; i = i + 1) {
      switch (hexStr.charAt(i)) {
      case '0': {
        bString = bString + "0000";
        break;
      }
      case '1': {
        bString = bString + "0001";
        break;
      }
      case '2': {
        bString = bString + "0010";
        break;
      }
      case '3': {
        bString = bString + "0011";
        break;
      }
      case '4': {
        bString = bString + "0100";
        break;
      }
      case '5': {
        bString = bString + "0101";
        break;
      }
      case '6': {
        bString = bString + "0110";
        break;
      }
      case '7': {
        bString = bString + "0111";
        break;
      }
      case '8': {
        bString = bString + "1000";
        break;
      }
      case '9': {
        bString = bString + "1001";
        break;
      }
      case 'A': {
        bString = bString + "1010";
        break;
      }
      case 'B': {
        bString = bString + "1011";
        break;
      }
      case 'C': {
        bString = bString + "1100";
        break;
      }
      case 'D': {
        bString = bString + "1101";
        break;
      }
      case 'E': {
        bString = bString + "1110";
        break;
      }
      case 'F': {
        bString = bString + "1111";
        break;
      }
      }
    }
    return bString;
  }

  /**
   * Turns each two-digit pair into one character through hexToInt, so "3641" gives "6A". An odd
   * trailing digit is ignored.
   */
  public static String hexToText(String hexString) {
    String resultMsg = "";
    int len = hexString.length() / 2;
    for (int i = 0; i < len; i = i + 1) {
      int j = 2 * i;
      resultMsg = resultMsg + String.valueOf((char) hexToInt(hexString.substring(j, j + 2)));
    }
    return resultMsg;
  }

  /**
   * Reads the string as binary with the most significant bit first, so "0000101" gives 5.
   */
  public static int bitStringToInt(String bitString) {
    int len = bitString.length();
    int intResult = 0;
    for (int i = len; i > 0; i = i - 1) {
      intResult = (int) (intResult + Math.pow(2, len - i) * (bitString.charAt(i - 1) - '0'));
    }
    return intResult;
  }
}
