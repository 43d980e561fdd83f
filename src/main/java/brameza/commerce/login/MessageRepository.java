package brameza.commerce.login;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.HomeContentInfo;
import brameza.commerce.model.NewsItemModel;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.PrefsUtils;

/**
 * Messages and news from the school server. Every result comes back as onResult(0, 0, data) on
 * success and onResult(0, 1, message) on failure.
 * - fetchPage: one page of home news (school API 21 T_Json/GetMessageByPage), data
 *   List&lt;HomeContentInfo&gt;; the rows of page 1 are kept under the "Messagerows" preference, which
 *   the home tab shows when the server cannot be reached.
 * - loadNewsList: the message categories of the message tab (school API 92 Sso/GetTsmNewsList),
 *   data List&lt;NewsItemModel&gt;.
 * - loadPushMessages / fetchMessageSummary: one page of the push messages of a student number
 *   (the same paged API 21, asked with "sno"), data the response JSONObject
 *   ({"issucceed", "name", "total", "rows": [...]}).
 */
public class MessageRepository {
    private static final String NEWS_PAGE_ROWS = "10";

    private static MessageRepository instance;

    public static synchronized MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    private MessageRepository() {
    }

    /**
     * Drops what was kept for the signed-out user.
     */
    public void clear() {
        PrefsUtils.remove("Messagerows");
    }

    public void fetchPage(final int page, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", NEWS_PAGE_ROWS);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(21), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray rows = rowsOf(json);
                if (rows == null) {
                    callback.onResult(0, 1, "fetchPage failed");
                    return;
                }
                if (page == 1) {
                    PrefsUtils.putString("Messagerows", rows.toString());
                }
                List<HomeContentInfo> items = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row != null) {
                        items.add(new HomeContentInfo(row));
                    }
                }
                callback.onResult(0, 0, items);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, "fetchPage failed : " + error.getMessage());
            }
        });
    }

    public void loadNewsList(final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourcetype", UserController.getInstance().getToken2());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(92), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray rows = rowsOf(json);
                if (rows == null) {
                    callback.onResult(0, 1, "loadNewsList failed");
                    return;
                }
                List<NewsItemModel> items = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row == null) continue;
                    NewsItemModel item = new NewsItemModel();
                    item.id = row.optString("ID");
                    item.name = row.optString("NAME");
                    item.ename = row.optString("ENAME");
                    item.url = row.optString("URL");
                    items.add(item);
                }
                callback.onResult(0, 0, items);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, "loadNewsList failed : " + error.getMessage());
            }
        });
    }

    public void loadPushMessages(String page, String rows, String userId, ResultCallback callback) {
        fetchPushMessages(page, rows, userId, callback);
    }

    public void fetchMessageSummary(String page, String rows, String sno, ResultCallback callback) {
        fetchPushMessages(page, rows, sno, callback);
    }

    private void fetchPushMessages(String page, String rows, String sno, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("rows", rows);
        params.put("sno", sno == null ? "" : sno);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(21), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null || !json.has("rows")) {
                    callback.onResult(0, 1, "loadPushMessages failed");
                    return;
                }
                callback.onResult(0, 0, json);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, "loadPushMessages failed : " + error.getMessage());
            }
        });
    }

    /**
     * The list of a school API answer: "rows" of a paged answer, or "Obj" of an
     * {"IsSucceed": true, "Obj": [...]} answer; null when the answer is a failure.
     */
    private static JSONArray rowsOf(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("rows")) {
            return json.optJSONArray("rows");
        }
        if (json.optBoolean("IsSucceed")) {
            return json.optJSONArray("Obj");
        }
        return null;
    }
}
