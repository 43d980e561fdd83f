/*
 * Checks and clears a saved gesture password for one student of one school.
 */
package brameza.commerce.domian;

/**
 * 手势密码存储：schoolId 学校编号，sno 学号
 */
public interface GestureStore {
    boolean isGestureEnabled(String schoolId, String sno);

    void clearGesture(String schoolId, String sno);
}
