/*
 * Shows a list of pay accounts in a dialog and keeps one index as the checked choice. The
 * constructor finds the first item already marked selected, inflates one row per item into the
 * list layout, then syncs the radio buttons and the items' selected flags through showChecks. A
 * row tap moves the index, calls the confirm listener, then dismisses, so both listeners see the
 * new index. After construction, setSelectedIndex is the only path that changes the choice.
 */
package brameza.commerce.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import brameza.commerce.R;

/**
 * Bottom list of pay accounts (or skins): one row per item, the checked row is the selected one.
 * A tap on a row selects it, tells the confirm listener and closes the dialog; the dismiss
 * listener then reads getSelectedIndex(). Closing without a tap keeps the previous selection.
 */
public class PayAccountDialog extends Dialog {

	public interface OnConfirmListener {
		void onConfirm();
	}

	private final List<PayAccountItem> items;
	/**
	 * -1 means no row is checked. It stays -1 when no item arrives selected, and getSelectedTitle
	 * then returns null.
	 */
	private int selectedIndex = -1;
	private TextView titleView;
	private LinearLayout listLayout;
	private OnConfirmListener confirmListener;

	public PayAccountDialog(Context context, int themeResId, List<PayAccountItem> items) {
		super(context, themeResId);
		this.items = items;
		// Only the first item flagged selected wins; showChecks later clears the flags of any
		// others.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSelected()) {
				selectedIndex = i;
				break;
			}
		}
		setContentView(R.layout.dialog_pay_account);
		titleView = (TextView) findViewById(R.id.pay_account_title);
		listLayout = (LinearLayout) findViewById(R.id.pay_account_list);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so each anonymous listener keeps its own row index.
			final int position = i;
			View row = inflater.inflate(R.layout.item_pay_account, listLayout, false);
			((TextView) row.findViewById(R.id.pay_account_name)).setText(items.get(i).getName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(position);
					if (confirmListener != null) {
						confirmListener.onConfirm();
					}
					dismiss();
				}
			});
			listLayout.addView(row);
		}
		showChecks();
	}

	private void showChecks() {
		for (int i = 0; i < listLayout.getChildCount(); i++) {
			// Writes the choice back into the caller's own list, so after the dialog closes that
			// list holds exactly one selected entry, or none when the index is -1.
			items.get(i).setSelected(i == selectedIndex);
			((RadioButton) listLayout.getChildAt(i).findViewById(R.id.pay_account_check)).setChecked(i == selectedIndex);
		}
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void setTitleRes(int titleId) {
		titleView.setText(titleId);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		showChecks();
	}

	public String getSelectedTitle() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return items.get(selectedIndex).getName();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * Adapts a PopupWindow-style listener, whose callback takes no arguments, to the dialog's
	 * dismiss callback.
	 */
	public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
	}
}
