/*
 * Shows a notice dialog with two buttons. "Continue" always closes it. "Refresh" closes it only
 * while a network is available; otherwise it shows a toast asking the user to connect and leaves
 * the dialog open.
 */
package brameza.commerce.views.offlineqrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import brameza.commerce.R;
import brameza.commerce.utils.NetworkUtils;

public class NoticeDialogFragment extends AbstractCustomDialogFragment {
    private View rootView;
    @Override
    public View createView() {
        // Inflated with no parent and not attached, so the returned root is the whole layout,
        // handed back to AbstractCustomDialogFragment.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout
                .dialog_fragment_notice,null,false);
        rootView.findViewById(R.id.qr_notice_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.qr_notice_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, the dialog stays up so the user can retry after connecting.
                if(!NetworkUtils.isNetworkAvailable(getContext())){
                    Toast.makeText(getContext(),"请链接网络！",Toast.LENGTH_SHORT).show();
                }else {
                    dismiss();
                }
            }
        });
        return rootView;
    }

}
