/*
 * Shows the payment code full screen from the "code_num" extra. Bytes go through
 * BarcodeUtils2.encode and text through BarcodeUtils.createQrCode. A tap anywhere closes the
 * screen with the shared element transition.
 */
package brameza.commerce.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.BarcodeUtils2;

/**
 * The payment QR code enlarged (extra "code_num": the code text, or the offline packet bytes);
 * the image is the shared element "profile"; a tap closes it.
 */
public class QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the code out of screenshots and non-secure displays; it is set before
        // the content is shown so the first frame is covered too.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        Object code = getIntent().getExtras() == null ? null : getIntent().getExtras().get("code_num");
        Bitmap bitmap = null;
        // A missing extra, or a type other than byte[] or String, leaves the bitmap null and the
        // image empty.
        if (code instanceof byte[]) {
            bitmap = BarcodeUtils2.encode((byte[]) code, 0);
        } else if (code instanceof String) {
            bitmap = BarcodeUtils.createQrCode((String) code, 0);
        }
        ((ImageView) findViewById(R.id.big_qr_image)).setImageBitmap(bitmap);
        findViewById(R.id.big_qr_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the shared element return transition before finishing, rather than closing
                // at once.
                supportFinishAfterTransition();
            }
        });
    }
}
