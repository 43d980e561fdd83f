/*
 * Fills each news row from one HomeContentInfo: the title chosen by the app language, author and
 * time as text, a hidden badge, and a picture loaded with Glide. A picture path without "http" is
 * resolved against the school URL.
 */
package brameza.commerce.views.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.HomeContentInfo;
import brameza.commerce.utils.LanguageManager;

/**
 * The news list of the home tab (HomeFragment3): title in the app language, author, time and
 * picture of each HomeContentInfo. Taps are reported through setOnItemClickListener.
 */
public class HomeAdapter extends BaseQuickAdapter<HomeContentInfo, BaseViewHolder> {

    public HomeAdapter(List<HomeContentInfo> data) {
        super(R.layout.home_item_news, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeContentInfo item) {
        helper.setText(R.id.home_news_title, LanguageManager.getInstance().isChinese() ? item.getTitle() : item.getEtitle());
        helper.setText(R.id.home_news_content, item.getAuthor());
        helper.setText(R.id.home_news_date, item.getTime());
        // INVISIBLE keeps the badge's space in the layout while hiding it on every row.
        helper.getView(R.id.badge).setVisibility(android.view.View.INVISIBLE);
        ImageView iconView = helper.getView(R.id.home_news_icon);
        if (item.getPicurl() != null && !item.getPicurl().isEmpty()) {
            // Any path containing "http" is used as given; otherwise /img/a.png, for example,
            // becomes the school URL followed by /img/a.png.
            String picUrl = item.getPicurl().contains("http") ? item.getPicurl() : ApiConfig.getSchoolUrl() + item.getPicurl();
            Glide.with(mContext).load(picUrl).into(iconView);
        } else {
            // Clears the icon so a recycled row does not keep the previous item's picture.
            iconView.setImageDrawable(null);
        }
    }
}
