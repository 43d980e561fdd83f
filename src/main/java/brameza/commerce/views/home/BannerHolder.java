/*
 * Turns a list of image URLs into swipeable pages in an UltraViewPager, one centre-cropped
 * ImageView per URL loaded by Glide, and adds a dot indicator styled from the int fields.
 * ButterKnife.bind in the constructor fills the pager and the style fields, so bind relies on a
 * constructed holder.
 */
package brameza.commerce.views.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner row of HomeAdapter2: one page per banner image URL, with a dot indicator at the
 * bottom. The pager, the indicator colours and sizes are bound by BannerHolderBinder.
 */
final class BannerHolder extends RecyclerView.ViewHolder {
  /**
   * All filled by the binding in the constructor; bind reads them when it builds the indicator.
   */
  UltraViewPager pagerView;
  int indicatorNormalColor;
  int indicatorFocusColor;
  int indicatorRadius;
  int indicatorBottomMargin;
  int indicatorPadding;

  private final Context context;

  BannerHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    ButterKnife.bind(this, itemView);
  }

  void bind(List<String> banners) {
    // Copied so the page count stays fixed even if the caller later changes its list; each bind
    // installs a new adapter.
    final List<String> urls = new ArrayList<>(banners);
    pagerView.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return urls.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches
        // it.
        return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(urls.get(position)).into(imageView);
        return imageView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, keeping the pager's children in step with
        // its pages.
        container.removeView((View) object);
      }
    });
    // Dots sit centred at the bottom, offset only by a bottom margin.
    pagerView.initIndicator()
        .setFocusColor(indicatorFocusColor)
        .setNormalColor(indicatorNormalColor)
        .setRadius(indicatorRadius)
        .setIndicatorPadding(indicatorPadding)
        .setMargin(0, 0, 0, indicatorBottomMargin)
        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
        .build();
  }
}
