/*
 * Shows the message screen by swapping one child fragment in message_content: a progress view
 * while loading, a tabbed pager on success, or a retry view on failure. loadMessages() shows
 * progress and asks MessageRepository for the news list; its callback posts a MessageListEvent or
 * MessageErrorEvent on EventBus, which the MAIN-thread subscribers below turn into the pager or
 * the retry view. A RetryEvent or a sticky MessageEvent starts another load, and subscriptions
 * last from onViewCreated to onDestroyView.
 */
package brameza.commerce.views.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.MessageRepository;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.NewsItemModel;
import brameza.commerce.views.BaseFragment;
import brameza.commerce.views.common.ProgressFragment;

public final class MessageFragment extends BaseFragment {
    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Registering after the view exists lets the handlers replace child fragments; a
        // MessageEvent posted as sticky before this is delivered on registering and starts a load
        // of its own.
        EventBus.getDefault().register(this);
        loadMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events posted after this, such as a late reply from loadMessages, no longer reach this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    private void showProgress() {
        // Each show method replaces whatever is in message_content, so the three states never
        // stack; commitNow applies the change before returning.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.message_content, ProgressFragment.newInstance(), "TAG_FRAGMENT_PROGRESS")
                .commitNowAllowingStateLoss();
    }

    private void showMessagePager(ArrayList<MessageEntity> message_list) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.message_content, MessagePagerFragment.newInstance(message_list), "TAG_FRAGMENT_MESSAGE_PAGER")
                .commitNowAllowingStateLoss();
    }

    private void showRetry() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.message_content, MessageRetryFragment.newInstance(), "TAG_FRAGMENT_RETRY")
                .commitNowAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccess(MessageListEvent event) {
        String token2 = UserController.getInstance().getToken2();
        // The extra entry is added only when token2 is not "0" and restrictedCodes holds the
        // listed code; getToken2() must not return null. It goes at the end of the event's own
        // list, which the pager then receives.
        if (!token2.equals("0")){
            if(Arrays.asList(ApiConfig.restrictedCodes).contains("9910434")) {
                MessageEntity jpushmsg = new MessageEntity("推送消息", "推送消息", "推送消息", "推送消息");
                event.messages.add(jpushmsg);
            }
        }
        showMessagePager(event.messages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(MessageErrorEvent event) {
        showRetry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetry(RetryEvent event) {
        loadMessages();
    }

    private void loadMessages() {
        showProgress();
        MessageRepository.getInstance()
                .loadNewsList(new ResultCallback() {
                    @Override
                    public void onResult(int catalog, int errCode, Object result) {
                        // errCode 0 means success and result is taken to be a List<NewsItemModel>;
                        // posting the outcome instead of showing it here lets the MAIN-mode
                        // subscribers update the fragments on the main thread.
                        if (errCode == 0) {
                            List<NewsItemModel> messages = (List<NewsItemModel>) result;
                            EventBus.getDefault().post(new MessageListEvent(toMessageEntities(messages)));
                        } else {
                            EventBus.getDefault().post(new MessageErrorEvent());
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
        loadMessages();
    }

    /**
     * Maps each model to a MessageEntity built from id, name, ename and url, keeping order; an
     * empty list gives an empty list.
     */
    private static ArrayList<MessageEntity> toMessageEntities(List<NewsItemModel> messages) {
        ArrayList<MessageEntity> entities = new ArrayList<>();
        for (NewsItemModel message : messages) {
            entities.add(new MessageEntity(message.id, message.name, message.ename, message.url));
        }
        return entities;
    }


    private static class MessageListEvent {
        final ArrayList<MessageEntity> messages;

        MessageListEvent(ArrayList<MessageEntity> messages) {
            this.messages = messages;
        }
    }

    private static class MessageErrorEvent {
    }
}
