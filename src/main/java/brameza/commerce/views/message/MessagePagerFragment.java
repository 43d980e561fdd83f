/*
 * Shows a given list of MessageEntity objects as tabbed pages. newInstance stores the list in the
 * arguments under "TAG_MESSAGES", onCreate reads it back, and onViewCreated binds the views,
 * builds a MessagePagerAdapter over the child fragment manager and links the tab bar to the pager;
 * onDestroyView unbinds them.
 */
package brameza.commerce.views.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;
import brameza.commerce.views.BaseFragment;
import brameza.commerce.views.widget.NonScrollableViewPager;

public final class MessagePagerFragment extends BaseFragment {
    @BindView(R.id.message_pager)
    NonScrollableViewPager pagerView;

    @BindView(R.id.message_tab)
    TabLayout tabView;

    private Unbinder unbinder;
    private List<MessageEntity> entries;

    public static MessagePagerFragment newInstance(ArrayList<MessageEntity> messages) {
        Bundle args = new Bundle();
        // Keeping the list in the arguments lets it be read again when the fragment is recreated,
        // not only on first use.
        args.putParcelableArrayList("TAG_MESSAGES", messages);
        MessagePagerFragment fragment = new MessagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment came from newInstance; created any other way,
        // getArguments() is null here.
        entries = getArguments().getParcelableArrayList("TAG_MESSAGES");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getChildFragmentManager(), entries);
        pagerView.setAdapter(adapter);
        pagerView.setScrollable(true);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps tab and page
        // selection in step.
        tabView.setupWithViewPager(pagerView);
        tabView.setBackgroundColor(getThemeColor());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
