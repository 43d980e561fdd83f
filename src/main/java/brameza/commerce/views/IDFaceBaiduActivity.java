/*
 * Takes one face photo with the system camera, shows it in a round image view, and finishes with a
 * RESULT_OK intent that carries three file paths. The two ID card paths are copied unchanged from
 * the intent that started this screen, and the face path comes from IDCardBaiduActivity.savePhoto.
 * nextStep() only succeeds after a photo has been saved.
 */
package brameza.commerce.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.ui.view.CircleImageView;

import java.io.File;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import brameza.commerce.R;
import brameza.commerce.utils.ToastUtils;

/**
 * 人脸拍照: 拍下本人照片并显示, 完成后把身份证两面和人脸照片一起交回
 */
public class IDFaceBaiduActivity extends BaseActivity {
    /**
     * Extra key for the face photo path, set alongside the two ID card keys.
     */
    public static final String EXTRA_FACE = "id_face";
    /**
     * Differs from the ID card request codes 1 and 2.
     */
    private static final int REQUEST_FACE = 3;

    TextView tvHeaderBack;
    TextView tvHeaderTitle;
    TextView tvNotification;
    CircleImageView ivIdFace;
    Button btnCameraFace;
    Button btnIdFaceNext;
    LinearLayout llIdFace;

    /**
     * Null until a face photo is saved; nextStep() refuses to finish without it.
     */
    private File faceFile;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_face);
        unbinder = ButterKnife.bind(this);
        // The titles are set after binding, because the TextView fields are null before it.
        tvHeaderTitle.setText(R.string.id_face_title);
        tvNotification.setText(R.string.id_face_notification);
    }

    void close() {
        finish();
    }

    void takePhoto() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FACE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.idcard_no_camera);
        }
    }

    void nextStep() {
        if (faceFile == null) {
            ToastUtils.show(this, R.string.id_face_take);
            return;
        }
        Intent data = new Intent();
        // Copies the card paths as received; if the starting intent lacked them, getStringExtra
        // yields null and null is forwarded.
        data.putExtra(IDCardBaiduActivity.EXTRA_FRONT, getIntent().getStringExtra(IDCardBaiduActivity.EXTRA_FRONT));
        data.putExtra(IDCardBaiduActivity.EXTRA_BACK, getIntent().getStringExtra(IDCardBaiduActivity.EXTRA_BACK));
        data.putExtra(EXTRA_FACE, faceFile.getPath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FACE || resultCode != RESULT_OK)
            return;
        // Saves to id_face.jpg in app-private storage, overwriting any earlier face photo.
        File file = IDCardBaiduActivity.savePhoto(this, data, "id_face");
        if (file == null) {
            ToastUtils.show(this, R.string.idcard_photo_failed);
            return;
        }
        faceFile = file;
        // The cast and the extras read are reached only when savePhoto succeeded, which proves the
        // "data" bitmap exists.
        ivIdFace.setImageBitmap((Bitmap) data.getExtras().get("data"));
        llIdFace.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }
}
