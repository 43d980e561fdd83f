/*
 * Robolectric tests start the app from its launcher, log a user in through the login page's form,
 * and check the message menu's tabs and pushed-message list, its retry page, the home summary with
 * its more page, a second user's messages after a logout, and push notifications from the JPush
 * service. Every activity is built through open(), which records its controller so closeScreens
 * can take each through pause, stop and destroy after the test and then log the user out. settle()
 * waits for network answers and then runs the main looper for 200 ms of fake time. forgetStarted()
 * empties the application's queue of started intents before a step, so the next intent read is the
 * one that step starts.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.LoginController;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.views.HomeMsgActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.common.ProgressFragment;
import brameza.commerce.views.message.MessageJPushFragment;
import brameza.commerce.views.message.MessagePagerFragment;
import brameza.commerce.views.message.MessageRetryFragment;
import brameza.commerce.views.message.MessageWebFragment;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, the pushed-message lists and the push notifications, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Student number of the first user, who logs in with password campus01.
     */
    private static final String SNO = "20190001";

    /**
     * Server base URL read in startLoggedIn; the expected message URLs are built from it.
     */
    private String base;
    /**
     * Controllers in the order open() built them, destroyed in that order after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The screens of a test are closed after it, so their bus subscriptions end with it, and its user logs out: each
     * test is a new install, while the app's singletons outlive it in this JVM.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        LoginController.getInstance().logout();
    }

    /**
     * Activities built here are recorded for teardown; the launcher activity in launch() is built
     * directly and is not.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /**
     * Runs the launcher activity and builds MainActivity from the intent it starts, so
     * MainActivity gets the launcher's extras.
     */
    private MainActivity launch(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        settle();
        return main;
    }

    /**
     * The app starts from its launcher (the phone has its id and its storage); the user logs in through the login page: its form is
     * posted as the page's WebView would, and the WebView client gets the URL the school's answer leads to; the app is
     * started again by the logged-in user.
     */
    private MainActivity startLoggedIn(String account, String password) throws Exception {
        Application app = StandIn.pointAppAtServer();
        // Set before the first launch, so start-up and the login form read this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-7f3a");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reads the server through reflection on StandIn's private static field.
        base = server().baseUrl();
        MainActivity main = launch(app);
        logIn(main, account, password);
        return launch(app);
    }

    private void logIn(MainActivity main, String account, String password) throws Exception {
        // Clears older intents so the one read after the tap is the login page's.
        forgetStarted();
        // For a logged-out user this shortcut opens WebLoginActivity.
        main.findViewById(R.id.home_menu1).performClick();
        WebLoginActivity login = open(WebLoginActivity.class, shadowOf(main).getNextStartedActivity());
        // The login view wraps a platform WebView whose shadow records the last URL loaded.
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) login.findViewById(R.id.webView)).getView();
        // Fetches the form, then posts to its action URL the form's imei value plus the account
        // and password.
        String form = LoginTest.http(shadowOf(page).getLastLoadedUrl(), null);
        String answer = LoginTest.http(LoginTest.find("action=\"([^\"]+)\"", form), "imei=" + LoginTest.find("name=\"imei\" value=\"([^\"]*)\"", form)
                + "&account=" + account + "&password=" + password);
        // The school's answer carries a location.href target; handing it to the WebView client
        // does what the page would, and the login activity finishes.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LoginTest.find("location.href=\"([^\"]+)\"", answer));
        settle();
        assertTrue(login.isFinishing());
    }

    /** Taps the message menu and returns the class names of the fragments whose views were made, in order. */
    private List<String> openMessageMenu(MainActivity main) throws Exception {
        // The true flag makes the callbacks recursive, so fragments in child managers, such as
        // those in the message container, are recorded too.
        final List<String> shown = new ArrayList<>();
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle state) {
                shown.add(f.getClass().getSimpleName());
            }
        }, true);
        main.findViewById(R.id.ivMenu2).performClick();
        settle();
        return shown;
    }

    /**
     * Returns the fragment in containerId inside the first visible fragment whose view holds that
     * container, or null if none does.
     */
    private static Fragment child(MainActivity main, int containerId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isVisible() && f.getView().findViewById(containerId) != null) {
                return f.getChildFragmentManager().findFragmentById(containerId);
            }
        }
        return null;
    }

    /** Network answers arrive, then a few frames pass so the screens lay out what they got. */
    private static void settle() throws InterruptedException {
        StandIn.settle();
        // idleFor advances the looper clock, so posts delayed up to 200 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static StandInServer server() throws Exception {
        Field f = StandIn.class.getDeclaredField("server");
        f.setAccessible(true);
        return (StandInServer) f.get(null);
    }

    /**
     * One down, ten moves in equal steps 10 ms apart and one up at 120 ms; from 400 to 10 each
     * step moves 39 px up, a pull-up, and from 10 to 400 is a pull-down.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, toY, 0));
    }

    /** Forgets the activities started so far, so the next one read is the one the step under test starts. */
    private static void forgetStarted() {
        // getNextStartedActivity removes the intent it returns, so the empty loop ends once the
        // queue is empty.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Only bound rows have a view holder; an unbound position gives a NullPointerException.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Selects the pushed-message tab of the message menu. */
    private static MessageJPushFragment pushedTab(MessagePagerFragment pager) throws InterruptedException {
        ((TabLayout) pager.getView().findViewById(R.id.message_tab)).getTabAt(2).select();
        settle();
        MessageJPushFragment push = null;
        // Of the pager's child fragments, the last MessageJPushFragment is taken.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageJPushFragment) push = (MessageJPushFragment) f;
        }
        assertNotNull(push);
        return push;
    }

    @Test
    public void messageMenuShowsTheSchoolPagesAndTheUsersPushedMessages() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        List<String> shown = openMessageMenu(main);
        // The ProgressFragment view must be made before the MessagePagerFragment view; the
        // recorded names are the message on failure.
        assertTrue(shown.toString(), shown.indexOf(ProgressFragment.class.getSimpleName()) >= 0
                && shown.indexOf(ProgressFragment.class.getSimpleName()) < shown.indexOf(MessagePagerFragment.class.getSimpleName()));
        MessagePagerFragment pager = (MessagePagerFragment) child(main, R.id.message_content);
        TabLayout tabs = pager.getView().findViewById(R.id.message_tab);
        // Tab labels follow the app's language, so both languages are accepted.
        boolean zh = LanguageManager.getInstance().isChinese();
        assertEquals(3, tabs.getTabCount());
        assertEquals(zh ? "通知公告" : "Notices", tabs.getTabAt(0).getText().toString());
        assertEquals(zh ? "推送消息" : "Pushed", tabs.getTabAt(2).getText().toString());

        // first tab: the school's page of that category
        MessageWebFragment web = (MessageWebFragment) pager.getChildFragmentManager().getFragments().get(0);
        String loaded = shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the prefix is checked, as more query parameters follow type=1.
        assertTrue(loaded, loaded.startsWith(ApiConfig.getSchoolUrl() + "Phone/Message/Index?type=1&"));

        // third tab: the user's pushed messages, 20 a page, newest first
        MessageJPushFragment push = pushedTab(pager);
        RecyclerView list = push.getView().findViewById(R.id.message_page_messages);
        // Page 1 holds 20 of the user's 22 messages, newest first, so row 0 carries number 22.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("第22条消息", text(list, 0, R.id.title));
        assertEquals("推送消息", text(list, 0, R.id.date_type));

        // scrolled to its end, the list loads the next page
        list.scrollToPosition(19);
        settle();
        drag(push.getView().findViewById(R.id.message_page_refresh_layout), 400, 10);
        settle();
        // The 20 rows of page 1 plus the 2 left on page 2 gives 22.
        assertEquals(22, list.getAdapter().getItemCount());

        // pulled down at the top, it starts again from page 1
        list.scrollToPosition(0);
        settle();
        drag(push.getView().findViewById(R.id.message_page_refresh_layout), 10, 400);
        settle();
        // A pull-down replaces the list with page 1 again, so it has 20 rows, not 42.
        assertEquals(20, list.getAdapter().getItemCount());

        // a tapped message opens its page
        forgetStarted();
        // Row 1 holds message 21, so its page is Detail?id=P21.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_data).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "Phone/Message/Detail?id=P21", opened.getStringExtra("url"));
    }

    @Test
    public void thePushedPageLeftBeforeItsAnswerShowsItsMessagesWhenOpenedAgain() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        openMessageMenu(main);
        MessagePagerFragment pager = (MessagePagerFragment) child(main, R.id.message_content);
        TabLayout tabs = pager.getView().findViewById(R.id.message_tab);
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select(); // back to the first page before the pushed page's answer arrives
        settle();
        RecyclerView list = pushedTab(pager).getView().findViewById(R.id.message_page_messages);
        // 20 rows show the answer that came while the tab was left is shown when the tab is opened
        // again.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void withTheServerDownTheRetryPageShowsAndRetryLoads() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        // While the block runs the server does not answer, so the message menu shows
        // MessageRetryFragment in place of the pager.
        StandIn.whileDown(() -> {
            openMessageMenu(main);
            assertTrue(child(main, R.id.message_content) instanceof MessageRetryFragment);
            return null;
        });
        // Once whileDown returns the server answers again, so the retry tap loads the pager.
        child(main, R.id.message_content).getView().findViewById(R.id.message_retry).performClick();
        settle();
        assertTrue(child(main, R.id.message_content) instanceof MessagePagerFragment);
    }

    @Test
    public void homeSummaryShowsTheUsersLatestMessagesAndMoreListsAndPagesThem() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg).getVisibility());
        // The home summary shows the two newest messages, 22 then 21.
        assertEquals("第22条消息", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        assertEquals("第21条消息", ((TextView) main.findViewById(R.id.text2)).getText().toString());
        forgetStarted();
        main.findViewById(R.id.more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeMsgActivity.class.getName(), more.getComponent().getClassName());
        HomeMsgActivity msgs = open(HomeMsgActivity.class, more);
        settle();
        RecyclerView list = msgs.findViewById(R.id.home_content);
        // The more page shows the same first page of 20, newest first, and pages on by pull-up as
        // the message tab does.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("第22条消息", text(list, 0, R.id.title));
        list.scrollToPosition(19);
        settle();
        drag(msgs.findViewById(R.id.home_refresh), 400, 10);
        settle();
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void aUserWhoLogsInAfterALogoutSeesOnlyTheirOwnMessages() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        forgetStarted();
        // Logs out through the settings screen; the app is launched logged out, the second user
        // logs in, and it is launched again.
        main.findViewById(R.id.home_setting).performClick();
        open(SystemSettingActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.btn_logout).performClick();
        settle();
        main = launch(main.getApplication());
        logIn(main, "20190002", "campus02");
        main = launch(main.getApplication());

        // The second user has only messages 23 and 24, newest first, and none of the first user's.
        assertEquals("第24条消息", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        assertEquals("第23条消息", ((TextView) main.findViewById(R.id.text2)).getText().toString());
        openMessageMenu(main);
        RecyclerView list = pushedTab((MessagePagerFragment) child(main, R.id.message_content)).getView().findViewById(R.id.message_page_messages);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("第24条消息", text(list, 0, R.id.title));
    }

    @Test
    public void aPushedMessageRaisesANotificationThatOpensItsPage() throws Exception {
        MainActivity main = startLoggedIn(SNO, "campus01");
        Context app = main.getApplication();
        // the SDK's registration at start reached the receiver
        String regId = JPushInterface.getRegistrationID(app);
        boolean registered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            registered |= item.msg.endsWith("Registration Id : " + regId);
        }
        assertTrue(registered);

        // the push channel hands the SDK two custom messages: each extra carries its page's URL encrypted as the sender does
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id = 21; id <= 22; id++) {
            // The page URL is encrypted with CodecUtils under the given key, then each '+' becomes
            // '*' and each '/' becomes '|'; the URL checks below show the app turns this back into
            // the URL.
            String sealed = CodecUtils.encrypt("KEY_HERE", base + "Phone/Message/Detail?id=P" + id).replace("+", "*").replace("/", "|");
            Intent pushed = new Intent(app, PushService.class)
                    .putExtra(JPushInterface.EXTRA_TITLE, "校园卡")
                    .putExtra(JPushInterface.EXTRA_MESSAGE, "第" + id + "条消息")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"message\":\"" + sealed + "\"}");
            // A new service instance per message, each with the message number as its start id.
            Robolectric.buildService(PushService.class, pushed).create().startCommand(0, id);
            settle();
        }
        // Both messages give their own notification, not one replacing the other.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // each notification opens its own message's page, the older one too
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Every notification's channel must exist in the manager.
            assertNotNull(nm.getNotificationChannel(n.getChannelId()));
            assertEquals("校园卡", n.extras.getString(Notification.EXTRA_TITLE));
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            forgetStarted();
            n.contentIntent.send();
            settle();
            Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(WebMessageActivity.class.getName(), opened.getComponent().getClassName());
            // The digits of the notification text give the message number, so the text of message
            // 21 must open Detail?id=P21.
            assertEquals(base + "Phone/Message/Detail?id=P" + text.replaceAll("\\D", ""), opened.getStringExtra("url"));
            // The opened page must not finish at once on the intent it was given.
            assertTrue(!open(WebMessageActivity.class, opened).isFinishing());
        }

        // the SDK's own notification, when opened, names no page: the receiver takes it and opens nothing
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        settle();
        // Nothing is started, since the opened notification named no page.
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
