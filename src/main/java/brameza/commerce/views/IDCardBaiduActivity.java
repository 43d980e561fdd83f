/*
 * Takes photos of the front and back of an ID card with the system camera and shows each one, then
 * passes both saved file paths on to the face photo screen. Each side goes out as its own camera
 * request, and onActivityResult uses the request code to decide which side the returned photo
 * fills. savePhoto is shared with IDFaceBaiduActivity, and next() opens that screen only once both
 * files are set. The view fields are filled by the binding that ButterKnife.bind builds in
 * onCreate and are cleared again in onDestroy.
 */
package brameza.commerce.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import brameza.commerce.R;
import brameza.commerce.utils.ToastUtils;

/**
 * 身份证拍照: 拍下身份证正面和反面并显示, 两面都拍好后进入人脸拍照
 */
public class IDCardBaiduActivity extends BaseActivity {
    /**
     * Extra keys for the saved file paths, read again by IDFaceBaiduActivity when it builds its
     * own result.
     */
    public static final String EXTRA_FRONT = "idcard_front";
    public static final String EXTRA_BACK = "idcard_back";
    /**
     * Request codes tell onActivityResult which side a photo belongs to; the face screen uses 3
     * for its own request.
     */
    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;

    TextView tvHeaderBack;
    ImageView ivIdCardFront;
    ImageView ivIdCardBack;
    Button btnCameraFront;
    Button btnCameraBack;
    Button btnIdCardNext;
    LinearLayout llIdCardFront;
    LinearLayout llIdCardBack;
    LinearLayout llFrontUploading;
    LinearLayout llBackUploading;

    /**
     * Each stays null until that side's photo is saved; next() refuses to go on while either is
     * null.
     */
    private File frontFile;
    private File backFile;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        // ButterKnife.bind looks up the binder by the runtime class, so IDCardVerificationActivity
        // gets its own binding here.
        unbinder = ButterKnife.bind(this);
    }

    void close() {
        finish();
    }

    void frontPhoto() {
        takePicture(REQUEST_FRONT);
    }

    void backPhoto() {
        takePicture(REQUEST_BACK);
    }

    /**
     * Finishing after startActivity means back from the face screen does not return to this
     * screen.
     */
    void next() {
        if (frontFile == null || backFile == null) {
            ToastUtils.show(this, R.string.idcard_take_both);
            return;
        }
        Intent intent = new Intent(this, IDFaceBaiduActivity.class);
        intent.putExtra(EXTRA_FRONT, frontFile.getPath());
        intent.putExtra(EXTRA_BACK, backFile.getPath());
        startActivity(intent);
        finish();
    }

    /**
     * With no camera app to handle the intent, the user gets a toast instead of a crash.
     */
    private void takePicture(int requestCode) {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.idcard_no_camera);
        }
    }

    /**
     * 相机返回的照片存成文件, 失败时返回 null
     */
    static File savePhoto(BaseActivity activity, Intent data, String name) {
        // With no output URI given, the camera app returns only a small bitmap in the "data"
        // extra; a missing intent, bundle or bitmap all give null.
        Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (photo == null)
            return null;
        // The file sits in app-private storage under a fixed name, so retaking a side overwrites
        // the earlier file: for example, name "idcard_back" always writes idcard_back.jpg.
        File file = new File(activity.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and unknown request codes are ignored, so any photo already shown
        // stays.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_FRONT && requestCode != REQUEST_BACK))
            return;
        boolean front = requestCode == REQUEST_FRONT;
        File file = savePhoto(this, data, front ? "idcard_front" : "idcard_back");
        if (file == null) {
            ToastUtils.show(this, R.string.idcard_photo_failed);
            return;
        }
        // A non-null file from savePhoto proves that data and its extras are present, so this read
        // cannot hit null.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (front) {
            frontFile = file;
            ivIdCardFront.setImageBitmap(photo);
            // Hides the prompt layout for that side once its photo is shown.
            llIdCardFront.setVisibility(View.GONE);
        } else {
            backFile = file;
            ivIdCardBack.setImageBitmap(photo);
            llIdCardBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }
}
