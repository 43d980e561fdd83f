/*
 * Shows the user's bills for RecTypeID 1 as a list that grows page by page through the
 * personBillList request. initView binds the views, reads the saved user and wires the listeners,
 * and onResume sends the request, using the userInfo2 and billAdapter those steps set. Each
 * Gson-parsed page folds every 充值赠送 entry into the 充值 entries that share its DealDT, drops the
 * gift entries and appends the rest to shownBills, which the adapter shows. Load-more raises
 * pageNum, and a failed load-more lowers it again.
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

public class BillGiftFragment extends ApiFragment {

    public ListView billListView;
    public com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

    /**
     * Only the latest page after merging, rebuilt on each response that carries data. Its
     * emptiness decides whether onResume fetches again.
     */
    public List<BillInfoBean> fetchedBills;
    /**
     * Collects every merged page in arrival order; the adapter is given this list.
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
        params.put("RecTypeID", "1");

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
        // A response without data leaves the lists, the adapter and pageNum as they were.
        if (entity.getData() != null) {
            //数据解析，将充值赠送合并到充值里
            fetchedBills = new ArrayList<>();
            List<BillInfoBean> temp = entity.getData();
            // Example: given [充值 at T, 50; 充值赠送 at T, 5; 充值 at U, 30], the gift gets zStag -1 and
            // only the T recharge gets zSong 5. When gifts share a DealDT, the last one in the
            // list sets zSong. A gift and a recharge on different pages are never paired.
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
                // Removes the flagged gifts, so the example page keeps two entries. An entry that
                // arrived with zStag -1 is removed as well.
                if (temp.get(i).getzStag() != -1) {
                    fetchedBills.add(temp.get(i));
                }
            }

            // The check also covers a page that held only gifts: after merging nothing is left, so
            // nothing is appended.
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
        // A failed load-more ends its animation, and the same page is asked for on the next one.
        if (refreshLayout != null && refreshLayout.isLoading()) {
            // After a failed load-more, the next load-more asks for the same CurNum again.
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
        // Before any merged page with items has arrived, each resume requests the current pageNum.
        // Once items exist, shownBills is rebound with no request.
        if (null == fetchedBills || fetchedBills.isEmpty()) {
            requestBills();
        } else {
            billAdapter.setItems(shownBills);
            billAdapter.notifyDataSetChanged();
        }
    }

}
