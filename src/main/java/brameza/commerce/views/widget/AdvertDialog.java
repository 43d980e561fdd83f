/*
 * Shows a list of adverts one at a time in a dialog that a tap outside does not close. The close
 * button moves an index through the list and dismisses the dialog after the last advert. For each
 * advert, bind() fills the same three views and loads the picture with Glide.
 */
package brameza.commerce.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.AdvertInfo;

/**
 * 广告弹窗：依次显示每条广告（图片 PATH、标题 NAME、说明 DESCRIBE），关闭后显示下一条。
 */
public class AdvertDialog extends Dialog {

    private final List<AdvertInfo> adverts;
    /**
     * Position of the advert on screen. It starts at 0 and only grows: with three adverts, the
     * third close click makes it 3, which dismisses the dialog.
     */
    private int index;
    private ImageView imageView;
    private TextView nameView;
    private TextView describeView;

    public AdvertDialog(Context context, List<AdvertInfo> adverts) {
        super(context, R.style.Theme_Light_Dialog);
        this.adverts = adverts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advert);
        setCanceledOnTouchOutside(false);
        imageView = (ImageView) findViewById(R.id.iv_advert);
        nameView = (TextView) findViewById(R.id.tv_advert_name);
        describeView = (TextView) findViewById(R.id.tv_advert_describe);
        ImageButton close = (ImageButton) findViewById(R.id.ib_advert_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list also works: the first click makes index 1, which fails the size
                // check, so the dialog dismisses.
                index++;
                if (index < adverts.size()) {
                    bind(adverts.get(index));
                } else {
                    dismiss();
                }
            }
        });
        if (!adverts.isEmpty()) {
            bind(adverts.get(0));
        }
    }

    private void bind(AdvertInfo advert) {
        nameView.setText(advert.NAME);
        describeView.setText(advert.DESCRIBE);
        // A PATH starting with "http" (so also "https") is used as a full URL. Any other PATH is
        // appended to ApiConfig.getSchoolUrl().
        if (!TextUtils.isEmpty(advert.PATH)) {
            String url = advert.PATH.startsWith("http") ? advert.PATH : ApiConfig.getSchoolUrl() + advert.PATH;
            Glide.with(getContext()).load(url).into(imageView);
        } else {
            // Clearing is needed because the ImageView is reused; without it the previous advert's
            // picture would stay under the new title.
            imageView.setImageDrawable(null);
        }
    }
}
