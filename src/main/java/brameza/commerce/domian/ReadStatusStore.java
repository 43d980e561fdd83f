/*
 * Stores unread flags in one private SharedPreferences file, keyed by news id.
 */
package brameza.commerce.domian;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地已读状态存储：SharedPreferences "xp_read_status"，键为新闻编号；没有记录的新闻算未读
 */
public class ReadStatusStore implements ReadStatusRepository {

    private final SharedPreferences prefs;

    public ReadStatusStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("xp_read_status", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isUnread(String id) {
        // A missing key defaults to true, so any news never marked reads as unread.
        return prefs.getBoolean(id, true);
    }

    @Override
    public void setUnread(String id, boolean unread) {
        // apply writes in the background; reads made right after already see the new value in
        // memory.
        prefs.edit().putBoolean(id, unread).apply();
    }
}
