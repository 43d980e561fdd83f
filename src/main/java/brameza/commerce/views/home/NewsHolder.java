/*
 * Renders one news row of the home list and opens the article when tapped. bind() stores the
 * HomeContentInfo and fills title, author, date, picture and the unread badge; news() uses that
 * stored item, marks it read and starts WebOpenBeanAppActivity with either the item's external URL
 * or its link and parameter against the school base URL.
 */
package brameza.commerce.views.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.domian.ReadStatusRepository;
import brameza.commerce.domian.ReadStatusStore;
import brameza.commerce.model.HomeContentInfo;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.views.WebOpenBeanAppActivity;

final class NewsHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.home_news_icon) ImageView iconView;
  @BindView(R.id.home_news_title) TextView titleView;
  @BindView(R.id.home_news_content) TextView contentView;
  @BindView(R.id.home_news_date) TextView dateView;
  @BindView(R.id.badge) View badge;

  private final Context context;
  private HomeContentInfo item;
private ReadStatusRepository readStatus;

  NewsHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    // Each holder creates its own ReadStatusStore for its context.
    readStatus = new ReadStatusStore(context);
    ButterKnife.bind(this, itemView);
  }

  void bind(HomeContentInfo item) {
    this.item = item;

    if(readStatus.isUnread(item.getId())&&"9910434".equals("9910335"))
    {
        badge.setVisibility(View.VISIBLE);
     }else{
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        badge.setVisibility(View.INVISIBLE);
    }

    // Only the title switches by language; the author line is the same in both branches.
    if (LanguageManager.getInstance().isChinese()) {
        titleView.setText(item.getTitle());
        contentView.setText(item.getAuthor());
    }else{
        titleView.setText(item.getEtitle());
        contentView.setText(item.getAuthor());
    }


    dateView.setText(item.getTime());
    if (item.getPicurl() != null) {
      // The picture path is joined to the school base URL without the "http" check the navigation
      // icons use.
      Glide.with(context)
          .load(ApiConfig.getSchoolUrl() +item.getPicurl())
          .into(iconView);
    }
  }

  @OnClick(R.id.home_news_view) void news() {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      return;
    }
      readStatus.setUnread(item.getId(),false);
      badge.setVisibility(View.INVISIBLE);

    Intent intent = new Intent(context, WebOpenBeanAppActivity.class);
      // A non-empty external URL wins: it becomes baseurl with empty parameter extras and both
      // titles; otherwise the link and parameter go with the school base URL and no title extras
      // are set.
      if(item.getOuturl() != null && !item.getOuturl().isEmpty()){
          intent.putExtra("param1", "");
          intent.putExtra("param", "");
          intent.putExtra("baseurl", item.getOuturl());
          intent.putExtra("title", item.getTitle());
          intent.putExtra("etitle", item.getEtitle());
      }else{
          intent.putExtra("param1", item.getLinkUrl());
          intent.putExtra("param", item.getParam());
          intent.putExtra("baseurl", ApiConfig.getSchoolUrl());
      }
    context.startActivity(intent);
  }
}
