/*
 * Robolectric tests drive the app from its launcher activity into MainActivity and check the
 * bottom menus, the home tab's banner, app grid and paged news, the language switch, the update
 * dialog and download, the double-back exit, the privacy-policy check on resume and the
 * rooted-device warning. Each test calls start(), which keeps the MainActivity controller in a
 * field so later steps can pause, resume or destroy that same activity. Clicks go through click(),
 * which idles the main looper so posted work is done before the asserts. started() and
 * installerOpened() drain the activity's queue of started intents, so a test calls started() first
 * to drop the intents of start-up before reading the one its own step launches.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brameza.commerce.utils.LanguageManager;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.PersonalFragment;
import brameza.commerce.views.PrivacyPolicyActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenBeanAppActivity;
import brameza.commerce.views.message.MessageFragment;
import brameza.commerce.views.newhome.HomeFragment3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the app's start against the stand-in server (stubs/server records). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Controller of the MainActivity built by the latest start(); a second start() in the same
     * test replaces it, and pause, resume and destroy steps act on it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The flag is static and shared by every test in the JVM, so it is set before each test rather
     * than once.
     */
    @Before
    public void clicksAreEnabled() {
        // ButterKnife ignores clicks until the main looper has run its re-enabling post
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so resetting it to US after each test keeps the next test
        // from starting in whatever locale this one left.
        Locale.setDefault(Locale.US);
    }

    /**
     * performClick runs the listener at once, but work it posts to the main looper, such as
     * fragment transactions, only runs when the looper idles, so every click is followed by an
     * idle.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher -> MainActivity, as the start does, with the server's answers in. */
    private MainActivity start() throws Exception {
        // Aims the application at the server before the launcher activity runs, so the requests
        // sent during start-up reach it.
        Application app = StandIn.pointAppAtServer();
        // The launcher activity is found from the manifest's launch intent rather than named, and
        // the intent it starts next builds MainActivity, so MainActivity gets the extras the start
        // passes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // visible() attaches the window, so views are laid out and visibility, scrolling and
        // findViewById behave as on screen.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        // Waits for the answers to the requests sent during setup, so the tabs are filled before
        // any assert.
        StandIn.settle();
        return controller.get();
    }

    /**
     * Drains the activity's queue of started intents and returns their class names in order, or an
     * empty list when none are queued; a call whose result is ignored only clears the queue.
     */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The tabs are fragments in R.id.content switched by hiding, so the one not hidden is the tab
     * in view; returns null if no such fragment exists.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && !f.isHidden()) return f;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startFillsTheHomeTabFromTheServer() throws Exception {
        MainActivity main = start();

        // bottom menus: the school's four enabled menus, sorted by menu id; the disabled fifth stays hidden
        assertEquals("Home", text(main, R.id.ivMenu0));
        assertEquals("Services", text(main, R.id.ivMenu1));
        assertEquals("Messages", text(main, R.id.ivMenu2));
        assertEquals("Me", text(main, R.id.ivMenu3));
        assertEquals(View.GONE, main.findViewById(R.id.ivMenu4).getVisibility());
        assertTrue(main.findViewById(R.id.ivMenu0).isSelected());
        assertEquals(Color.parseColor("#1E88E5"), main.getWindow().getStatusBarColor());

        // The cast fails unless the home tab is the one shown after start.
        HomeFragment3 home = (HomeFragment3) shownTab(main);
        View page = home.getView();
        assertEquals("示例大学", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
        // the banner has the two pictures of the school's config
        View banner = page.findViewById(R.id.convenientBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the app grid: the school's seven apps and "All"
        RecyclerView header = (RecyclerView) ((View) banner.getParent()).findViewById(R.id.recycleview);
        // Seven apps plus the "All" entry gives 8.
        assertEquals(8, header.getAdapter().getItemCount());
        // the news list: the header row and the first page of ten news
        RecyclerView list = page.findViewById(R.id.recycleview);
        // One header row plus ten news items gives 11.
        assertEquals(1 + 10, list.getAdapter().getItemCount());

        // started again, with the school's saved config: its one button colour marks the selected menu, the others are grey
        main = start();
        assertEquals(Color.parseColor("#1E88E5"), ((TextView) main.findViewById(R.id.ivMenu0)).getCurrentTextColor());
        assertEquals(Color.parseColor("#808080"), ((TextView) main.findViewById(R.id.ivMenu1)).getCurrentTextColor());
    }

    @Test
    public void eachMenuSwitchesItsPage() throws Exception {
        MainActivity main = start();
        Fragment home = shownTab(main);
        // Menu 1 and menu 3 both show a PersonalFragment, so instanceof cannot tell them apart;
        // the Me tab is kept in user for the identity check at the end.
        click(main.findViewById(R.id.ivMenu1));
        assertTrue(shownTab(main) instanceof PersonalFragment);
        click(main.findViewById(R.id.ivMenu2));
        assertTrue(shownTab(main) instanceof MessageFragment);
        click(main.findViewById(R.id.ivMenu3));
        Fragment user = shownTab(main);
        assertTrue(user instanceof PersonalFragment);
        assertTrue(main.findViewById(R.id.ivMenu3).isSelected());
        assertFalse(main.findViewById(R.id.ivMenu0).isSelected());
        click(main.findViewById(R.id.ivMenu0));
        // Home brings back the same fragment instance, so tabs are hidden and shown rather than
        // rebuilt.
        assertEquals(home, shownTab(main));
        // the person button of the home tab goes to the "Me" menu
        click(home.getView().findViewById(R.id.home_person));
        assertEquals(user, shownTab(main));
    }

    @Test
    public void menusOtherThanHomeNeedTheNetwork() throws Exception {
        MainActivity main = start();
        Fragment home = shownTab(main);
        // With no active network, each of the three menu taps below is refused and the home tab
        // stays in view.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(main.findViewById(R.id.ivMenu1));
        click(main.findViewById(R.id.ivMenu2));
        click(main.findViewById(R.id.ivMenu3));
        assertEquals(home, shownTab(main));
    }

    @Test
    public void homeShortcutsSendALoggedOutUserToTheLoginPage() throws Exception {
        MainActivity main = start();
        View page = shownTab(main).getView();
        // Drops the intents of start-up so each read inside the loop gets the intent of one
        // shortcut tap.
        started(main);

        for (int id : new int[]{R.id.home_menu1, R.id.home_menu2, R.id.home_menu3, R.id.home_menu4}) {
            click(page.findViewById(id));
            // No user is logged in here, so all four shortcuts open the login page.
            assertEquals(WebLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newsArePagedAndOpenTheirPage() throws Exception {
        MainActivity main = start();
        View page = shownTab(main).getView();
        started(main);
        RecyclerView list = page.findViewById(R.id.recycleview);
        View refresh = page.findViewById(R.id.refreshLayout);

        // pull up at the end of the list: the second page (two news) is added
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // One gesture sharing downTime t: down at y=250, moves to 200 and 50, up at 50 after 100
        // ms, which the refresh layout reads as a pull-up.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        StandIn.settle();
        // One header row, ten news of page 1 and two of page 2 gives 13.
        assertEquals(1 + 12, list.getAdapter().getItemCount());

        // a news with an outside link opens that link; one without opens its page on the school's site
        clickRow(list, 2);
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(WebOpenBeanAppActivity.class.getName(), out.getComponent().getClassName());
        // An outside link is passed whole in baseurl with param1 empty; a school page is passed as
        // a path in param1 and a query in param.
        assertTrue(out.getStringExtra("baseurl").endsWith("Phone/News/Outside?id=N2"));
        assertEquals("", out.getStringExtra("param1"));
        clickRow(list, 1);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals("Phone/News/Detail", in.getStringExtra("param1"));
        assertEquals("id=N1", in.getStringExtra("param"));
    }

    /**
     * A row just scrolled to may not be bound yet; measuring and laying out the list at a fixed
     * 320 by 2000 px makes its views, so findViewHolderForAdapterPosition does not return null.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void languageToggles() throws Exception {
        MainActivity main = start();
        View page = shownTab(main).getView();
        started(main);
        // The app starts in English, and one tap of the language button switches it to Chinese.
        assertFalse(LanguageManager.getInstance().isChinese());
        click(page.findViewById(R.id.home_language));
        assertTrue(LanguageManager.getInstance().isChinese());
        // The switch relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TASK, so the old task is
        // cleared and the screen is rebuilt.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anUpdateOfferedByTheServerIsShownAndDownloaded() throws Exception {
        // External storage must be mounted for the APK to be written where the asserts below read
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = start();

        // The update dialog is already shown once start() returns, from the server's answer during
        // start-up.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        TextView first = (TextView) ((android.view.ViewGroup) update.findViewById(R.id.ll_update_des_container)).getChildAt(0);
        assertEquals("0.新的首页", first.getText().toString());
        // The size text reads 2M, matching the 2097152 bytes (2 x 1024 x 1024) of the file checked
        // after the download.
        assertTrue(((TextView) update.findViewById(R.id.textView1)).getText().toString().contains("2M"));
        update.findViewById(R.id.btn_update_Ok).performClick(); // the main looper not run: the download not yet in
        assertFalse(update.isShowing());
        // The download progress is a PopupWindow, found through the application's shadow rather
        // than the activity's.
        PopupWindow progress = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        StandIn.settle();

        File apk = new File(Environment.getExternalStorageDirectory(), "brameza.commerce/apk/xuepay.apk");
        assertEquals(2097152, apk.length());
        assertFalse(progress.isShowing());
        // The installer is started by an intent typed as an Android package archive.
        assertTrue(installerOpened(main));
    }

    @Test
    public void anUpdateDownloadEndsWhenTheMainScreenClosesAndNothingIsInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = start();
        // Starts the download, then the activity is destroyed before StandIn.settle lets it
        // finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_Ok).performClick();
        controller.pause().stop().destroy(); // the user leaves the app before the download is in
        StandIn.settle();
        assertFalse(installerOpened(main));
        assertFalse(ShadowToast.showedToast("安装失败，请重新下载")); // nor is an install tried
    }

    /**
     * Drains the queue up to and including the first intent with the package-archive MIME type;
     * returns false once the queue is empty without one.
     */
    private static boolean installerOpened(Activity a) {
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if ("application/vnd.android.package-archive".equals(i.getType())) return true;
        }
        return false;
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() throws Exception {
        MainActivity main = start();
        // The first back press only shows the toast; the second comes at once, so it falls inside
        // the two seconds and finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Press one more time to exit", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aChangedPrivacyPolicyIsShownOnResume() throws Exception {
        MainActivity main = start();
        // Clears the intents of start-up; the pause and resume that follow run the privacy-policy
        // check, which opens PrivacyPolicyActivity while no version 2 is saved.
        started(main);
        controller.pause().resume();
        assertTrue(started(main).contains(PrivacyPolicyActivity.class.getName()));

        // With version 2 saved under privacy_policy_version, the next resume no longer opens the
        // policy screen.
        brameza.commerce.utils.PrefsUtils.putString("privacy_policy_version", "2");
        controller.pause().resume();
        assertFalse(started(main).contains(PrivacyPolicyActivity.class.getName()));
    }

    @Test
    public void aRootedDeviceIsWarnedAndCanLeave() throws Exception {
        // The test-keys build tag is what makes the app treat the device as rooted.
        ShadowBuild.setTags("test-keys");
        MainActivity main = start();
        android.support.v7.app.AlertDialog warning = null;
        // Several dialogs may be shown at start, so the loop keeps the last AlertDialog among them
        // as the warning.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog) warning = (android.support.v7.app.AlertDialog) d;
        }
        assertEquals(main.getString(R.string.root_notie), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button finishes MainActivity.
        click(warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }
}
