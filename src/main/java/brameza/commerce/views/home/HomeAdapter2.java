/*
 * Drives the home screen's single list: a block of navigation cells, then one banner row if any
 * banner URLs are set, then the news rows. Positions are mapped to sections purely from the sizes
 * of the three lists, so getItemViewType, onBindViewHolder, getItemCount and the span lookup agree
 * only if each setter calls notifyDataSetChanged after changing a list.
 */
package brameza.commerce.views.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;
import brameza.commerce.model.AppBean;
import brameza.commerce.model.HomeContentInfo;

final class HomeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  static final int VIEW_TYPE_NAVIGATION = 100;
  static final int VIEW_TYPE_BANNER = 101;
  static final int VIEW_TYPE_NEWS = 102;

  final List<AppBean> items = new ArrayList<>();
  private final List<String> banners = new ArrayList<>();
  private final List<HomeContentInfo> news = new ArrayList<>();

  private final LayoutInflater inflater;

  HomeAdapter2(Context context, GridLayoutManager layoutManager) {
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // navigation items take one column, all other items span the full row
      @Override public int getSpanSize(int position) {
        return VIEW_TYPE_NAVIGATION == getItemViewType(position) ? 1 : 4;
      }
    });
    this.inflater = LayoutInflater.from(context);
  }

  void setItems(List<AppBean> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  void setBanners(List<String> banners) {
    this.banners.clear();
    this.banners.addAll(banners);
    notifyDataSetChanged();
  }

  /**
   * With replace false the new items are appended after the existing ones; with replace true the
   * old list is cleared first.
   */
  void setNews(List<HomeContentInfo> news, boolean replace) {
    if (replace) {
      this.news.clear();
    }
      if(!"9910434".equals("8810002")){
          this.news.addAll(news);
      }

    notifyDataSetChanged();
  }

  /**
   * Example: 3 navigation items and 2 banners give positions 0 to 2 navigation, 3 banner, 4 and up
   * news; with no banners, news starts at 3.
   */
  @Override public int getItemViewType(int position) {
    if (position < items.size()) {

      return VIEW_TYPE_NAVIGATION;
    } else if (banners.size() > 0 && position == items.size()) {
      return VIEW_TYPE_BANNER;
    } else {
      return VIEW_TYPE_NEWS;
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case VIEW_TYPE_NAVIGATION:
        return new NavigationHolder(inflater.inflate(R.layout.home_item_navigation, parent, false));
      case VIEW_TYPE_BANNER:
        return new BannerHolder(inflater.inflate(R.layout.home_item_banner, parent, false));
      case VIEW_TYPE_NEWS:
        return new NewsHolder(inflater.inflate(R.layout.home_item_news, parent, false));
      default:
        throw new IllegalArgumentException("Unknown view type:" + viewType);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    switch (type) {
      case VIEW_TYPE_NAVIGATION:
        ((NavigationHolder) holder).bind(items.get(position));
        break;
      case VIEW_TYPE_BANNER:
        ((BannerHolder) holder).bind(banners);
        break;
      case VIEW_TYPE_NEWS:
        ((NewsHolder) holder).bind(news.get(position - getHeaderCount()));
        break;
      default:
        throw new IllegalArgumentException("Unknown view type:" + type);
    }
  }

  @Override public int getItemCount() {
    return news.size() + getHeaderCount();
  }

  int getHeaderCount() {
    // The whole banner list collapses into a single row, so it adds at most 1 no matter how many
    // URLs it holds.
    return items.size() + (banners.isEmpty() ? 0 : 1);
  }

  int getNavigationCount() {
    return items.size();
  }

  int getNewsCount() {
    return news.size();
  }
}
