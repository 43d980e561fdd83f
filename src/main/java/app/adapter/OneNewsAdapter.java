/*
 * Binds MsgQuerySpread news items to fragment_one_news_list rows, each of which holds three
 * alternative layouts, and shows one layout per item. Two tests decide which one: whether
 * SpreadContent is non-empty, and whether SpreadPIC wholly matches Android's WEB_URL pattern. An
 * item with content and a URL shows layout 1 with title, content, time and a thumbnail. An item
 * with content but no URL shows text-only layout 3. An item without content shows layout 2 with
 * its title and a large image, both loaded through Glide.
 */
package app.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.MsgQuerySpread;

public class OneNewsAdapter extends BaseListAdapter<MsgQuerySpread> {


    public OneNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MsgQuerySpread msg = getItem(position);

        // Every row inflates the same layout, which holds all three styles, so a recycled row can
        // serve any item once visibility is reset below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_one_news_list, null);
        }

        LinearLayout one_news_layout = BaseViewHolder2.findView(convertView, R.id.one_news_layout1);
        //第二种样式
        LinearLayout one_news_layout2 = BaseViewHolder2.findView(convertView, R.id.one_news_layout2);
        //第三种样式
        LinearLayout one_news_layout3 = BaseViewHolder2.findView(convertView, R.id.one_news_layout3);


        TextView one_news_title = BaseViewHolder2.findView(convertView, R.id.one_news_title);
        TextView one_news_content = BaseViewHolder2.findView(convertView, R.id.one_news_content);
        TextView one_news_time = BaseViewHolder2.findView(convertView, R.id.one_news_time);

        ImageView one_news_icon = BaseViewHolder2.findView(convertView, R.id.one_news_icon);


        //第二种的样式
        TextView one_news_title2 = BaseViewHolder2.findView(convertView, R.id.one_news_title2);
        ImageView one_news_icon2 = BaseViewHolder2.findView(convertView, R.id.one_news_image);

        //第三种样式
        TextView one_news_title3 = BaseViewHolder2.findView(convertView, R.id.one_news_title3);
        TextView one_news_content3 = BaseViewHolder2.findView(convertView, R.id.one_news_content3);
        TextView one_news_time3 = BaseViewHolder2.findView(convertView, R.id.one_news_time3);


        if (msg != null) {

            // Null and empty content both lead to the picture-only layout 2; an item with empty
            // content and a valid image URL still goes there.
            if (msg.getSpreadContent() != null && msg.getSpreadContent().length() > 0) {

                String picUrl = msg.getSpreadPIC();
                // Only a string that the WEB_URL pattern accepts in full counts as an image link;
                // any other value sends the item to text-only layout 3.
                boolean isImage = Patterns.WEB_URL.matcher(picUrl).matches();

                if (isImage) {

                    // Each branch sets all three visibilities, so a row recycled from another
                    // style never shows two layouts at once.
                    one_news_layout.setVisibility(View.VISIBLE);
                    one_news_layout2.setVisibility(View.GONE);
                    one_news_layout3.setVisibility(View.GONE);

                    one_news_title.setText(msg.getSpreadTitle());
                    one_news_content.setText(msg.getSpreadContent());
                    one_news_time.setText(msg.getCreaterDT());



                    // Placeholder and error both use msg_deafult, so the thumbnail shows that
                    // image while loading and after a failed load. DiskCacheStrategy.NONE writes
                    // nothing to disk cache.
                    Glide.with(context).load(msg.getSpreadPIC()).centerCrop().placeholder(R.mipmap.msg_deafult).error(R.mipmap.msg_deafult)
                            .priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).into(one_news_icon);
                } else {
                    one_news_layout.setVisibility(View.GONE);
                    one_news_layout2.setVisibility(View.GONE);
                    one_news_layout3.setVisibility(View.VISIBLE);

                    one_news_title3.setText(msg.getSpreadTitle());
                    one_news_content3.setText(msg.getSpreadContent());
                    one_news_time3.setText(msg.getCreaterDT());
                }

            } else {
                one_news_layout.setVisibility(View.GONE);
                one_news_layout2.setVisibility(View.VISIBLE);
                one_news_layout3.setVisibility(View.GONE);
                one_news_title2.setText(msg.getSpreadTitle());




                Glide.with(context).load(msg.getSpreadPIC()).centerCrop().placeholder(R.mipmap.msg_big_deafult).error(R.mipmap.msg_big_deafult)
                            .priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).into(one_news_icon2);
            }

        }


        return convertView;
    }


}
