/*
 * Shows a payment bar code from the "code_num" extra at full size. BarcodeUtils draws it as an
 * image and its characters are printed in spaced groups of four. A tap on the root fades the page
 * out.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.StringUtils;

/**
 * The payment bar code enlarged (extra "code_num"), with its digits; a tap closes it.
 */
public class BarCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and before any content exists. It keeps the
        // code out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        String code = getIntent().getStringExtra("code_num");
        ImageView codeImage = (ImageView) findViewById(R.id.big_code_image);
        TextView codeText = (TextView) findViewById(R.id.big_code_text);
        if (!StringUtils.isEmpty(code)) {
            codeImage.setImageBitmap(BarcodeUtils.createBarCode(code));
            // Spaces are stripped first so a code that arrives grouped, such as "1234 5678", does
            // not get a second, doubled space.
            codeText.setText(StringUtils.formatSpaced(StringUtils.stripSpaces(code)));
        }
        findViewById(R.id.big_code_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The fade pair is applied right after finish so it replaces the default closing
                // animation.
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });
    }
}
