/*
 * Binds each AppBean to a grid cell, with the name chosen by language and the icon loaded by
 * Glide, and gives the cell a click that routes the app to a screen. Routing checks network and
 * login first. The All entry then goes to the host's tab callback, system type "1" apps go to a
 * Cordova or bean web screen with form extras, and the rest go to WebMessageActivity with the
 * decoded URL. Two positions of the bean's flag string choose the Cordova screen and request a
 * title bar.
 */
package brameza.commerce.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.net.URLDecoder;
import java.util.List;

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

/**
 * The app grid of the home tab's header: icon and name of each AppBean. A tap opens the app the
 * way home.NavigationHolder does: the "All" entry switches the host to tab 1, system type "1"
 * apps open in the Cordova or bean web screen, the others in WebMessageActivity.
 */
public class HomeNavAdapter extends BaseQuickAdapter<AppBean, BaseViewHolder> {

    public HomeNavAdapter(int layoutResId, List<AppBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppBean item) {
        helper.setText(R.id.home_navigation_text, LanguageManager.getInstance().isChinese() ? item.getAppname() : item.getEAppname());

        ImageView iconView = helper.getView(R.id.home_navigation_icon);
        // A null image URL becomes empty and is then prefixed, so it loads the bare school URL.
        String imageUrl = item.getImageUrl() == null ? "" : item.getImageUrl();
        if (!imageUrl.contains("http")) {
            imageUrl = ApiConfig.getSchoolUrl() + imageUrl;
        }
        // For the All tile the local drawable also serves as placeholder and error image, so the
        // tile shows its icon even when the remote load fails.
        if (item.getImageUrlId() == R.drawable.all_icon) {
            Glide.with(mContext).load(imageUrl).placeholder(item.getImageUrlId()).error(item.getImageUrlId()).into(iconView);
        } else {
            Glide.with(mContext).load(imageUrl).into(iconView);
        }

        // Set again on every bind so a recycled cell opens its current item.
        helper.getView(R.id.home_navigation_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(v.getContext(), item);
            }
        });
    }

    /**
     * True when the flag has '1' at index; e.g. "0000011" has positions 5 and 6 set, while a null
     * or shorter flag counts as unset.
     */
    private static boolean flagSet(AppBean item, int index) {
        String flag = item.getFlag();
        return flag != null && flag.length() > index && flag.charAt(index) == '1';
    }

    private void open(Context context, AppBean item) {
        // Offline, the tap returns without opening anything.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!AccessControl.isAuthed()) {
            ToastUtils.show(context, R.string.err_unauthed);
            return;
        }
        // The All tile opens no screen; the context must implement BaseFragment.TabCallback,
        // otherwise the cast throws.
        if (item.getImageUrlId() == R.drawable.all_icon) {
            ((BaseFragment.TabCallback) context).onResult(0, 1, "");
            return;
        }
        // The stored URL is percent-decoded before routing and before being passed on; a null URL
        // becomes empty.
        String url = item.getUrl() == null ? "" : URLDecoder.decode(item.getUrl());
        Intent intent;
        if ("1".equals(item.getSystype())) {
            if (url.contains("CordovaPlugIn=1") || flagSet(item, 5)) {
                intent = new Intent(context, MyCordovaWebViewActivity.class);
            } else {
                intent = new Intent(context, WebOpenBeanAppActivity.class);
            }
            // These are the extras WebOpenBeanAppActivity reads; a null bean-open param makes it
            // load by GET instead of POST.
            intent.putExtra("param1", item.getParam1());
            intent.putExtra("param", item.getBeanOpenParam());
            intent.putExtra("baseurl", ApiConfig.getSchoolUrl());
        } else {
            intent = new Intent(context, WebMessageActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("singleView", true);
        }
        // Flag position 6 requests a title bar; "0" tells WebOpenBeanAppActivity to show
        // titletext, or etitle outside Chinese.
        if (flagSet(item, 6)) {
            intent.putExtra("title", "0");
            intent.putExtra("titletext", item.getAppname());
            intent.putExtra("etitle", item.getEAppname());
        }
        context.startActivity(intent);
    }
}
