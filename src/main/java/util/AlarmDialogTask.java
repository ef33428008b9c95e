package util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.pencafe.MainActivity;
import com.quavalio.powerapp.pencafe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 알림 수신 동의 다이얼로그 : shows the inflated powerapp_alim_dialog view and stores the answer.
 * Both answers store PREF_ALIM_VALUE / PREF_ALIM_INFO_VALUE ("Y" for agree, "N" for disagree) and
 * PREF_AGREE_DIALOG=true, so the dialog is not asked again; the result text is shown on statusView
 * and the handler gets a message that refreshes the notification panels and syncs the settings.
 * An agreement given while the "alim-on" popup campaign is open (state ALIM_ON_ALERTPOPUP_OPEN)
 * sends message 1000, which also records the campaign's coupon and event page; every other answer
 * sends message 0.
 */
public class AlarmDialogTask implements View.OnClickListener {

    private Activity activity;
    private View dialogView;
    private Handler handler;
    private View statusView;
    private Dialog dialog;

    public AlarmDialogTask(Activity activity, View dialogView, Handler handler, View statusView) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.handler = handler;
        this.statusView = statusView;
    }

    public void show() {
        dialogView.findViewById(R.id.alim_dialog_agree).setOnClickListener(this);
        dialogView.findViewById(R.id.alim_dialog_disagree).setOnClickListener(this);

        dialog = new Dialog(activity);
        // 동의/비동의 중 하나를 선택해야 닫힌다
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.alim_dialog_agree && id != R.id.alim_dialog_disagree) {
            return;
        }
        boolean agreed = id == R.id.alim_dialog_agree;
        dialog.dismiss();

        PrefStore prefStore = new PrefStore(activity);
        String value = agreed ? "Y" : "N";
        prefStore.putString("PREF_ALIM_VALUE", value);
        prefStore.putString("PREF_ALIM_INFO_VALUE", value);
        prefStore.putBoolean("PREF_AGREE_DIALOG", true);

        // 동의/철회 안내 문구 : 상점명 + 오늘 날짜
        String msg = AppUtils.getString(activity, agreed ? R.string.setpush : R.string.delpush);
        String todayDate = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        msg = String.format(msg, AppConfig.values.get(AppConfig.logoIcon), todayDate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Snackbar.make(statusView, msg, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

        int what = 0;
        if (agreed && MainActivity.getAlimOnState() == MainActivity.AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN) {
            what = 1000;
        }
        handler.sendEmptyMessage(what);
    }
}
