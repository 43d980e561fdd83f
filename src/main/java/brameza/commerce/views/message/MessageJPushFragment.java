/*
 * Lists the user's push messages twenty per request in a RecyclerView inside a pull-to-refresh
 * layout, with a status layout for the loading, empty and error states. showFirstPage,
 * refreshMessages and loadNextPage all ask MessageRepository for the page held in page, parse the
 * JSON reply into an RspMessageJPsh and its rows in the same way, then set (first page, refresh)
 * or add (load more) the adapter's rows and advance page. onViewCreated must run before any load,
 * as it binds the views, reads userId and starts the first page; after onDestroyView each reply
 * returns early on the null mStatusView.
 */
package brameza.commerce.views.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brameza.xuepay.app.BaseDaggerFragment;
import com.brameza.xuepay.data.Repository;
import com.brameza.xuepay.entity.RspMessageJPsh;
import com.brameza.xuepay.ui.widget.status.StatusLayout;
import com.brameza.xuepay.util.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.login.MessageRepository;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.utils.StringUtils;

/**
 * 消息列表推送消息
 */
public class MessageJPushFragment extends BaseDaggerFragment {
    @BindView(R.id.message_page_status_layout)
    StatusLayout mStatusView;

    @BindView(R.id.message_page_refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.message_page_messages)
    RecyclerView mMessagesView;

    Repository repository;

    /**
     * userInfo must be set before onViewCreated runs, since it supplies the userId sent with every
     * request.
     */
    CacheHelper userInfo;

    /**
     * Disposed in onDestroyView; a disposed CompositeDisposable disposes anything added to it
     * afterwards at once, so it cannot serve a new view of this fragment.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Created in onCreate rather than with the view, so its rows outlive a destroyed and recreated
     * view.
     */
    private MessageJPushAdapter adapter;

    private Unbinder unbinder;

    /**
     * Holds the page number for the next request. It starts at 1 and goes up by one after each
     * non-empty page; with 20 rows per page, page 2 asks for rows 21 to 40.
     */
    private int page = 1;

    private String messageType = "JPush";
    private String deviceId;
    /**
     * Both are read in onViewCreated; userId goes with each page request.
     */
    private String userId;

    public static MessageJPushFragment newInstance() {
        return new MessageJPushFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageJPushAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xp_fragment_message_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any view field is used; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        userId = userInfo.getUserId();
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(this.getActivity().TELEPHONY_SERVICE);
        deviceId = StringUtils.getDeviceId();
        Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mMessagesView.setLayoutManager(layoutManager);
        mMessagesView.setAdapter(adapter);
        // Pulling down reloads from page 1; reaching the end asks for the next page.
        mRefreshLayout.setOnRefreshListener(layout -> refreshMessages());
        mRefreshLayout.setOnLoadMoreListener(layout -> loadNextPage());
        showFirstPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.dispose();
        // Unbinding nulls the bound views, which is what the early return in each reply callback
        // checks.
        unbinder.unbind();
    }

    /**
     * 加载第一页
     */
    public void showFirstPage() {
        // Only this entry point shows the loading state; a pull refresh keeps the list visible
        // under the pull indicator instead.
        mStatusView.showLoading(getStatusColor());
        page = 1;
        // Page number and size go as strings, here "1" and "20", together with the userId read in
        // onViewCreated.
        MessageRepository.getInstance().loadPushMessages(String.valueOf(page), String.valueOf(20),userId,new ResultCallback() {
            @Override
            public void onResult(int resultSource, int errCode, Object result) {
                if (mStatusView == null) return; // the page was left before the answer came: its views are unbound
                if (errCode == 0) {
                    // With errCode 0 but a null result no branch runs and the status layout keeps
                    // the loading state.
                    if (result != null) {
                        JSONObject jsondata = (JSONObject) result;
                        /**
                         * 解析JSON数据
                         */
                        RspMessageJPsh entry = new RspMessageJPsh();
                        // The opt getters never throw on a missing key: they give false, an empty
                        // string or 0, and optDouble gives NaN.
                        entry.isSucceed = jsondata.optBoolean("issucceed");
                        entry.name = jsondata.optString("name");
                        entry.total = jsondata.optInt("total");
                        // tranamt is read as a double, as refresh and load-more read it.
                        entry.tranAmt = jsondata.optDouble("tranamt");
                        entry.tranAmt1 = jsondata.optInt("tranamt1");
                        entry.tranAmt2 = jsondata.optInt("tranamt2");
                        entry.parm1 = jsondata.optString("parm1");
                        entry.parm2 = jsondata.optString("parm2");
                        entry.footer = jsondata.optString("footer");
                        entry.tranNum = jsondata.optInt("trannum");
                        entry.rows = new ArrayList<>();
                        // optJSONArray gives null when rows is absent or not an array, so such a
                        // reply counts as an empty page.
                        JSONArray array = jsondata.optJSONArray("rows");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                RspMessageJPsh.RowsBean rowsBean = new RspMessageJPsh.RowsBean();
                                // Each element of rows must be a JSON object, because
                                // optJSONObject returns null for any other value.
                                JSONObject jsobj = array.optJSONObject(j);
                                rowsBean.ro = jsobj.optInt("RO");
                                rowsBean.id = jsobj.optString("ID");
                                rowsBean.account = jsobj.optString("ACCOUNT");
                                rowsBean.sno = jsobj.optString("SNO");
                                rowsBean.accType = jsobj.optString("ACCTYPE");
                                rowsBean.accName = jsobj.optString("ACCNAME");
                                rowsBean.tranCode = jsobj.optString("TRANCODE");
                                rowsBean.tranName = jsobj.optString("TRANNAME");

                                rowsBean.mercAcc = jsobj.optString("MERCACC");
                                rowsBean.mercName = jsobj.optString("MERCNAME");
                                // TRANAMT is read as a double and CARDBAL as an int, so a
                                // fractional CARDBAL such as 12.5 becomes 12.
                                rowsBean.tranAmt = jsobj.optDouble("TRANAMT");
                                rowsBean.cardBal = jsobj.optInt("CARDBAL");
                                rowsBean.occTime = jsobj.optString("OCCTIME");
                                rowsBean.oid = jsobj.optString("OID");
                                rowsBean.look = jsobj.optString("LOOK");
                                rowsBean.body = jsobj.optString("BODY");
                                rowsBean.url = jsobj.optString("URL");
                                entry.rows.add(rowsBean);
                            }
                        }
                        // From here the three reply handlers differ only in what they do with the
                        // parsed rows.
                        List<RspMessageJPsh.RowsBean> pageEntryList = entry.getRows();
                        // An empty first page shows the empty state with a retry that calls
                        // showFirstPage again; page stays 1.
                        if (pageEntryList.isEmpty()) {
                            // List is empty, show empty page
                            mStatusView.showEmpty(getStatusColor(), view -> showFirstPage());
                        } else {
                            // All rows of this page get the same label, taken once per reply from
                            // entry.getLabel().
                            for (int p = 0; p < pageEntryList.size(); p++) {
                                pageEntryList.get(p).label = entry.getLabel();
                            }
                            adapter.setItems(pageEntryList);
                            // After a non-empty first page, page becomes 2, so the next load-more
                            // asks for page "2".
                            page = page + 1;
                            mStatusView.showContent();
                            mRefreshLayout.finishRefresh();
                        }
                    }
                } else {
                    // Any non-zero errCode shows the error state; its retry starts again from
                    // showFirstPage.
                    mStatusView.showError(getStatusColor(), view -> showFirstPage());
                }
            }
        });
    }

    /**
     * Sends the same request as showFirstPage and parses the reply the same way, but does not show
     * the loading state first.
     */
    public void refreshMessages() {
        // Starting over at 1 means a refresh after several load-more pages asks for page 1 again
        // and hands only its rows to setItems.
        page = 1;
        MessageRepository.getInstance().loadPushMessages(String.valueOf(page), String.valueOf(20),userId,new ResultCallback() {
            @Override
            public void onResult(int resultSource, int errCode, Object result) {
                if (mStatusView == null) return; // the page was left before the answer came: its views are unbound
                if (errCode == 0) {
                    if (result != null) {
                        JSONObject jsondata = (JSONObject) result;
                        /**
                         * 解析JSON数据
                         */
                        RspMessageJPsh entry = new RspMessageJPsh();
                        entry.isSucceed = jsondata.optBoolean("issucceed");
                        entry.name = jsondata.optString("name");
                        entry.total = jsondata.optInt("total");
                        entry.tranAmt = jsondata.optDouble("tranamt");
                        entry.tranAmt1 = jsondata.optInt("tranamt1");
                        entry.tranAmt2 = jsondata.optInt("tranamt2");
                        entry.parm1 = jsondata.optString("parm1");
                        entry.parm2 = jsondata.optString("parm2");
                        entry.footer = jsondata.optString("footer");
                        entry.tranNum = jsondata.optInt("trannum");
                        entry.rows = new ArrayList<>();
                        JSONArray array = jsondata.optJSONArray("rows");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                RspMessageJPsh.RowsBean rowsBean = new RspMessageJPsh.RowsBean();
                                JSONObject jsobj = array.optJSONObject(j);
                                rowsBean.ro = jsobj.optInt("RO");
                                rowsBean.id = jsobj.optString("ID");
                                rowsBean.account = jsobj.optString("ACCOUNT");
                                rowsBean.sno = jsobj.optString("SNO");
                                rowsBean.accType = jsobj.optString("ACCTYPE");
                                rowsBean.accName = jsobj.optString("ACCNAME");
                                rowsBean.tranCode = jsobj.optString("TRANCODE");
                                rowsBean.tranName = jsobj.optString("TRANNAME");
                                rowsBean.mercAcc = jsobj.optString("MERCACC");
                                rowsBean.mercName = jsobj.optString("MERCNAME");
                                rowsBean.tranAmt = jsobj.optDouble("TRANAMT");
                                rowsBean.cardBal = jsobj.optInt("CARDBAL");
                                rowsBean.occTime = jsobj.optString("OCCTIME");
                                rowsBean.oid = jsobj.optString("OID");
                                rowsBean.look = jsobj.optString("LOOK");
                                rowsBean.body = jsobj.optString("BODY");
                                rowsBean.url = jsobj.optString("URL");
                                entry.rows.add(rowsBean);
                            }
                        }
                        List<RspMessageJPsh.RowsBean> pageEntryList = entry.getRows();
                        // finishRefresh is called only on the non-empty branch, and an empty reply
                        // switches to the empty state even when the adapter still holds rows.
                        if (pageEntryList.isEmpty()) {
                            // List is empty, show empty page
                            mStatusView.showEmpty(getStatusColor(), view -> showFirstPage());
                        } else {
                            for (int p = 0; p < pageEntryList.size(); p++) {
                                pageEntryList.get(p).label = entry.getLabel();
                            }
                            adapter.setItems(pageEntryList);
                            page = page + 1;
                            mStatusView.showContent();
                            mRefreshLayout.finishRefresh();
                        }
                    }
                } else {
                    // On failure the error state covers the list, and its retry goes through
                    // showFirstPage rather than this method.
                    mStatusView.showError(getStatusColor(), view -> showFirstPage());
                }
            }
        });
    }

    /**
     * Asks for the page after those listed and appends its rows.
     */
    public void loadNextPage() {
        // page is not reset here: after pages 1 and 2 have loaded it is 3, so the request asks for
        // rows 41 to 60.
        MessageRepository.getInstance().loadPushMessages(String.valueOf(page), String.valueOf(20),userId,new ResultCallback() {
            @Override
            public void onResult(int resultSource, int errCode, Object result) {
                if (mStatusView == null) return; // the page was left before the answer came: its views are unbound
                if (errCode == 0) {
                    if (result != null) {
                        JSONObject jsondata = (JSONObject) result;
                        /**
                         * 解析JSON数据
                         */
                        RspMessageJPsh entry = new RspMessageJPsh();
                        entry.isSucceed = jsondata.optBoolean("issucceed");
                        entry.name = jsondata.optString("name");
                        entry.total = jsondata.optInt("total");
                        entry.tranAmt = jsondata.optDouble("tranamt");
                        entry.tranAmt1 = jsondata.optInt("tranamt1");
                        entry.tranAmt2 = jsondata.optInt("tranamt2");
                        entry.parm1 = jsondata.optString("parm1");
                        entry.parm2 = jsondata.optString("parm2");
                        entry.footer = jsondata.optString("footer");
                        entry.tranNum = jsondata.optInt("trannum");
                        entry.rows = new ArrayList<>();
                        JSONArray array = jsondata.optJSONArray("rows");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                RspMessageJPsh.RowsBean rowsBean = new RspMessageJPsh.RowsBean();
                                JSONObject jsobj = array.optJSONObject(j);
                                rowsBean.ro = jsobj.optInt("RO");
                                rowsBean.id = jsobj.optString("ID");
                                rowsBean.account = jsobj.optString("ACCOUNT");
                                rowsBean.sno = jsobj.optString("SNO");
                                rowsBean.accType = jsobj.optString("ACCTYPE");
                                rowsBean.accName = jsobj.optString("ACCNAME");
                                rowsBean.tranCode = jsobj.optString("TRANCODE");
                                rowsBean.tranName = jsobj.optString("TRANNAME");
                                rowsBean.mercAcc = jsobj.optString("MERCACC");
                                rowsBean.mercName = jsobj.optString("MERCNAME");
                                rowsBean.tranAmt = jsobj.optDouble("TRANAMT");
                                rowsBean.cardBal = jsobj.optInt("CARDBAL");
                                rowsBean.occTime = jsobj.optString("OCCTIME");
                                rowsBean.oid = jsobj.optString("OID");
                                rowsBean.look = jsobj.optString("LOOK");
                                rowsBean.body = jsobj.optString("BODY");
                                rowsBean.url = jsobj.optString("URL");
                                entry.rows.add(rowsBean);
                            }
                        }
                        List<RspMessageJPsh.RowsBean> pageEntryList = entry.getRows();
                        if (pageEntryList.isEmpty()) {
                            // An empty reply only leads to the empty state when nothing is listed
                            // yet; otherwise page stays the same, so the next load-more asks for
                            // that page again.
                            if (isListEmpty()) {
                                // List is empty, show empty page
                                mStatusView.showEmpty(getStatusColor(), view -> showFirstPage());
                            } else {
                                // List has items
                                mRefreshLayout.finishLoadMore();
                            }
                        } else {
                            // The rows of the page are appended after those listed, and the
                            // next request asks for the page after it.
                            adapter.addItems(pageEntryList);
                            page = page + 1;
                            mStatusView.showContent();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                } else {
                    // Request failed
                    mStatusView.showError(getStatusColor(), view -> showFirstPage());
                }
            }
        });
    }

    /**
     * True when the adapter reports no items, whatever pages have been requested.
     */
    private boolean isListEmpty() {
        return adapter.getItemCount() == 0;
    }
}
