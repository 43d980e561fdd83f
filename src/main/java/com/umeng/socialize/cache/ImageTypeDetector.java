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
	public static final String[] imageTypes = { "jpeg", "gif", "png", "bmp",
			"pcx", "iff", "ras", "pbm", "pgm", "ppm", "psd", "swf" };

	public static String detectImageType(byte[] imagedata) {
		InputStream context = null;
		try {
			context = new ByteArrayInputStream(imagedata);
			// read returns -1 past the end, so empty or one-byte input matches no signature and
			// yields an empty string.
			int header = context.read();
			int header2 = context.read();

			// Order matters where first bytes repeat: 'F' is checked against both 'O' and 'W', and
			// 'P' is tried after the others.
			if ((header == 'G') && (header2 == 'I'))
				return imageTypes[1];
			else if ((header == 137) && (header2 == 'P'))
				return imageTypes[2];
			else if ((header == 255) && (header2 == 216))
				return imageTypes[0];
			else if ((header == 'B') && (header2 == 'M'))
				return imageTypes[3];
			else if ((header == 10) && (header2 < 6))
				return imageTypes[4];
			else if ((header == 'F') && (header2 == 'O'))
				return imageTypes[5];
			else if ((header == 'Y') && (header2 == 166))
				return imageTypes[6];
			else if (header == 'P' && header2 >= 49 && header2 <= 54)
				return imageTypes[7 + ((header2 - 49) % 3)];
			else if (header == '8' && header2 == 'B')
				return imageTypes[10];
			else if (header == 'F' && header2 == 'W')
				return imageTypes[11];
			else
				return "";
		} catch (Exception e) {
			SocialLog.logError(LogMessages.Stream.DETECT_TYPE_FAILED,e);
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (IOException e) {
					SocialLog.logError(LogMessages.Stream.CLOSE_FAILED,e);
				}
			}
		}
		return "";
	}


}
