/*
 * Base for fragments that own a presenter. onCreateView inflates getLayoutId, stores the presenter
 * from createPresenter and runs initView last, so initView can use both mView and presenter. The
 * presenter is detached on pause and replaced by a new one on resume.
 */
package app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.klcxkj.xkpsdk.databean.UserInfo;

public abstract class BaseFragment2<P extends BasePresenter> extends app.bill.ui.BaseFragment2 {

    public P presenter;
    public View mView;

    public UserInfo userInfo2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dim amount of zero keeps the host window from darkening what lies behind it.
        getActivity().getWindow().setDimAmount(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        // createPresenter runs once for the null check and again for the stored value, so a
        // factory that builds new objects makes two instances here.
        if (createPresenter() != null) {
            presenter = createPresenter();
        }
        initView();
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            // Clears the presenter's view and unsubscribes its requests; onResume builds a
            // replacement instead of reattaching this one.
            presenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (createPresenter() != null) {
            presenter = createPresenter();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract P createPresenter();

}
