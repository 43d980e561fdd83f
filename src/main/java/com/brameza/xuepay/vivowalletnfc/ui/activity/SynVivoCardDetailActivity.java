/*
 * Lists the campus cards in the wallet. onCreate binds a RecyclerView to the cards list and checks
 * support through ZenmeTiaApi. It then fetches all cards on a background thread and hands the
 * result back to the UI thread. Tapping a row shows that card's map through describe, and
 * otherwise the detail text shows status messages. onDestroy unbinds the wallet service.
 */
package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.zenmetia.CallResult;
import app.zenmetia.ZenmeTiaApi;

/**
 * 钱包里的校园卡列表: 查询所有卡并逐张显示, 点一张卡显示它的详细信息
 */
public class SynVivoCardDetailActivity extends SynVivoWalletBaseActivity {

    private ZenmeTiaApi cardApi;
    private TextView detailView;
    /**
     * The adapter shares this list. It is changed only inside runOnUiThread, so the adapter reads
     * it on the same thread.
     */
    private final List<Map<String, String>> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syn_vivo_card_detail);
        detailView = findViewById(R.id.card_detail);
        RecyclerView list = findViewById(R.id.card_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        final CardAdapter adapter = new CardAdapter(this, cards);
        // The lookup happens at click time, so positions must match the list's current contents.
        adapter.setOnItemClickListener((view, position) -> detailView.setText(describe(cards.get(position))));
        list.setAdapter(adapter);

        cardApi = new ZenmeTiaApi(this);
        // On unsupported devices no fetch thread starts and the list stays empty.
        if (!cardApi.checkSupport()) {
            detailView.setText("此机型不支持校园卡功能");
            return;
        }
        // 钱包服务的调用会阻塞, 放到后台线程
        new Thread(() -> {
            final CallResult result = cardApi.getAllCards();
            runOnUiThread(() -> {
                // Skips every view update when the activity is closing before the call returns.
                if (isFinishing())
                    return;
                if (result.success) {
                    cards.addAll(result.dataList);
                    adapter.notifyDataSetChanged();
                    detailView.setText(cards.isEmpty() ? "钱包里还没有校园卡" : "共 " + cards.size() + " 张校园卡");
                } else {
                    detailView.setText("查询校园卡失败: " + result);
                }
            });
        }, "SynVivoCardDetail").start();
    }

    /**
     * A missing key prints as the text null, because Map.get returns null and string concatenation
     * writes it out.
     */
    private static String describe(Map<String, String> card) {
        return "卡号: " + card.get("cardId") + "\n学号: " + card.get("sno") + "\n学校: " + card.get("school_no")
                + "\n余额: " + card.get("balance");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not checkSupport passed, because cardApi is set before that check.
        cardApi.unbindService();
    }
}
