/*
 * The page keeps two pieces of state: the next page number in page, and the adapter's rows. Each
 * load asks MessageRepository.fetchMessageSummary for one page of PAGE_ROWS rows, parses the
 * reply's "rows" array into RspMessageJPsh.RowsBean objects, and then either replaces the list
 * (page 1) or appends to it. Only a successful reply advances page, so a failed load-more asks for
 * the same page again next time.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brameza.xuepay.entity.RspMessageJPsh;
import com.brameza.xuepay.util.CacheHelperImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.login.MessageRepository;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.message.MessageJPushAdapter;

/**
 * All push messages, opened from "more" on the home tab's message summary: pull down reloads the
 * first page, pull up appends the next one (20 rows a page). The signed-in user's id (as in the
 * message tab's push list) selects the messages; a tapped row opens its page.
 */
public class HomeMsgActivity extends BaseActivity {
    private static final int PAGE_ROWS = 20;

    @BindView(R.id.title)
    TitleBar title;
    @BindView(R.id.home_content)
    RecyclerView homeContent;
    @BindView(R.id.home_refresh)
    SmartRefreshLayout homeRefresh;

    private Unbinder unbinder;
    private final MessageJPushAdapter adapter = new MessageJPushAdapter();
    /**
     * Next page to load. It is set to requested + 1 after each successful reply, so it is 2 right
     * after a refresh.
     */
    private int page = 1;
    private String sno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_msg);
        unbinder = ButterKnife.bind(this);

        title.setTitle(R.string.home_msg_title);
        title.showBackButton();
        title.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sno = new CacheHelperImpl(this).getUserId();
        homeContent.setLayoutManager(new LinearLayoutManager(this));
        homeContent.setAdapter(adapter);
        homeRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(1);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadPage(page);
            }
        });
        // autoRefresh fires onRefresh, so the first page loads through the same path as a
        // pull-down.
        homeRefresh.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields, which is why a late reply checks homeRefresh for
        // null.
        unbinder.unbind();
    }

    private void loadPage(final int requested) {
        MessageRepository.getInstance().fetchMessageSummary(String.valueOf(requested), String.valueOf(PAGE_ROWS), sno, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int result, Object obj) {
                // A reply can arrive after the page is closing or unbound, and the views must not
                // be touched then.
                if (isFinishing() || homeRefresh == null) {
                    return;
                }
                if (result != 0 || obj == null) {
                    // Either indicator may be running, so both are finished as failed. The page
                    // number and the list stay as they were.
                    homeRefresh.finishRefresh(false);
                    homeRefresh.finishLoadMore(false);
                    ToastUtils.show(HomeMsgActivity.this, R.string.err_load_data);
                    return;
                }
                List<RspMessageJPsh.RowsBean> rows = parseRows((JSONObject) obj);
                if (requested == 1) {
                    adapter.setItems(rows);
                    homeRefresh.finishRefresh();
                } else {
                    // On a load-more, only the finishLoadMore call below closes the indicator.
                    adapter.addItems(rows);
                }
                // The third argument marks that no more data exists when a page comes back short.
                // Example: 45 messages arrive as pages of 20, 20 and 5, and the third reply has 5
                // < 20, so load-more turns off. A refresh that returns fewer than 20 rows turns it
                // off too.
                homeRefresh.finishLoadMore(0, true, rows.size() < PAGE_ROWS);
                page = requested + 1;
            }
        });
    }

    /**
     * A missing "rows" array gives an empty list, and entries that are not objects are skipped.
     * Absent fields take org.json defaults: 0 for ints, "" for strings and NaN for TRANAMT.
     */
    private static List<RspMessageJPsh.RowsBean> parseRows(JSONObject json) {
        List<RspMessageJPsh.RowsBean> rows = new ArrayList<>();
        JSONArray array = json.optJSONArray("rows");
        if (array == null) {
            return rows;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row == null) continue;
            RspMessageJPsh.RowsBean bean = new RspMessageJPsh.RowsBean();
            bean.ro = row.optInt("RO");
            bean.id = row.optString("ID");
            bean.account = row.optString("ACCOUNT");
            bean.sno = row.optString("SNO");
            bean.accType = row.optString("ACCTYPE");
            bean.accName = row.optString("ACCNAME");
            bean.tranCode = row.optString("TRANCODE");
            bean.tranName = row.optString("TRANNAME");
            bean.mercAcc = row.optString("MERCACC");
            bean.mercName = row.optString("MERCNAME");
            bean.tranAmt = row.optDouble("TRANAMT");
            bean.cardBal = row.optInt("CARDBAL");
            bean.occTime = row.optString("OCCTIME");
            bean.oid = row.optString("OID");
            bean.look = row.optString("LOOK");
            bean.body = row.optString("BODY");
            bean.url = row.optString("URL");
            rows.add(bean);
        }
        return rows;
    }
}
