package app.util;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import util.AppConfig;
import util.AppUtils;
import util.PrefStore;

/**
 * 기기 알림 수신 여부 동기화 : registers this device's push token again with the given alim_yn
 * value ("Y"/"N"), so the push server sends advertising pushes only to devices that agreed. Same
 * request as the token registration (insert_token_new.html: uuid, token, app_id, shop_id, alim_yn,
 * common_uuid); the token is the stored PREF_TOKEN_VALUE. The response is only logged.
 */
public class AlarmSyncTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private String alimValue;

    public AlarmSyncTask(Context context, String alimValue) {
        this.context = context;
        this.alimValue = alimValue;
    }

    @Override
    protected String doInBackground(Void... params) {
        String uuid = AppUtils.getDeviceUuid(context);
        String token = new PrefStore(context).getString("PREF_TOKEN_VALUE", "");

        // 암호화에 실패하면 빈 값을 보낸다
        String encryptedUuid = "";
        try {
            encryptedUuid = CryptoUtil.encrypt(uuid, "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("uuid", encryptedUuid.replace("\n", "")));
        post.add(new BasicNameValuePair("token", token));
        post.add(new BasicNameValuePair("app_id", "ANDROID"));
        post.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
        post.add(new BasicNameValuePair("alim_yn", alimValue));
        post.add(new BasicNameValuePair("common_uuid", AppUtils.getCommonUuid(context)));

        String url = "http://pushapp.shop.example/api/insert_token_new.html";
        return new ApiClient().request(url, 2, post);
    }

    @Override
    protected void onPostExecute(String response) {
        AppUtils.log(AppUtils.LogLevel.WARN, "alim_yn sync : " + alimValue + " response : " + response);
    }
}
