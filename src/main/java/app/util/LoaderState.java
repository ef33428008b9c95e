package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.pencafe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.AppConfig;
import util.PrefStore;

/**
 * 하루 한 번 보여주는 팝업 (daily popup) : a dialog that shows the page of the linkUrlKey setting
 * in a small web view. "자세히 보기" answers "Y", after which the caller loads that page in the
 * main web view; "오늘 하루 보지 않기" stores today (yyyyMMdd) under PREF_CHECKONEDAY_VALUE, which
 * keeps the popup away for the rest of the day, and answers "N"; closing or cancelling answers
 * "N". The listener is called once, after the dialog is dismissed.
 */
public class LoaderState implements View.OnClickListener {

    /**
     * Receives "Y" (open the linked page) or "N".
     */
    public interface ResultListener {
        void onResult(String result);
    }

    private Activity activity;
    private ResultListener listener;
    private Dialog dialog;

    public LoaderState(Activity activity, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.powerapp_daily_popup, null);

        WebView webView = (WebView) rootView.findViewById(R.id.daily_popup_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());

        rootView.findViewById(R.id.daily_popup_today).setOnClickListener(this);
        rootView.findViewById(R.id.daily_popup_detail).setOnClickListener(this);
        rootView.findViewById(R.id.daily_popup_close).setOnClickListener(this);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(rootView);
        // 뒤로가기로 닫으면 "N"
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onResult("N");
            }
        });

        String popupUrl = AppConfig.settings.get(AppConfig.linkUrlKey);
        Map<String, String> headers = new HashMap<>();
        headers.put("PowerApp", "PowerApp");
        webView.loadUrl(popupUrl, headers);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String result = "N";
        if (id == R.id.daily_popup_detail) {
            result = "Y";
        } else if (id == R.id.daily_popup_today) {
            // 오늘 날짜 저장 : 같은 날에는 다시 보여주지 않는다
            String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
            new PrefStore(activity).putString("PREF_CHECKONEDAY_VALUE", today);
        }
        dialog.dismiss();
        listener.onResult(result);
    }
}
