/*
 * Robolectric tests that open screens the way their callers would and check what each shows and
 * starts: the old home fragment inside a logged-in MainActivity, screens that need injection, the
 * drop-down popup and loading dialog, the recharge amount adapter, and a secure request to the
 * school server. Every screen opened through open() is recorded in one shared list, and
 * closeScreens() tears each one down after the test. launch() follows the real start path: the
 * launcher intent opens the splash screen, and the intent the splash starts becomes MainActivity's
 * intent. startLoggedIn() calls launch(), feeds the login page a school URL carrying user JSON,
 * then calls launch() a second time.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.fragment.AppsFragment;
import com.google.gson.Gson;
import com.klcxkj.xkpsdk.databean.DeciveType;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.dialog.LoadingDialog;
import app.ui.dialog.PopupHelper;
import app.ui.packages.PackageAdapter;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.NetworkRequestController;
import brameza.commerce.model.BaseReq;
import brameza.commerce.model.SecurityReqBody;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.WebOpenBeanAppActivity;
import brameza.commerce.views.home.HomeFragment;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old home page and the helpers nothing in the app starts, each started as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Controllers of every screen opened by this test, in opening order; emptied implicitly
     * because JUnit makes a new instance per test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void clicksAreEnabled() {
        // This is a static flag shared by every ButterKnife click listener, so a click an earlier
        // test left pending could otherwise make the first click here be ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The screens of a test are closed after it, so their bus subscriptions end with it. */
    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy in that order, the same order a
        // real device uses.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /**
     * Opens a screen through setup() and then visible(), so its views are attached to a window.
     * Clicks, layout and the popup anchor depend on that.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().visible().get();
    }

    private static void click(View v) {
        v.performClick();
        // Runs the work the click posted to the main looper, such as activity starts and fragment
        // changes, before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // The splash's next started intent becomes MainActivity's intent, so the main screen gets
        // whatever extras the splash passes on.
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        StandIn.settle();
        return main;
    }

    /** From the launcher; the login page's client gets the URL the school's form leads to; then started again. */
    private MainActivity startLoggedIn() throws Exception {
        Application app = StandIn.pointAppAtServer();
        launch(app);
        WebLoginActivity login = open(WebLoginActivity.class, null);
        com.tencent.smtt.sdk.WebView page = login.findViewById(R.id.webView);
        String json = "{\"user_sno\":\"20190001\",\"user_name\":\"Zhang San\",\"sourcetype\":\"tok20190001\","
                + "\"user_account\":\"10020190001\"}";
        // Acts as if the school's form redirected the login page to "brameza2m?json=" with the
        // URL-encoded user JSON, and hands that URL to the page's client.
        page.getWebViewClient().shouldOverrideUrlLoading(page, ApiConfig.getSchoolUrl() + "brameza2m?json=" + URLEncoder.encode(json, "UTF-8"));
        StandIn.settle();
        // The second launch runs after the login page has handled that URL.
        return launch(app);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out. The list is
        // therefore scrolled and given a fixed 320 by 3000 px pass, tall enough that the asked row
        // is bound; otherwise the lookup would be null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void oldHomePageListsTheSchoolsAppsBannerAndNewsAndOpensThem() throws Exception {
        MainActivity main = startLoggedIn();
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, home).commitNow();
        // The empty loop below drains every activity started so far. After it, each
        // getNextStartedActivity call returns only the screen its click opened.
        StandIn.settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        assertEquals("示例大学", ((TextView) home.getView().findViewById(R.id.home_title_text)).getText().toString());
        // the school's seven apps and "All", one banner row, the first page of ten news
        RecyclerView list = home.getView().findViewById(R.id.home_content);
        // 7 school apps plus "All" make 8 cells, 1 banner row and 10 news rows, 19 items in all.
        assertEquals(8 + 1 + 10, list.getAdapter().getItemCount());
        // the section divider: a card gap above the banner and the first news, a line between news
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        int card = main.getResources().getDimensionPixelSize(R.dimen.home_card_divider_height);
        int line = main.getResources().getDimensionPixelSize(R.dimen.home_line_divider_height);
        // Positions 0 to 7 are the app cells, 8 is the banner, 9 is the first news and 10 is the
        // second.
        View banner = row(list, 8);
        assertEquals(card, lm.getTopDecorationHeight(banner));
        // the banner row pages through the two pictures of the school's config
        assertEquals(2, ((com.tmall.ultraviewpager.UltraViewPager) banner).getAdapter().getCount());
        assertEquals(card, lm.getTopDecorationHeight(row(list, 9)));
        assertEquals(line, lm.getTopDecorationHeight(row(list, 10)));

        // an app of type 2 opens its page alone; one of type 1 opens on the school's site with its path
        click(row(list, 0));
        Intent power = shadowOf(main).getNextStartedActivity();
        assertEquals(WebMessageActivity.class.getName(), power.getComponent().getClassName());
        // getBooleanExtra defaults to false here, so a true result proves the intent itself set
        // singleView.
        assertTrue(power.getStringExtra("url").endsWith("Phone/App/Power"));
        assertTrue(power.getBooleanExtra("singleView", false));
        // Row 2 is an app of type 1: its path travels as param1 rather than as a full URL.
        click(row(list, 2));
        Intent loss = shadowOf(main).getNextStartedActivity();
        assertEquals(WebOpenBeanAppActivity.class.getName(), loss.getComponent().getClassName());
        assertEquals("Phone/Card/Loss", loss.getStringExtra("param1"));
        // a news row opens its page
        click(row(list, 9));
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(WebOpenBeanAppActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Phone/News/Detail", news.getStringExtra("param1"));
        // "All" hands the host the services menu
        click(row(list, 7));
        // Position 7 is the "All" cell; selecting ivMenu1 on the host is the visible sign of the
        // handoff.
        assertTrue(main.findViewById(R.id.ivMenu1).isSelected());
    }

    @Test
    public void screensOfTheDiModulesAreInjected() throws Exception {
        StandIn.pointAppAtServer();
        // the app component holds an injector for each: without one, creating the screen throws
        SearchActivity search = open(SearchActivity.class, null);
        // The search screen's own layout is swapped for a bare container with a generated id, so
        // the fragment has somewhere to attach.
        FrameLayout box = new FrameLayout(search);
        box.setId(View.generateViewId());
        search.setContentView(box);
        AppsFragment apps = new AppsFragment();
        search.getSupportFragmentManager().beginTransaction().add(box.getId(), apps).commitNow();
        assertTrue(apps.isAdded());
        // These screens have no assertions: the test fails only if creating them throws.
        open(com.brameza.xuepay.ui.activity.MainActivity.class, null);
        open(com.brameza.xuepay.ui.activity.ManageAppsActivity.class, null);
    }

    @Test
    public void popupDropsDownToTheScreensBottomAndLoadingDialogLeavesOnBack() throws Exception {
        StandIn.pointAppAtServer();
        FragmentActivity host = open(FragmentActivity.class, null);
        TextView anchor = new TextView(host);
        host.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array because the lambda cannot assign a captured local.
        final boolean[] dismissed = {false};
        PopupHelper helper = new PopupHelper.Builder(host).setContentView(new TextView(host)).build();
        helper.dismissListener = () -> dismissed[0] = true;
        // The options are applied before showing, so the popup's size is set when it drops down.
        helper.applyOptions(helper.getPopupWindow());
        helper.showAsDropDown(anchor);
        PopupWindow popup = helper.getPopupWindow();
        assertTrue(popup.isShowing());
        android.graphics.Rect r = new android.graphics.Rect();
        anchor.getGlobalVisibleRect(r);
        // The popup fills from the anchor's bottom to the screen's bottom. For example, a display
        // 800 px tall with the anchor ending at 50 gives a popup 750 px high.
        assertEquals(host.getResources().getDisplayMetrics().heightPixels - r.bottom, popup.getHeight());
        helper.dismiss();
        assertTrue(dismissed[0]);

        LoadingDialog loading = LoadingDialog.showProgress(host).setMessage("加载中");
        // showProgress only builds the dialog; show() below is what displays it.
        assertFalse(loading.isShowing());
        loading.show();
        assertEquals("加载中", ((TextView) loading.findViewById(com.klcxkj.xkpsdk.R.id.id_tv_loadingmsg)).getText().toString());
        // Back both closes the dialog and finishes the host activity.
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        assertTrue(host.isFinishing());
    }

    @Test
    public void rechargeAmountsShowInYuanWithTheirBackground() throws Exception {
        StandIn.pointAppAtServer();
        FragmentActivity host = open(FragmentActivity.class, null);
        PackageAdapter adapter = new PackageAdapter(host);
        adapter.setItems(Arrays.asList(new Gson().fromJson(
                "[{\"Devname\":\"50\",\"Typeid\":1},{\"Devname\":\"其他\",\"Typeid\":0}]", DeciveType[].class)));
        // getView is called with no recycled view and no parent, so each row is inflated fresh.
        View fifty = adapter.getView(0, null, null);
        View other = adapter.getView(1, null, null);
        // The first item, Typeid 1, shows its Devname with "元" appended and a blue background. The
        // second, Typeid 0, shows its text unchanged on light gray.
        assertEquals("50元", ((TextView) fifty.findViewById(com.klcxkj.xkpsdk.R.id.package_count_txt)).getText().toString());
        assertEquals("其他", ((TextView) other.findViewById(com.klcxkj.xkpsdk.R.id.package_count_txt)).getText().toString());
        assertEquals(com.klcxkj.xkpsdk.R.drawable.xcrount_blue_5,
                shadowOf(fifty.findViewById(com.klcxkj.xkpsdk.R.id.current_package_layout).getBackground()).getCreatedFromResId());
        assertEquals(com.klcxkj.xkpsdk.R.drawable.xcrount_lightgray_5,
                shadowOf(other.findViewById(com.klcxkj.xkpsdk.R.id.current_package_layout).getBackground()).getCreatedFromResId());
    }

    /**
     * A request type adding one field, sno, which the server's answer is expected to echo back
     * inside data.
     */
    public static class BalanceReq extends BaseReq {
        public String sno = "20190001";
    }

    @Test
    public void secureRequestPostsTheRequestFieldsToTheSchoolServer() throws Exception {
        Application app = StandIn.pointAppAtServer();
        // Slot 0 receives the success body and slot 1 the failure message.
        final String[] answer = new String[2];
        NetworkRequestController.getInstance().sendRequest(app, new BalanceReq(), new SecurityReqBody(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(Exception error, String msg) {
                answer[1] = msg;
            }
        });
        StandIn.settle();
        // The exact success body is compared, so any change in field order or spacing in the
        // answer fails the test.
        assertEquals("{\"retcode\":\"0\",\"data\":{\"sno\":\"20190001\"}}", answer[0]);
    }
}
