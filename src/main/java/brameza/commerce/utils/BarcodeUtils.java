/*
 * Turns text into pay-code bitmaps: every public method goes through render, which encodes with
 * ZXing and paints each module black or white into an ARGB_8888 bitmap. BarcodeUtils2 reuses
 * render and the default QR size.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Pay-code images with ZXing: a QR code (size in pixels, 0 = 600) or a CODE_128 bar code. An
 * empty or unencodable text gives null.
 */
public class BarcodeUtils {
	static final int DEFAULT_QR_SIZE = 600;

	static Bitmap render(String content, BarcodeFormat format, int width, int height, String charset) {
		if (StringUtils.isEmpty(content))
			return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, charset);
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
			// ZXing may return a matrix larger than the requested size when the code needs more
			// modules, so the bitmap takes the matrix's size.
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap createQRCode(String content, int size) {
		// A zero or negative size falls back to 600, so createQRCode(text, 0) requests 600x600.
		int s = size > 0 ? size : DEFAULT_QR_SIZE;
		return render(content, BarcodeFormat.QR_CODE, s, s, "UTF-8");
	}

	public static Bitmap createQrCode(String content, int size) {
		return createQRCode(content, size);
	}

	public static Bitmap encode(String content, int size) {
		return createQRCode(content, size);
	}

	public static Bitmap createBarCode(String content) {
		// The request is a fixed 800x200 at every call.
		return render(content, BarcodeFormat.CODE_128, 800, 200, "UTF-8");
	}
}
