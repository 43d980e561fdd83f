// Stand-in for the phone wallet's campus card service (the wallet app com.vivo.wallet, a program of
// the device, not of this project): it answers the IRemoteCampusService calls and keeps, in memory,
// the cards it is asked to issue. Requests that change a card must carry a signData.
package com.vivo.pay.base.openapi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.campus.remote.IRemoteCampusService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoOpenApiService extends Service {
    private final List<JSONObject> cards = new ArrayList<>();
    private int nextCardNo = 1;

    private final IRemoteCampusService.Stub binder = new IRemoteCampusService.Stub() {
        @Override
        public String getCardInfo(Map params) {
            JSONObject extra = extra(params);
            if ("1".equals(params.get("dataType"))) {
                return TextUtils.isEmpty(extra.optString("school_no")) ? answer(1001, "school_no missing", null) : answer(0, null, null);
            }
            synchronized (cards) {
                return answer(0, null, new JSONArray(cards));
            }
        }

        @Override
        public String getIssueCardServiceStatus(Map params) {
            JSONObject extra = extra(params);
            if (TextUtils.isEmpty(extra.optString("sno")) || TextUtils.isEmpty(extra.optString("school_no")))
                return answer(1001, "sno and school_no needed", null);
            synchronized (cards) {
                for (JSONObject card : cards)
                    if (card.optString("sno").equals(extra.optString("sno")) && card.optString("schoolNo").equals(extra.optString("school_no")))
                        return answer(1002, "card already in the wallet", null);
            }
            return answer(0, null, null);
        }

        @Override
        public String issueCard(Map params) throws android.os.RemoteException {
            String status = getIssueCardServiceStatus(params);
            if (!status.contains("\"resultCode\":0")) return status;
            if (TextUtils.isEmpty((String) params.get("signData"))) return answer(1001, "not signed", null);
            JSONObject extra = extra(params);
            try {
                JSONObject card = new JSONObject();
                synchronized (cards) {
                    card.put("cardId", String.format("%08d", nextCardNo++));
                    card.put("status", "1");
                    card.put("sno", extra.optString("sno"));
                    card.put("schoolNo", extra.optString("school_no"));
                    card.put("balance", "0.00");
                    cards.add(card);
                }
                return answer(0, null, card);
            } catch (JSONException e) {
                return answer(-1, e.toString(), null);
            }
        }

        @Override
        public String getUpdateServiceStatus(Map params) {
            return find(extra(params).optString("cardId")) == null ? answer(1003, "no such card", null) : answer(0, null, null);
        }

        @Override
        public String update(Map params) {
            JSONObject card = find(extra(params).optString("cardId"));
            if (card == null) return answer(1003, "no such card", null);
            if (TextUtils.isEmpty((String) params.get("signData"))) return answer(1001, "not signed", null);
            try {
                if ("recharge".equals(params.get("operationType"))) {
                    // tranamt is in fen
                    BigDecimal add = new BigDecimal(extra(params).optString("tranamt")).movePointLeft(2);
                    synchronized (cards) {
                        card.put("balance", new BigDecimal(card.getString("balance")).add(add).setScale(2).toPlainString());
                    }
                }
                return answer(0, null, card);
            } catch (JSONException | NumberFormatException e) {
                return answer(1001, "bad amount", null);
            }
        }

        @Override
        public String getDeleteServiceStatus(Map params) {
            return getUpdateServiceStatus(params);
        }

        @Override
        public String deleteCard(Map params) {
            JSONObject card = find(extra(params).optString("cardId"));
            if (card == null) return answer(1003, "no such card", null);
            if (TextUtils.isEmpty((String) params.get("signData"))) return answer(1001, "not signed", null);
            synchronized (cards) {
                cards.remove(card);
            }
            return answer(0, null, null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private JSONObject find(String cardId) {
        synchronized (cards) {
            for (JSONObject card : cards)
                if (card.optString("cardId").equals(cardId)) return card;
        }
        return null;
    }

    private static JSONObject extra(Map params) {
        try {
            return new JSONObject((String) params.get("extraInfo"));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static String answer(int code, String msg, Object data) {
        try {
            JSONObject out = new JSONObject();
            out.put("resultCode", code);
            if (msg != null) out.put("resultMsg", msg);
            if (data != null) out.put("data", data);
            return out.toString();
        } catch (JSONException e) {
            return "{\"resultCode\":-1}";
        }
    }
}
