package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.AppConfig;
import util.AppUtils;

/**
 * 회원 이름 조회 : asks the shop's member API (powerapp_join.html, type=get_user_name) for the
 * name of the given member id, for the invitation text when no name is stored. The result of
 * execute().get() is the name, or null when the shop gives none.
 */
public class UserNameTask extends AsyncTask<Void, Void, String> {

    private String userId;

    /**
     * Started by the activity that shares the invitation; it keeps no reference to it.
     */
    public UserNameTask(Context context, String userId) {
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // update_user_info 와 같은 방식 (Base64.DEFAULT)
        String encodedId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

        String url = "https://" + AppConfig.settings.get(AppConfig.KEY_SHOP_SUBDOMAIN) + ".shopplatform.example/list/API/powerapp_join.html";
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        post.add(new BasicNameValuePair("type", "get_user_name"));
        post.add(new BasicNameValuePair("user_id", encodedId));

        String jsonStr = new ApiClient().request(url, ApiClient.POST, post);
        AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ get_user_name jsonStr = " + jsonStr);

        if (jsonStr == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (!Boolean.valueOf(json.getString("result")) || json.isNull("user_name")) {
                return null;
            }
            return json.getString("user_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
