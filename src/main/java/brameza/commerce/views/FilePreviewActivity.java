/*
 * Opens a document given by the "file_url" extra. The page shows the URL's last path segment as
 * the file name, then asks the system for an app that can view the URL with a MIME type chosen
 * from the extension. It does this once on creation and again on each press of the open button,
 * and a status line reports the outcome.
 */
package brameza.commerce.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

/**
 * 文档预览（pdf / doc / docx / xls / xlsx，extra file_url）：显示文件名，交给能打开该类文件的应用查看。
 */
public class FilePreviewActivity extends BaseActivity {

    private String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        fileUrl = getIntent().getStringExtra("file_url");

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.file_preview_title);
        titleBar.showBackButton();
        // Any title bar button click closes the page; the tag is not checked here.
        titleBar.setButtonClickListener(v -> finish());

        ((TextView) findViewById(R.id.tv_file_name)).setText(fileName(fileUrl));
        findViewById(R.id.btn_open_file).setOnClickListener(v -> openFile());
        openFile();
    }

    private static String fileName(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return url;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String mimeType(String url) {
        String name = fileName(url).toLowerCase(Locale.ROOT);
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        } else if (name.endsWith(".docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (name.endsWith(".doc")) {
            return "application/msword";
        } else if (name.endsWith(".xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (name.endsWith(".xls")) {
            return "application/vnd.ms-excel";
        }
        return "*/*";
    }

    private void openFile() {
        TextView status = (TextView) findViewById(R.id.tv_file_status);
        if (fileUrl == null) {
            status.setText(R.string.file_preview_no_file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(fileUrl), mimeType(fileUrl));
        try {
            // The status changes to "opened" only after startActivity returns.
            // ActivityNotFoundException means no installed app accepts this data and type.
            startActivity(intent);
            status.setText(R.string.file_preview_opened);
        } catch (ActivityNotFoundException e) {
            status.setText(R.string.file_preview_no_app);
        }
    }
}
