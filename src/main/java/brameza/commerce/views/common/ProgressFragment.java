/*
 * Inflates a progress layout as a placeholder fragment until content is ready; it takes no
 * arguments.
 */
package brameza.commerce.views.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brameza.commerce.R;

/**
 * 加载中页面：居中的进度圈，在内容加载完成前占位
 */
public class ProgressFragment extends Fragment {

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.progress_fragment, container, false);
    }
}
