package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.quavalio.powerapp.pencafe.R;

/**
 * One-time tooltip popup that points the user to the right side menu (shown once, 2 seconds after
 * the main screen starts, when the header menu is hidden). The close button is handed to the
 * caller's click listener, which dismisses the popup; the "open menu" button dismisses it and
 * calls Listener.onAction, which opens the drawer.
 */
public class PopupHelper {

    /**
     * Called when the user taps "open menu".
     */
    public interface Listener {
        void onAction();
    }

    private Dialog dialog;
    private Activity activity;
    private View.OnClickListener closeListener;
    private Listener listener;

    public PopupHelper(Activity activity, View.OnClickListener closeListener, Listener listener) {
        this.activity = activity;
        this.closeListener = closeListener;
        this.listener = listener;
    }

    public void show() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.powerapp_tooltip_popup, null);

        View closeButton = rootView.findViewById(R.id.tooltip_close);
        View openButton = rootView.findViewById(R.id.tooltip_open);

        // 닫기 : 호출한 쪽의 리스너가 팝업을 닫는다
        closeButton.setOnClickListener(closeListener);
        // 메뉴 열기 : 팝업을 닫고 메뉴를 연다
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onAction();
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(rootView);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
