/*
 * Shows one navigation cell of the home list and opens its target when tapped. bind() stores the
 * AppBean and fills the label and icon; nav() reads that stored item, so bind() must run before a
 * click can be handled. A tap does nothing without network and shows a toast when not authorised;
 * otherwise it either notifies the host or starts one of three activities, chosen from the item's
 * systype, URL and flag characters.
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

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

import java.net.URLDecoder;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.AccessControl;
import brameza.commerce.model.AppBean;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseFragment;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.WebOpenBeanAppActivity;

final class NavigationHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.home_navigation_icon) ImageView iconView;
  @BindView(R.id.home_navigation_text) TextView textView;

  private final Context context;
  private AppBean item;

  NavigationHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    ButterKnife.bind(this, itemView);

  }

  void bind(AppBean item) {
    this.item = item;

    // The label follows the app language: Chinese shows getAppname(), any other language
    // getEAppname().
    if (LanguageManager.getInstance().isChinese()) {
      textView.setText(item.getAppname());
    } else {
      textView.setText(item.getEAppname());
    }

    String imageUrl = item.getImageUrl();
        // A URL containing "http" anywhere is taken as absolute; others get the school base URL
        // prepended, so "img/a.png" becomes getSchoolUrl() + "img/a.png".
        if (!imageUrl.contains("http")) {
            imageUrl = ApiConfig.getSchoolUrl() + imageUrl;
        }

    iconView.setScaleType(ImageView.ScaleType.FIT_START);
    DrawableRequestBuilder requestBuilder = Glide.with(context)
        .load(imageUrl);
    // Only the "all" entry gets a placeholder, its own drawable, which shows while the image
    // loads.
    if (item.getImageUrlId() == R.drawable.all_icon) {
        requestBuilder.placeholder(item.getImageUrlId());
        requestBuilder.into(iconView);
    } else {
        Glide.with(context)
                .load(imageUrl)
                .into(iconView);
    }

  }

  @OnClick(R.id.home_navigation_view) void nav() {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      return;
    }
    if (!AccessControl.isAuthed()) {
      ToastUtils.show(context, R.string.err_unauthed);
      return;
    }

    // The "all" entry opens no activity; it reports back to the hosting context, which must
    // implement BaseFragment.TabCallback or the cast throws.
    if (item.getImageUrlId() == R.drawable.all_icon) {
      ((BaseFragment.TabCallback) context).onResult(0,1, "");
    } else {
      // getFlag() is read at index 6 on both branches below and at index 5 here, so it needs at
      // least seven characters for charAt not to throw.
      Intent intent;
      if (item.getSystype().equals("1")) {
        // The URL is decoded first, so an encoded marker such as CordovaPlugIn%3D1 also matches;
        // the flag is read only when the URL lacks the marker.
        if (URLDecoder.decode(item.getUrl()).contains("CordovaPlugIn=1") || item.getFlag().charAt(5) == '1') {
            intent = new Intent(context, MyCordovaWebViewActivity.class);
        } else {
          intent = new Intent(context, WebOpenBeanAppActivity.class);
        }

        intent.putExtra("param1", item.getParam1());
        intent.putExtra("param", item.getBeanOpenParam());
        intent.putExtra("baseurl", ApiConfig.getSchoolUrl());
        if (item.getFlag().charAt(6) == '1') {
          intent.putExtra("title", "0");
          intent.putExtra("titletext", item.getAppname());
            intent.putExtra("etitle",item.getEAppname());

        }
      } else {
        intent = new Intent(context, WebMessageActivity.class);
        if (item.getFlag().charAt(6) == '1') {
          intent.putExtra("title", "0");
          intent.putExtra("titletext", item.getAppname());
            intent.putExtra("etitle",item.getEAppname());

        }
        intent.putExtra("url", URLDecoder.decode(item.getUrl()));
        intent.putExtra("singleView", true);
      }
      context.startActivity(intent);
    }
  }
}
