/*
 * Lets a subclass supply its dialog content from createView; the inflater and container passed to
 * onCreateView go unused.
 */
package brameza.commerce.views.offlineqrcode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 自定义内容的对话框基类: 子类在 createView 中给出对话框的内容视图
 */
public abstract class AbstractCustomDialogFragment extends DialogFragment {

    public abstract View createView();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is added as a plain fragment, and the no-title
        // feature must be requested before content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return createView();
    }
}
