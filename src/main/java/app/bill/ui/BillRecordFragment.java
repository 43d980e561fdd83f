/*
 * Shows the user's bills for RecTypeID 3 as a list that grows page by page through the
 * personBillList request. initView binds the views, reads the saved user and wires the listeners,
 * and onResume sends the request, using the userInfo2 and billAdapter those steps set. Each
 * Gson-parsed page is appended unchanged to shownBills, the list the adapter shows. Load-more
 * raises pageNum, and a failed load-more lowers it again.
 */
package app.bill.ui;

import app.adapter.BillAdapter2;
import app.base.ApiFragment;
import app.net.request.ApiRequest;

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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillRecordFragment extends ApiFragment {

    public ListView billListView;
    public com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

    /**
     * The latest page exactly as parsed. Its emptiness tells onResume whether to fetch again.
     */
    public List<BillInfoBean> fetchedBills;
    /**
     * Collects every page received so far; the adapter is given this list.
     */
    public List<BillInfoBean> shownBills = new ArrayList<>();

    /**
     * Page index sent as CurNum, starting at 1.
     */
    public int pageNum = 1;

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

        // Keeps an existing adapter when bindViews runs again, so it keeps the items already
        // shown.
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
                // Resets paging and uses a new list object; the adapter shows the old list until
                // the next response calls setItems.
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
                // Raised first so that the request asks for the following page.
                pageNum++;
                requestBills();
            }
        });
    }

    public final void loadUserInfo() {
        prefs = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo2 = Common.getUserInfo(prefs);
    }

    public final void requestBills() {
        Map<String, String> params = new HashMap<>();
        params.put("TelPhone", "" + userInfo2.TelPhone);
        params.put("PrjID", "" + userInfo2.PrjID);
        params.put("GroupID", "2");
        params.put("BeginDT", "2017-01-01 12:00");
        params.put("EndDT", Common.timeconvertHHmm(System.currentTimeMillis()));
        params.put("CurNum", "" + pageNum);
        // Only this value differs from the other bill fragments' requests.
        params.put("RecTypeID", "3");

        params.put("loginCode", userInfo2.TelPhone + "," + userInfo2.loginCode);
        ((ApiRequest) presenter).request("personBillList", params);

    }

    /**
     * 数据加载完毕, 通知ListView刷新
     */
    @Override
    public void onDataReceived(String json, String flag) {

        // Ends whichever animation is running after any response.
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
        if (entity.getData() != null) {
            // The entity's list is used as is, with no merging of 充值赠送 entries.
            fetchedBills = entity.getData();

            if (fetchedBills != null && !fetchedBills.isEmpty()) {
                // Copied into shownBills because fetchedBills is replaced by each page, while the
                // adapter needs every page so far.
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

    @Override
    public void onResume() {
        super.onResume();
        // Before a page with items has arrived, each resume requests the current pageNum. An empty
        // page makes fetchedBills empty again, so that page number is requested on every later
        // resume.
        if (null == fetchedBills || fetchedBills.isEmpty()) {
            requestBills();
        } else {
            billAdapter.setItems(shownBills);
            billAdapter.notifyDataSetChanged();
        }
    }

}
