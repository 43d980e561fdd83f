/*
 * Compound view that inflates its layout into itself as a vertical LinearLayout and shows a door
 * code both as text and as a QR image. setData() stores the code and fills every view.
 * refreshCode() reuses that stored code, so it must come after setData(). The two listener setters
 * leave what a click does to the caller.
 */
package brameza.commerce.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;

/**
 * Door-open card: the holder's name, the time, the door code as a QR image and as digits, and a
 * refresh button. refreshCode() stamps the current time and draws the QR again.
 */
public class CustomOpenDoorLayout extends LinearLayout {

	private final TextView nameText;
	private final TextView timeText;
	private final TextView codeText;
	private final ImageView qrImage;
	private final Button refreshButton;
	/**
	 * Kept only so refreshCode() can draw the QR again; it is null until setData() runs.
	 */
	private String code;

	public CustomOpenDoorLayout(Context context) {
		this(context, null);
	}

	public CustomOpenDoorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_custom_open_door, this, true);
		nameText = (TextView) findViewById(R.id.codl_name);
		timeText = (TextView) findViewById(R.id.codl_time);
		codeText = (TextView) findViewById(R.id.codl_code);
		qrImage = (ImageView) findViewById(R.id.codl_qr);
		refreshButton = (Button) findViewById(R.id.codl_refresh);
	}

	public void setData(String time, String code, String name) {
		this.code = code;
		nameText.setText(name);
		timeText.setText(time);
		codeText.setText(code);
		qrImage.setImageBitmap(BarcodeUtils.createQrCode(code, 0));
	}

	public void refreshCode() {
		// Replaces the caller's time text with the device's current local time, formatted as
		// year-month-day and 24-hour time to the second. The QR content stays the same stored
		// code.
		timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		qrImage.setImageBitmap(BarcodeUtils.createQrCode(code, 0));
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}

	public void setQrCodeOnClickListener(View.OnClickListener listener) {
		qrImage.setOnClickListener(listener);
	}
}
