/*
 * Shows the given RadioItem list as radio rows, starting from the item marked checked. A row click
 * rewrites every checked flag, stores the position and dismisses. Every dismissal runs the
 * DismissCallback. A title can be set before or after the view exists.
 */
package brameza.commerce.views.offlineqrcode.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import brameza.commerce.R;

/**
 * 底部单选对话框(选择支付账户): 点一项即选中并关闭, 关闭时回调 DismissCallback,
 * 回调里用 getSelectedIndex() 取所选的序号
 */
public class RadioSelectionDialog extends Dialog {

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Kept by reference, not copied, so flag changes made here show in the caller's list.
     */
    private final List<RadioItem> items;
    private int selectedIndex;
    private DismissCallback dismissCallback;
    private TextView titleView;
    private CharSequence title;

    public RadioSelectionDialog(Context context, int theme, List<RadioItem> items) {
        super(context, theme);
        this.items = items;
        // When several items are checked, the last one wins: flags [false, true, true] give 2.
        // With none checked, or an empty list, the index stays 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selectedIndex = i;
            }
        }
        setCanceledOnTouchOutside(true);
        // Cancel, back and an outside tap also end in dismiss, so the callback then sees
        // selectedIndex as it was before the dialog opened.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio_selection);
        titleView = findViewById(R.id.radio_dialog_title);
        // A title set before onCreate was only stored, because titleView was still null, and is
        // applied here.
        if (title != null) {
            titleView.setText(title);
        }
        ListView listView = findViewById(R.id.radio_dialog_list);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is rewritten, so only the item at position stays checked.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(i == position);
                }
                selectedIndex = position;
                // Runs after selectedIndex is stored, so the dismiss callback reads the new
                // position.
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Routed through setTitleText so the text goes to the layout's own title view rather than
        // the window title.
        setTitleText(getContext().getString(titleId));
    }

    public void setTitleText(String text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call to overwrite the
            // previous item's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_radio_selection, parent, false);
            }
            RadioItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.radio_item_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.radio_item_detail)).setText(item.getDetail());
            ((RadioButton) convertView.findViewById(R.id.radio_item_check)).setChecked(item.isChecked());
            // Disk caching is off, so images are not read from disk and may load again; card_icon
            // shows while loading and when loading fails.
            Glide.with(getContext()).load(item.getImageUrl()).placeholder(R.drawable.card_icon).error(R.drawable.card_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) convertView.findViewById(R.id.radio_item_image));
            return convertView;
        }
    }
}
