package brameza.commerce.views;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import brameza.commerce.login.ProfileController;
import brameza.commerce.model.ViewConfig;

/**
 * Base of the main screen's tab fragments. MainActivity calls refreshPage() each time a tab is
 * selected and handleBackPressed() on back, and the fragments report tab switches to their host
 * through TabCallback.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by the host activity: onResult(type, tabIndex, url) selects a tab.
     */
    public interface TabCallback {
        void onResult(int type, int tabIndex, Object obj);
    }

    /**
     * Called when this tab is selected; nothing to do by default.
     */
    public void refreshPage() {
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    public boolean handleBackPressed() {
        return false;
    }

    protected void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * The school's title colour from the view config, or the default blue when none is set or it
     * does not parse.
     */
    protected int getThemeColor() {
        ProfileController profile = ProfileController.getInstance();
        ViewConfig config = profile.schoolProfile == null ? null : profile.schoolProfile.getViewconfig();
        if (config != null && !TextUtils.isEmpty(config.getTitle_backgroundcolor())) {
            try {
                return Color.parseColor(config.getTitle_backgroundcolor());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Color.parseColor("#00558B");
    }
}
