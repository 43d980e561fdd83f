package brameza.commerce.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import java.nio.charset.StandardCharsets;

/**
 * QR codes of binary content (offline codes): each byte becomes one ISO-8859-1 character, so the
 * scanner reads the bytes back unchanged. Size in pixels, 0 = 600.
 */
public class BarcodeUtils2 {

	public static Bitmap encode(byte[] content, int size) {
		if (content == null)
			return null;
		int s = size > 0 ? size : BarcodeUtils.DEFAULT_QR_SIZE;
		return BarcodeUtils.render(new String(content, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, s, s, "ISO-8859-1");
	}

	public static Bitmap createQrCode(String content, int size) {
		return BarcodeUtils.createQRCode(content, size);
	}
}
