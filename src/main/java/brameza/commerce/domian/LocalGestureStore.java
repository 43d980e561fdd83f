/*
 * Keeps gesture passwords in one private SharedPreferences file per school, keyed by student
 * number. Writes go through commit, so they reach disk before the method returns. A gesture counts
 * as enabled only when a non-empty string is stored, and removing the key disables it.
 */
package brameza.commerce.domian;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地手势密码存储：SharedPreferences "xp_gesture_" + 学校编号，键为学号，值为手势
 */
public class LocalGestureStore implements GestureStore {

    private final Context context;

    public LocalGestureStore(Context context) {
        // Holds the application context, so the store does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPrefs(String schoolId) {
        return context.getSharedPreferences("xp_gesture_" + schoolId, Context.MODE_PRIVATE);
    }

    public void saveGesture(String schoolId, String sno, String gesture) {
        getPrefs(schoolId).edit().putString(sno, gesture).commit();
    }

    public String getGesture(String schoolId, String sno) {
        return getPrefs(schoolId).getString(sno, null);
    }

    public boolean hasGesture(String schoolId, String sno) {
        return !TextUtils.isEmpty(getPrefs(schoolId).getString(sno, null));
    }

    @Override
    public boolean isGestureEnabled(String schoolId, String sno) {
        return hasGesture(schoolId, sno);
    }

    public void remove(String schoolId, String sno) {
        getPrefs(schoolId).edit().remove(sno).commit();
    }

    @Override
    public void clearGesture(String schoolId, String sno) {
        remove(schoolId, sno);
    }
}
