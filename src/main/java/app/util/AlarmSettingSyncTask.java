package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import util.AppConfig;
import util.AppUtils;
import util.PrefStore;

/**
 * 회원 알림 수신 동의 동기화 : sends the logged-in member's two notification consents to the
 * shop (powerapp_join.html, type=update_push_agree), the same flags that update_user_info reads
 * back as advert_push_agree / info_push_agree. execute(alimValue, alimInfoValue) takes the
 * advertising and the information consent ("Y"/"N"). When the shop refuses the change, its message
 * is shown in a Snackbar on the given view, unless the task runs as the silent daily check
 * (dailySyncCheck).
 */
public class AlarmSettingSyncTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private boolean dailySyncCheck;
    private View view;
    private String message = "";

    public AlarmSettingSyncTask(Context context, boolean dailySyncCheck, View view) {
        this.context = context;
        this.dailySyncCheck = dailySyncCheck;
        this.view = view;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String alimValue = params[0];
        String alimInfoValue = params[1];

        PrefStore prefStore = new PrefStore(context);
        String userId = prefStore.getString("PREF_USER_ID", "");
        // update_user_info 와 같은 방식 (Base64.DEFAULT)
        userId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

        String url = "https://" + AppConfig.settings.get(AppConfig.KEY_SHOP_SUBDOMAIN) + ".shopplatform.example/list/API/powerapp_join.html";
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        post.add(new BasicNameValuePair("type", "update_push_agree"));
        post.add(new BasicNameValuePair("user_id", userId));
        post.add(new BasicNameValuePair("advert_push_agree", alimValue));
        post.add(new BasicNameValuePair("info_push_agree", alimInfoValue));

        String jsonStr = new ApiClient().request(url, 2, post);
        AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ update_push_agree jsonStr = " + jsonStr);

        // 응답이 없거나 JSON 이 아니면 실패 (메시지 없음)
        if (jsonStr == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            boolean result = Boolean.valueOf(json.getString("result"));
            if (json.has("msg")) {
                message = json.getString("msg");
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result && !dailySyncCheck && message != null && !message.isEmpty()) {
            Snackbar.make(view, URLDecoder.decode(message), Snackbar.LENGTH_LONG).show();
        }
    }
}
