/*
 * Supplies one page per message entry to a ViewPager, titled in Chinese or English according to
 * the current language setting. The page at position 2 is the push-message list whatever its entry
 * holds. Every other position shows a web page for its entry's url.
 */
package brameza.commerce.views.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import brameza.commerce.utils.LanguageManager;

final class MessagePagerAdapter extends FragmentPagerAdapter {

    private final List<MessageEntity> messages;

    MessagePagerAdapter(FragmentManager fm, List<MessageEntity> messages) {
        super(fm);
        this.messages = messages;
    }

    @Override
    public Fragment getItem(int position) {
        MessageEntity message = messages.get(position);
        // Chosen by position rather than by entry content, so reordering the list changes which
        // tab holds the push messages.
        switch (position) {
            case 2:
                return MessageJPushFragment.newInstance();
            default:
                return MessageWebFragment.newInstance(message.url);
        }

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MessageEntity message = messages.get(position);
        if (LanguageManager.getInstance().isChinese()) {
            return message.titleZh;
        } else {
            return message.titleEn;
        }
    }
}
