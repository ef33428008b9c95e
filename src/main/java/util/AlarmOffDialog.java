package util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavalio.powerapp.pencafe.R;

/**
 * 알림 해제 확인 다이얼로그 : asks before one of the two notification settings is switched off.
 * forAlim picks the text for the advertising notifications (PREF_ALIM_VALUE); otherwise the text
 * is for the information notifications (PREF_ALIM_INFO_VALUE). The confirm button dismisses the
 * dialog and calls Listener.onConfirm, which does the switching off; cancel only dismisses it.
 */
public class AlarmOffDialog extends Dialog implements View.OnClickListener {

    /**
     * Called after the user confirmed switching the setting off.
     */
    public interface Listener {
        void onConfirm();
    }

    private boolean forAlim;
    private Listener listener;

    public AlarmOffDialog(Context context, boolean forAlim, Listener listener) {
        super(context);
        this.forAlim = forAlim;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.powerapp_alarm_off_dialog);

        TextView messageView = (TextView) findViewById(R.id.alarm_off_message);
        if (forAlim) {
            messageView.setText(R.string.alarm_off_message_alim);
        } else {
            messageView.setText(R.string.alarm_off_message_info);
        }

        findViewById(R.id.alarm_off_confirm).setOnClickListener(this);
        findViewById(R.id.alarm_off_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alarm_off_confirm) {
            dismiss();
            listener.onConfirm();
        } else if (id == R.id.alarm_off_cancel) {
            dismiss();
        }
    }
}
