/*
 * Shows the user's bills for RecTypeID 0 as a list that grows page by page through the inherited
 * presenter's personBillList request. initView binds the views, reads the saved user from the
 * adminInfo preferences and asks for page one at once under a loading dialog. bindViews must run
 * first, because the else branch of loadUserInfo uses billAdapter. Each response is parsed with
 * Gson. Entries of type 充值赠送 are folded into the 充值 entry with the same DealDT and then dropped,
 * and the rest is appended to shownBills, the list the adapter shows. A failed load-more rolls
 * pageNum back.
 */
package app.bill.ui;

import app.adapter.BillAdapter2;
import app.base.ApiFragment;
import app.ui.dialog.LoadingDialog2;
import app.net.request.ApiRequest;
import app.util.AppUtil;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.BillInfoBean;
import com.klcxkj.xkpsdk.response.BillEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * prefs, userInfo2, presenter and mView are not declared here; they come from ApiFragment.
 */
public class BillDialogFragment extends ApiFragment {

    public ListView billListView;
    public SmartRefreshLayout refreshLayout;

    /**
     * Holds only the latest page after merging. It is rebuilt on every response that carries data,
     * and its emptiness decides whether loadUserInfo fetches again.
     */
    public List<BillInfoBean> fetchedBills;
    /**
     * Collects every page received so far, in arrival order. The adapter is given this list, so
     * appending to it grows what is shown.
     */
    public List<BillInfoBean> shownBills = new ArrayList<>();

    /**
     * Page index sent as CurNum, starting at 1. If pages 1 and 2 load and page 3 fails, onLoadMore
     * has raised it to 3 and onRequestError lowers it back to 2.
     */
    public int pageNum = 1;

    /**
     * Set only by loadUserInfo's first request and null before that, hence the null checks before
     * dismissing.
     */
    public LoadingDialog2 queryDialog;

    public BillAdapter2 billAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bill;
    }

    @Override
    public void initView() {
        super.initView();

        bindViews();
        loadUserInfo();
        bindListeners();
    }

    public final void bindViews() {
        billListView = mView.findViewById(R.id.lv_bill);
        refreshLayout = mView.findViewById(R.id.refreshLayout);

        // Keeps an existing adapter when bindViews runs again on the same instance, so it still
        // holds the items already shown.
        if (billAdapter == null) {
            billAdapter = new BillAdapter2(getActivity());
        }
        billListView.setAdapter(billAdapter);

        // 下拉刷新功能不开放
        refreshLayout.setEnableRefresh(false);
    }

    public final void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Resets paging and uses a new list object; the adapter keeps pointing at the old
                // list until the next response calls setItems.
                pageNum = 1;

                if (null != fetchedBills) {
                    fetchedBills.clear();
                }
                shownBills = new ArrayList<>();
                requestBills();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Raised before the request so that CurNum names the next page.
                pageNum++;
                requestBills();
            }
        });
    }

    public final void loadUserInfo() {
        prefs = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo2 = Common.getUserInfo(prefs);
        // With no cached page, page one is requested under a dialog; otherwise the shownBills
        // already collected are rebound with no network call.
        if (null == fetchedBills || fetchedBills.isEmpty()) {
            queryDialog = AppUtil.getInstance().showLoadingDialog(getActivity(), "查询.");
            requestBills();
        } else {
            billAdapter.setItems(shownBills);
            billAdapter.notifyDataSetChanged();
        }

    }

    public final void requestBills() {
        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string turns each value into text, so a null field is sent
        // as the word null.
        params.put("TelPhone", "" + userInfo2.TelPhone);
        params.put("PrjID", "" + userInfo2.PrjID);
        params.put("GroupID", "2");
        // The query window runs from a fixed start to the current time, formatted by
        // Common.timeconvertHHmm on every call.
        params.put("BeginDT", "2017-01-01 12:00");
        params.put("EndDT", Common.timeconvertHHmm(System.currentTimeMillis()));
        params.put("CurNum", "" + pageNum);
        params.put("RecTypeID", "0");

        params.put("loginCode", userInfo2.TelPhone + "," + userInfo2.loginCode);
        ((ApiRequest) presenter).request("personBillList", params);

    }

    /**
     * 数据加载完毕, 通知ListView刷新
     */
    @Override
    public void onDataReceived(String json, String flag) {

        // Dismissed here on data, and in onRequestError on a failure.
        if (null != queryDialog && queryDialog.isShowing()) {
            queryDialog.dismiss();
        }
        // Ends whichever animation is running, so the list can be pulled again after any response.
        if (refreshLayout != null) {
            // 关闭动画
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
        }

        Gson gson = new Gson();
        BillEntity entity = gson.fromJson(json, BillEntity.class);
        // A response without data changes nothing: the lists, the adapter and pageNum all stay as
        // they were.
        if (entity.getData() != null) {
            //数据解析，将充值赠送合并到充值里
            fetchedBills = new ArrayList<>();
            List<BillInfoBean> temp = entity.getData();
            // Example: given the page [充值 at T, 100; 充值赠送 at T, 20], the gift gets zStag -1 and
            // the 充值 entry gets zSong 20. Every 充值 entry with that DealDT receives the amount, and
            // if several gifts share a DealDT the last one wins. Only entries on this page are
            // paired.
            for (int i = 0; i < temp.size(); i++) {
                String type = temp.get(i).getConsumeType();
                if (type != null && type.equals("充值赠送")) {
                    temp.get(i).setzStag(-1);
                    for (int j = 0; j < temp.size(); j++) {
                        String type1 = temp.get(j).getConsumeType();
                        if (temp.get(j).getDealDT().equals(temp.get(i).getDealDT()) && type1 != null && type1.equals("充值")) {
                            temp.get(j).setzSong(temp.get(i).getDealMoney());
                        }
                    }
                }
            }
            //数据清理，把充值赠送的给删除掉
            for (int i = 0; i < temp.size(); i++) {
                // Keeps every entry not flagged -1, so the example page leaves one entry. Any
                // entry that already arrived with zStag -1 is dropped too.
                if (temp.get(i).getzStag() != -1) {
                    fetchedBills.add(temp.get(i));
                }
            }

            if (fetchedBills != null && !fetchedBills.isEmpty()) {
                // 这里需要copy过来, 不能直接billAdapter.setItems(fetchedBills), 因为结果只有一页
                for (int i = 0; i < fetchedBills.size(); i++) {
                    shownBills.add(fetchedBills.get(i));
                }
                billAdapter.setItems(shownBills);
                billAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onRequestError() {
        // The first-page dialog closes on failure as well. A first-page failure leaves the list
        // empty and pageNum at 1.
        if (null != queryDialog && queryDialog.isShowing()) {
            queryDialog.dismiss();
        }
        // A failed load-more ends its animation, and the same page is asked for on the next one.
        if (refreshLayout != null && refreshLayout.isLoading()) {
            pageNum--;
            refreshLayout.finishLoadMore(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
