/*
 * Starts screens and helpers by hand under Robolectric and checks what they hand on: the identity
 * flow from the agreement through the ID card photos to the face photo, the login screen's school
 * picker against the test server with the server down and then up, a mouth-open check, the share
 * cache, an address-entry dialog and a toast helper. Camera requests are answered with one-colour
 * bitmaps from photo(), delivered through takePhoto(), so a screen's image can be told apart by
 * one pixel. Clicks go through click(), which idles the main looper after each click.
 */
package brameza.commerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.brimero.sdk.Calculator;
import com.umeng.socialize.cache.CacheConfig;
import com.umeng.socialize.cache.CacheDirManager;
import com.umeng.socialize.cache.CacheFileHelper;
import com.umeng.socialize.cache.ImageTypeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import brameza.commerce.views.AgreeArticleActivity;
import brameza.commerce.views.IDCardBaiduActivity;
import brameza.commerce.views.IDCardVerificationActivity;
import brameza.commerce.views.IDFaceBaiduActivity;
import brameza.commerce.views.LoginActivity;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.ToastUtil;
import brameza.commerce.views.select_school.SchoolListActivity;
import brameza.commerce.views.widget.SetUrlDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts nothing in the app starts, each started or called as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedPartsTest {

    /**
     * Builds what a camera capture returns: a 40x30 bitmap under the "data" extra, the thumbnail
     * key of ACTION_IMAGE_CAPTURE, filled with one colour so that pixel (0,0) shows which photo a
     * screen holds.
     */
    private static Intent photo(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return new Intent().putExtra("data", b);
    }

    /** A click, then the main looper runs (the binders' debounced listeners take the next click only after it). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a camera button and answers the camera's request with a photo. */
    private static void takePhoto(Activity a, int button, int color) {
        click(a, button);
        // Popping the request makes each call consume one camera start; the action check fails
        // here if the button starts something other than the camera, and receiveResult then
        // reaches the screen's onActivityResult with the request code it used.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, photo(color));
    }

    @Test
    public void identityScreensTakeAndHandOnThePhotos() {
        // The next button is gated on the agreement checkbox: unticked it only shows a toast and
        // starts nothing.
        AgreeArticleActivity agree = Robolectric.buildActivity(AgreeArticleActivity.class).setup().get();
        click(agree, R.id.button_next);
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) agree.findViewById(R.id.checkBox_agree)).setChecked(true);
        click(agree, R.id.button_next);
        Intent next = shadowOf(agree).getNextStartedActivity();
        assertEquals(IDCardBaiduActivity.class.getName(), next.getComponent().getClassName());

        IDCardBaiduActivity card = Robolectric.buildActivity(IDCardBaiduActivity.class, next).setup().get();
        // The front photo alone is not enough: next answers with a toast until the back is taken
        // as well.
        takePhoto(card, R.id.btn_camera_front, 0xFF3366CC);
        click(card, R.id.btn_idCard_next);
        assertEquals("请先拍摄身份证正反两面", ShadowToast.getTextOfLatestToast());
        takePhoto(card, R.id.btn_camera_back, 0xFFCC6633);
        // 0xFFCC6633 at (0,0) shows the back image view holds the back photo and not the front one
        // (0xFF3366CC); once a photo is shown its placeholder layout is hidden.
        Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_idCard_back)).getDrawable()).getBitmap();
        assertEquals(0xFFCC6633, shown.getPixel(0, 0));
        assertEquals(View.GONE, card.findViewById(R.id.ll_idCard_back).getVisibility());
        click(card, R.id.btn_idCard_next);
        Intent face = shadowOf(card).getNextStartedActivity();
        // The photos go on as file paths in extras; a non-empty file shows the bitmap was written
        // out before the face screen starts.
        assertTrue(new File(face.getStringExtra(IDCardBaiduActivity.EXTRA_FRONT)).length() > 0);

        IDFaceBaiduActivity faceScreen = Robolectric.buildActivity(IDFaceBaiduActivity.class, face).setup().get();
        takePhoto(faceScreen, R.id.btn_camera_face, 0xFF33AA55);
        click(faceScreen, R.id.btn_idFace_next);
        // The face screen returns a result instead of starting another screen, passing the back
        // photo's path on unchanged and adding its own face photo file.
        assertEquals(Activity.RESULT_OK, shadowOf(faceScreen).getResultCode());
        Intent result = shadowOf(faceScreen).getResultIntent();
        assertEquals(face.getStringExtra(IDCardBaiduActivity.EXTRA_BACK), result.getStringExtra(IDCardBaiduActivity.EXTRA_BACK));
        assertTrue(new File(result.getStringExtra(IDFaceBaiduActivity.EXTRA_FACE)).length() > 0);

        // Built on its own with no extras; only its back button is checked, which finishes the
        // screen.
        IDCardVerificationActivity verify = Robolectric.buildActivity(IDCardVerificationActivity.class).setup().get();
        click(verify, R.id.tv_header_back);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void schoolPickerLoadsThePickedSchoolAndReturnsIt() throws Exception {
        StandIn.pointAppAtServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login with no school picked is refused with a toast before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        // with the server down the picked school's load ends in the network error, its loading dialog closed
        login.findViewById(R.id.et_school).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The result is delivered inside whileDown, so the picked school's load fails; the server
        // comes back with its records before the second pick.
        StandIn.whileDown(() -> {
            shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("schoolname", "示例大学").putExtra("schoolId", "9910434"));
            StandIn.settle();
            return null;
        });
        assertEquals(login.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.et_school).performClick();
        // With the server back, the second tap again asks for a result, this time checked to come
        // from SchoolListActivity.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SchoolListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("schoolname", "示例大学").putExtra("schoolId", "9910434"));
        StandIn.settle();
        // The field shows the school name only after the picked school's load has been answered.
        assertEquals("示例大学", ((EditText) login.findViewById(R.id.et_school)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        StandIn.settle();
        // Login ends by finishing with RESULT_OK and a "web" flag set to true in its result,
        // rather than by starting another screen.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("web", false));
    }

    @Test
    public void mouthOpenCheckRefusesAnOpeningThatClosesAgain() {
        Calculator c = Calculator.getInstance(3);
        // Answers of isOpen depend on earlier calls, so the check starts from reCal; the first
        // call only feeds it, after which the test expects 0 and then 1.
        c.reCal();
        c.isOpen(0, 1);
        assertEquals(0, c.isOpen(1, 1));
        assertEquals(1, c.isOpen(0, 1));
        // Ends reset, as it began.
        c.reCal();
    }

    @Test
    public void shareCacheMakesFilesTellsImageTypesAndIsClearedOnStart() throws Exception {
        // The cache file is created on disk at once, inside a directory named umeng_cache.
        File f = CacheFileHelper.getInstance().createCacheFile();
        assertTrue(f.exists());
        assertEquals("umeng_cache", f.getParentFile().getName());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // These four bytes are the start of the PNG signature (137, then "PNG"), enough for
            // the detector to answer "png"; one byte matching nothing gives an empty string, not
            // null.
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G'});
        }
        assertEquals("png", ImageTypeDetector.detectImageType(CacheFileHelper.getInstance().readFileBytes(f)));
        assertEquals("", ImageTypeDetector.detectImageType(new byte[]{1}));
        // initCacheDir points CacheConfig.cacheDir at the same directory and removes the files
        // already in it, which is why f is gone afterwards.
        CacheDirManager.initCacheDir();
        assertEquals(f.getParentFile().getCanonicalPath(), new File(CacheConfig.cacheDir).getCanonicalPath());
        assertFalse(f.exists());
    }

    @Test
    public void setUrlDialogHandsTheEnteredAddressesOn() {
        // The array lets the listener lambda write its answers; the listener is called during the
        // click, so they are set before the asserts.
        String[] got = new String[2];
        SetUrlDialog dialog = new SetUrlDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setListener((dating, pay) -> { got[0] = dating; got[1] = pay; });
        // Shown first so that the dialog's views exist for findViewById.
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_dating_url)).setText("http://127.0.0.1:8898/");
        ((EditText) dialog.findViewById(R.id.et_zhifupingtai_url)).setText("http://127.0.0.1:8898/pay/");
        // Sure hands both fields to the listener in order (dating address, pay address) and closes
        // the dialog.
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("http://127.0.0.1:8898/", got[0]);
        assertEquals("http://127.0.0.1:8898/pay/", got[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastUtilShowsOnlyOnceInitialised() {
        // Before init there is no context, so the call shows nothing and no toast is recorded.
        ToastUtil.showToast("early");
        assertNull(ShadowToast.getLatestToast());
        ToastUtil.init(RuntimeEnvironment.getApplication());
        ToastUtil.showToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
