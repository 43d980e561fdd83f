/*
 * Runs a one-shot barcode scan: decodeSingle() delivers the first decoded code to onScanned(),
 * which returns it to the caller and finishes. onResume() starts the camera preview only if the
 * camera permission is held; otherwise it requests the permission, and
 * onRequestPermissionsResult() handles the answer. onPause() stops the preview again.
 */
package brameza.karics.library.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;

import java.util.List;

import brameza.commerce.R;

/**
 * 扫码页（zxing-android-embedded）：扫到一个码后带结果返回 RESULT_OK，extra "result" 是码的内容，
 * 调用方给的 "URL" / "BID" / "TYPE" 原样带回；返回键取消（RESULT_CANCELED）。
 */
public class CaptureActivity extends Activity {

    /**
     * Request code matched in onRequestPermissionsResult(); results for any other code are ignored
     * there.
     */
    private static final int REQUEST_CAMERA = 1;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.capture_hint));
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // decodeSingle stops after this first result, so onScanned() runs at most once per
                // scan.
                onScanned(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /** 扫到的码：默认带结果返回给调用方。 */
    protected void onScanned(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        Intent request = getIntent();
        // Only keys present on the starting intent are copied back, and each is read as a String.
        for (String key : new String[]{"URL", "BID", "TYPE"}) {
            if (request.hasExtra(key)) {
                data.putExtra(key, request.getStringExtra(key));
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, since the permission may have been revoked while the activity
        // was in the background.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key press first; the activity's default handling runs only
        // when the scanner view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
