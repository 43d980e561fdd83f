/*
 * Robolectric tests of the settings screen and the screens it opens, starting from
 * PayCodeTest.startLoggedIn. open reads the next intent the given activity started, asserts its
 * class and builds that activity from it; because each read takes an intent off the queue, every
 * click is followed by exactly one read before the next click. The fingerprint and gesture tests
 * change the lock state, start the app again through PayCodeTest.launcher and check the unlock
 * screen. giveBack passes the unlock screen's result to the launcher so that the launcher can
 * start its next screen. The main looper is idled after fingerprint steps so that posted callbacks
 * reach the switch before it is checked.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import brameza.commerce.login.AccessControl;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.CallUsActivity;
import brameza.commerce.views.CreateGestureActivity;
import brameza.commerce.views.GestureLoginActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.SettingAboutActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.select_school.SchoolListActivity;
import brameza.commerce.domian.LocalGestureStore;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.util.fingerprint.FingerprintPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and what it opens (gesture lock, fingerprint, about, call us, school change), from
 * a logged-in start through the home page's settings button. The gesture or fingerprint unlock asked for
 * when the app is started again from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set at the start of each test from PayCodeTest.startLoggedIn and used as the origin for
     * later launches and stores.
     */
    private MainActivity main;

    private SystemSettingActivity openSettings() throws Exception {
        main.findViewById(R.id.home_setting).performClick();
        // The settings screen is built from the intent the home settings button started.
        SystemSettingActivity settings = open(main, SystemSettingActivity.class);
        StandIn.settle();
        return settings;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // If the activity started nothing, next is null and the next line throws a
        // NullPointerException rather than failing an assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger on the 3x3 pattern: down on the first cell, through the others, up on the last. */
    private static void draw(View pattern, int... cells) {
        // Cells are numbered 0 to 8, row by row; y also uses the width, so the pattern view must
        // be square.
        float cell = pattern.getWidth() / 3f;
        // Before layout the width is 0 and every touch would land at the origin, so this catches
        // an unmeasured view.
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Worked example: with a width of 300 the cell is 100, and cell 5 is column 2, row 1,
            // so it is touched at x=250, y=150.
            float x = cell * (cells[i] % 3) + cell / 2, y = cell * (cells[i] / 3) + cell / 2;
            // Events are 20 ms apart and share the down time t, so together they form a single
            // stroke.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            // The finger lifts on the last cell 10 ms after reaching it; a one-cell list gives
            // just a down and an up.
            if (i == cells.length - 1) pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static String message(Activity gesture) {
        return ((TextView) gesture.findViewById(R.id.messageTv)).getText().toString();
    }

    /** The system WebView inside a page's X5 WebView. */
    private static WebView view(Activity web) {
        // getView of the X5 view is cast to the system WebView, so the Robolectric shadow can read
        // its client and last loaded URL.
        return (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
    }

    private static android.webkit.WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }

    private static String lastUrl(Activity web) {
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // openStream has no error-stream fallback, so an error status throws an IOException here.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A tap on a switch: pressed, then clicked (the screen only acts on pressed switches). */
    private static void tap(View toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        // Pressed is cleared afterwards so that each tap starts from the same state.
        toggle.setPressed(false);
    }

    /** The result the started screen gave, handed back to the screen that started it. */
    private static void giveBack(Activity caller, Activity started) {
        // Takes the start-for-result from the queue; receiveResult uses its intent to find the
        // request code.
        Intent forResult = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The result code and data are whatever the started screen passed to setResult.
        shadowOf(caller).receiveResult(forResult, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void settingsRowsOpenTheirScreensFingerprintKeepsItsStateAndSchoolChangeApplies() throws Exception {
        main = PayCodeTest.startLoggedIn();
        // Read before any lock change, because the fingerprint and gesture stores are checked
        // against this user number.
        String sno = UserMe.load().getUserSno();
        SystemSettingActivity settings = openSettings();
        // the avatar comes from the server's photo of the user
        assertEquals(16, ((BitmapDrawable) ((android.widget.ImageView) settings.findViewById(R.id.iv_head)).getDrawable())
                .getBitmap().getWidth());

        settings.findViewById(R.id.rl_aboutus).performClick();
        Activity about = open(settings, SettingAboutActivity.class);
        // The about screen shows the app version.
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().equals("版本 1.3.1"));
        settings.findViewById(R.id.rl_callus).performClick();
        open(settings, CallUsActivity.class);

        settings.findViewById(R.id.rl_feedback).performClick();
        WebMessageActivity feedback = open(settings, WebMessageActivity.class);
        // The feedback page loads a URL under the server's feedback address, and that page has a
        // content field.
        assertTrue(lastUrl(feedback).startsWith(AccessControl.getFeedbackUrl()));
        assertTrue(fetch(lastUrl(feedback))
                .contains("name=\"content\""));
        settings.findViewById(R.id.rl_application).performClick();
        Intent sms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        // The expected body mirrors the screen's case: an empty string when there is no recommend
        // URL.
        assertEquals(AccessControl.getRecommendUrl() == null ? "" : AccessControl.getRecommendUrl(), sms.getStringExtra("sms_body"));

        // check update: the server offers 10302: the update dialog lists its notes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.rl_checkupdata).performClick();
        StandIn.settle();
        Dialog update = ShadowDialog.getLatestDialog();
        // The offered update has three notes, one row each.
        assertEquals(3, ((ViewGroup) update.findViewById(R.id.ll_update_des_container)).getChildCount());
        update.findViewById(R.id.btn_update_Cancel).performClick();
        // Cancel closes the update dialog.
        assertFalse(update.isShowing());

        // the fingerprint switch, on a device with an enrolled finger
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Shadow.extract gives the shadow of the system fingerprint service, so the hardware and
        // one enrolled finger can be faked.
        ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(main.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        // Opened again so that the new screen's setup sees the fingerprint feature; the earlier
        // instance was built before it was set.
        settings = openSettings();
        SwitchCompat fingerprintSwitch = settings.findViewById(R.id.lock_settings_fingerprint_switch);
        assertEquals(View.VISIBLE, fingerprintSwitch.getVisibility());
        tap(fingerprintSwitch);
        // Idling lets the dialog fragment's transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FINGERPRINT");
        assertTrue(dialog instanceof FingerprintDialogFragment);
        // The success goes to the authentication callback the dialog registered, and that callback
        // turns the switch on.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fingerprintSwitch.isChecked());
        FingerprintPrefs store = new FingerprintPrefs(main);
        // The setting is stored per user: this user number reads true and another, 20190002, reads
        // false.
        assertTrue(store.isEnabled("9910434", sno));
        assertFalse(store.isEnabled("9910434", "20190002"));

        // kept: the settings open with it on; the app started again asks for the finger first, then opens the main screen
        assertTrue(((SwitchCompat) openSettings().findViewById(R.id.lock_settings_fingerprint_switch)).isChecked());
        Activity splash = PayCodeTest.launcher();
        GestureLoginActivity unlock = open(splash, GestureLoginActivity.class);
        // With only the fingerprint lock on, the unlock screen shows the finger panel and hides
        // the pattern.
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.ll_finger_print).getVisibility());
        assertEquals(View.GONE, unlock.findViewById(R.id.ll_gesture).getVisibility());
        // The tap starts authentication; the looper is idled so that the request is registered
        // before the success is delivered.
        unlock.findViewById(R.id.lock_finger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the returned result the launcher would not open MainActivity.
        giveBack(splash, unlock);
        open(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        // switched again: a cancelled dialog leaves it on, a recognised finger turns it off
        tap(fingerprintSwitch);
        // The same switch instance is reused; its screen is still alive behind the newer ones.
        shadowOf(Looper.getMainLooper()).idle();
        ((FingerprintDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FINGERPRINT"))
                .cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves the switch and the stored state on.
        assertTrue(fingerprintSwitch.isChecked());
        assertTrue(store.isEnabled("9910434", sno));
        tap(fingerprintSwitch);
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // A recognised finger while the switch is on turns it off in the view and in the store.
        assertFalse(fingerprintSwitch.isChecked());
        assertFalse(store.isEnabled("9910434", sno));

        // change account: its page ends the session and leads the web page to the login page
        settings.findViewById(R.id.rl_repaleaccount).performClick();
        // The settings screen closes as soon as the change-account page is opened.
        assertTrue(settings.isFinishing());
        WebMessageActivity change = open(settings, WebMessageActivity.class);
        assertTrue(lastUrl(change).startsWith(AccessControl.getChangeAccountUrl()));
        String page = fetch(lastUrl(change));
        // The login URL is the text after location.href=" (15 characters) up to the last double
        // quote anywhere in the page.
        String loginUrl = page.substring(page.indexOf("location.href=\"") + 15, page.lastIndexOf('"'));
        assertTrue(loginUrl, loginUrl.endsWith("Phone/Login"));
        // true means the client handled the URL itself, here by starting the login screen.
        assertTrue(client(change).shouldOverrideUrlLoading(view(change), loginUrl));
        open(change, WebLoginActivity.class);

        // change school (a hidden row)
        settings = openSettings();
        settings.findViewById(R.id.changeSchool).performClick();
        // The hidden row starts the school list with change_school set to true.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("change_school", false));
        SchoolListActivity list = Robolectric.buildActivity(SchoolListActivity.class, next).setup().get();
        StandIn.settle();
        ListView schools = list.findViewById(R.id.lv_school);
        // The server lists two schools; index 1 is the one chosen.
        assertEquals(2, schools.getAdapter().getCount());
        assertEquals("示例学院", schools.getAdapter().getItem(1));
        shadowOf(schools).performItemClick(1);
        // Choosing a school writes its id to School_id at once.
        assertEquals("9910435", PrefsUtils.getString("School_id"));
        open(list, MainActivity.class);
        // After the choice the list starts MainActivity and closes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void gestureIsSetByDrawingTwiceThenAskedForAtStartAndWrongPatternsAreRefused() throws Exception {
        main = PayCodeTest.startLoggedIn();
        String sno = UserMe.load().getUserSno();
        // without a gesture the start opens the main screen at once
        open(PayCodeTest.launcher(), MainActivity.class);
        // the main screen's reminder leads to the gesture set-up
        Dialog reminder = null;
        // The last dialog that is an AlertDialog and still showing is taken as the reminder.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) reminder = d;
        }
        assertNotNull(reminder);
        ((android.support.v7.app.AlertDialog) reminder).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Starts-for-result are taken from the queue until the gesture set-up appears, skipping
        // any others queued before it; if none is found, started ends up null and the loop throws.
        do started = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!CreateGestureActivity.class.getName().equals(started.getComponent().getClassName()));
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class, started).setup().get();
        View pattern = create.findViewById(R.id.createLockPatternView);
        // Three cells are rejected: a gesture needs at least four points.
        draw(pattern, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", message(create));
        // The first valid drawing is kept, and the screen asks for it a second time.
        draw(pattern, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", message(create));
        // A second drawing that differs is refused.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", message(create));
        // Drawing 0,1,2,5 again finishes the screen, so the first pattern was still the one
        // compared against after the mismatch.
        draw(pattern, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        // Null data is passed, so the main screen acts on the result code alone.
        shadowOf(main).receiveResult(started, shadowOf(create).getResultCode(), null);
        assertTrue(PrefsUtils.getBoolean("gesture_status"));
        // The gesture is stored under this user's number.
        assertTrue(new LocalGestureStore(main).hasGesture("9910434", sno));

        // the app started again asks for the gesture first: back closes the app
        shadowOf(main).clearNextStartedActivities();
        // With a gesture stored, the launcher starts the unlock screen instead of MainActivity.
        Activity splash = PayCodeTest.launcher();
        GestureLoginActivity unlock = open(splash, GestureLoginActivity.class);
        unlock.onBackPressed();
        giveBack(splash, unlock);
        assertTrue(splash.isFinishing());
        // After back, the launcher finishes and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // started again: a wrong pattern is refused with the tries left, the right one opens the main screen
        splash = PayCodeTest.launcher();
        unlock = open(splash, GestureLoginActivity.class);
        draw(unlock.findViewById(R.id.lockPatternView), 0, 1, 2, 4);
        // One wrong pattern leaves four tries, and the screen stays open.
        assertEquals("密码错误，还可以再输入4次", message(unlock));
        assertFalse(unlock.isFinishing());
        draw(unlock.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        giveBack(splash, unlock);
        // The right pattern's result makes the launcher start MainActivity, which becomes main.
        main = open(splash, MainActivity.class);
        StandIn.settle();
        assertTrue(splash.isFinishing());

        // back in the settings the gesture is on; modifying it asks for it first
        SystemSettingActivity settings = openSettings();
        SwitchCompat gestureSwitch = settings.findViewById(R.id.sc_gesture);
        assertTrue(gestureSwitch.isChecked());
        // The modify row is shown only while the gesture is on.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_modify_gesture).getVisibility());
        settings.findViewById(R.id.rl_modify_gesture).performClick();
        GestureLoginActivity verify = open(settings, GestureLoginActivity.class);
        draw(verify.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        assertTrue(verify.isFinishing());
        // The right pattern closes the check and opens the set-up for a new gesture.
        assertEquals(CreateGestureActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

        // switching it off asks for it; the right pattern turns it off and removes it
        tap(gestureSwitch);
        GestureLoginActivity close = open(settings, GestureLoginActivity.class);
        // Gesture type 3 is what the settings screen sends when the switch is turned off.
        assertEquals(3, close.getIntent().getIntExtra("gesture_type", 0));
        draw(close.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        giveBack(settings, close);
        assertFalse(new LocalGestureStore(main).hasGesture("9910434", sno));
        assertFalse(PrefsUtils.getBoolean("gesture_status"));
        // Turning the gesture off also hides the modify row.
        assertEquals(View.GONE, settings.findViewById(R.id.rl_modify_gesture).getVisibility());

        // a gesture kept; the web router's lock settings show it on and open the check for closing it, where five
        // wrong patterns forget the gesture and log out
        new LocalGestureStore(main).saveGesture("9910434", sno, "not-a-drawable-pattern");
        // The page is built directly with the router URL in the url extra, not opened from a menu.
        WebMessageActivity page = Robolectric.buildActivity(WebMessageActivity.class,
                new Intent(main, WebMessageActivity.class).putExtra("url", AccessControl.getUrl())).setup().get();
        // The router URL ending in brameza.gesture.lock is taken over by the client, which starts
        // LockSettingsActivity.
        assertTrue(client(page).shouldOverrideUrlLoading(view(page), AccessControl.getUrl() + "brameza.gesture.lock"));
        LockSettingsActivity lock = open(page, LockSettingsActivity.class);
        assertEquals("手势密码已开启", ((TextView) lock.findViewById(R.id.tv_gesture_state)).getText().toString());
        lock.findViewById(R.id.tv_close_gesture).performClick();
        GestureLoginActivity check = open(lock, GestureLoginActivity.class);
        // Each wrong pattern lowers the count left by one, so four wrong ones show 4, 3, 2 and 1.
        for (int i = 4; i > 0; i--) {
            draw(check.findViewById(R.id.lockPatternView), 3, 4, 5, 8);
            assertEquals("密码错误，还可以再输入" + i + "次", message(check));
        }
        // The fifth wrong pattern closes the check.
        draw(check.findViewById(R.id.lockPatternView), 3, 4, 5, 8);
        assertTrue(check.isFinishing());
        assertFalse(new LocalGestureStore(main).hasGesture("9910434", sno));
        // The gesture is removed and token2 is reset to "0", and the login screen is opened.
        assertEquals("0", UserController.getInstance().getToken2());
        open(check, WebLoginActivity.class);
    }
}
