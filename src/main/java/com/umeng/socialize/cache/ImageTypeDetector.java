/*
 * Guesses an image format from the first two bytes of the data and returns a lower-case name from
 * imageTypes. It returns an empty string when nothing matches or reading fails.
 */
package com.umeng.socialize.cache;

import com.umeng.socialize.utils.LogMessages;
import com.umeng.socialize.utils.SocialLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据图片数据的文件头识别图片的类型，返回文件的后缀名
 */
public class ImageTypeDetector {
	/**
	 * The checks below index into this array by position, so reordering it changes which name each
	 * byte pair returns.
	 */
	public static final String[] imageTypes = { "jpeg", "gif", "png", "bmp",
			"pcx", "iff", "ras", "pbm", "pgm", "ppm", "psd", "swf" };

	public static String detectImageType(byte[] imagedata) {
		InputStream input = null;
		try {
			input = new ByteArrayInputStream(imagedata);
			// For empty data both reads return -1 and nothing matches; a single byte 10 still
			// gives "pcx" because -1 is below 6.
			int firstByte = input.read();
			int secondByte = input.read();

			// Checks run top to bottom and the first match returns. For first byte 'P', a second
			// byte from '1' to '6' picks index 7 to 9 by (secondByte - 49) % 3: 'P','5' gives 4 %
			// 3 = 1, index 8, "pgm".
			if ((firstByte == 'G') && (secondByte == 'I'))
				return imageTypes[1];
			else if ((firstByte == 137) && (secondByte == 'P'))
				return imageTypes[2];
			else if ((firstByte == 255) && (secondByte == 216))
				return imageTypes[0];
			else if ((firstByte == 'B') && (secondByte == 'M'))
				return imageTypes[3];
			else if ((firstByte == 10) && (secondByte < 6))
				return imageTypes[4];
			else if ((firstByte == 'F') && (secondByte == 'O'))
				return imageTypes[5];
			else if ((firstByte == 'Y') && (secondByte == 166))
				return imageTypes[6];
			else if (firstByte == 'P' && secondByte >= 49 && secondByte <= 54)
				return imageTypes[7 + ((secondByte - 49) % 3)];
			else if (firstByte == '8' && secondByte == 'B')
				return imageTypes[10];
			else if (firstByte == 'F' && secondByte == 'W')
				return imageTypes[11];
			else
				return "";
		} catch (Exception e) {
			// A null array fails in the ByteArrayInputStream constructor; the error is logged and
			// the method ends at the final empty-string return.
			SocialLog.logError(LogMessages.Stream.DETECT_TYPE_FAILED,e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					SocialLog.logError(LogMessages.Stream.CLOSE_FAILED,e);
				}
			}
		}
		return "";
	}


}
