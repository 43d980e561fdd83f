/*
 * Shows a retry view whose button posts a RetryEvent on the default EventBus. The fragment keeps
 * no state beyond its view binding.
 */
package brameza.commerce.views.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.R;

public final class MessageRetryFragment extends Fragment {

    private Unbinder unbinder;

    public static MessageRetryFragment newInstance() {
        return new MessageRetryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_retry_fragment, container, false);
        // Bound here and released in onDestroyView, so the binding lasts exactly as long as the
        // view.
        this.unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.message_retry)
    void onRetryClicked() {
        // Posts a fresh event per click; only subscribers registered on the default bus at that
        // moment receive it.
        EventBus.getDefault().post(new RetryEvent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.unbinder.unbind();
    }
}
