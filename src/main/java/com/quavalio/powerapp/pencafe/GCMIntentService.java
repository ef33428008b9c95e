/*
 * Handles GCM events for the app, with the sender id read from AppConfig. On registration the id
 * is compared with the saved token. Only a changed id is saved and posted with device details on a
 * TokenRegistrationThread. A failed post clears the saved token, so the next onRegistered call
 * posts again. Incoming messages go to NotificationJobService, and static helpers store a received
 * push in PushDatabase and check whether the current time falls in the daytime window.
 */
package com.quavalio.powerapp.pencafe;

import app.util.ApiClient;
import util.AppConfig;
import util.AppUtils;
import app.util.CryptoUtil;
import util.PrefStore;

import bottomSheetLayout.PushDatabase;

import com.google.android.gcm.GCMBaseIntentService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {
	
	private static PushDatabase logger;

	/**
	 * Daytime window as hour, minute, second: from 08:01:00 to 21:00:00 of the current day.
	 */
	private static final int[] dayStart = { 8, 1, 0 };
	private static final int[] dayEnd = { 21, 0, 0 };

	private boolean active = true;

	public static void saveMessage(Context ctx, String msg , String imgUrl , String title , String key ,String loadUrl , String ctp , String allowYn ,String recordYn){
		
		// Stamps each stored push with the current local time as year/month/day
		// hour:minute:second.
		String currentTime = new SimpleDateFormat ("yyy/MM/dd HH:mm:ss").format (new Date (System.currentTimeMillis()));
		// A database is opened and closed for every saved message, and the static logger is
		// replaced on each call.
		logger = new PushDatabase(ctx);
		logger.open();
		logger.insertPush(msg,title,imgUrl,currentTime,key,loadUrl,ctp,allowYn,recordYn);
		logger.close();
		
	}
	
	/**
	 * Both ends are exclusive: 12:30 returns true, while 21:00:05 or any time before 08:01 returns
	 * false.
	 */
	public static boolean isWithinDayHours() {
		Calendar cal = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.set(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				dayStart[0],
				dayStart[1],
				dayStart[2]
		);

		Calendar end = Calendar.getInstance();
		end.set(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				dayEnd[0],
				dayEnd[1],
				dayEnd[2]
		);

		return (cal.after(start) && cal.before(end));
	}
	
	@Override
	protected String[] getSenderIds(Context context) {
		// A single sender id, read from AppConfig.
		String[] senderIds = new String[1];
		senderIds[0] = AppConfig.senderId;
		return senderIds;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		PrefStore memory = new PrefStore(this);
		String token = memory.getString("PREF_TOKEN_VALUE","");
		// 저장된 토큰과 다를 때만 저장 후 서버에 등록
		if(token.equals(registrationId)){
			registerToken(context, registrationId, false ,false);
		}else{
			// Saved before the post; TokenRegistrationThread clears it again if the post fails.
			memory.putString("PREF_TOKEN_VALUE", registrationId);
			registerToken(context, registrationId, true ,true);
		}
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	private void registerToken(Context ctx, String token ,boolean flag,boolean update) {
		
		if(flag){
			
			String uuid = AppUtils.getDeviceUuid(ctx);
			
			PrefStore memory = new PrefStore(ctx);
			// alim_yn defaults to N when no setting is stored.
			String alim = memory.getString("PREF_ALIM_VALUE", "N");
			
			String userName = memory.getString("PREF_USER_NAME","");
			
			try {
				userName = URLEncoder.encode(userName , "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String userID = memory.getString("PREF_USER_ID","").trim();
			
			// 암호화에 실패하면 빈 값을 보낸다
			String encryptedUuid = "";
			try {
				encryptedUuid = CryptoUtil.encrypt(uuid, "ENCRYPTION_KEY_PLACEHOLDER");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			
			List nameValuePairs = new ArrayList();
			// Line breaks are removed from the encrypted id before it is sent.
			nameValuePairs.add(new BasicNameValuePair("uuid", encryptedUuid.replace("\n","")));
			nameValuePairs.add(new BasicNameValuePair("token" ,token));
			nameValuePairs.add(new BasicNameValuePair("app_id" , "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("shop_id" , AppConfig.shopId));
			nameValuePairs.add(new BasicNameValuePair("alim_yn" , alim));
			nameValuePairs.add(new BasicNameValuePair("common_uuid" , AppUtils.getCommonUuid(ctx)));
			
			String url =  "https://pushapp.shop.example/api/insert_token_new.html";
			TokenRegistrationThread thread = new TokenRegistrationThread(url,nameValuePairs);
			
			
			// The post runs on its own thread, so the GCM callback returns without waiting for the
			// network.
			thread.start();
			
		}
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The message is queued as work with job id 1000 and handled by NotificationJobService
		// rather than here.
		NotificationJobService.enqueueWork(context, NotificationJobService.class, 1000, intent);
	}
	
	@Override
	protected void onError(Context context, String message) {
	}
	
	private class TokenRegistrationThread extends Thread{
		private String url;
        private List params;
        
        public TokenRegistrationThread(String url,List params){
        	this.url = url;
        	this.params = params;
        }
		@Override
        public void run() {
                ApiClient httpClient = new ApiClient();
               
                String contentString = null;
                // Any exception leaves contentString null, which is treated as a failed
                // registration.
                try {
                        contentString = httpClient.request(this.url, 2, this.params);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "response : "+contentString);
                } catch (Exception e) {
                }
                if (contentString == null) {
                        // 등록 실패: 저장된 토큰을 지워 다음 onRegistered에서 다시 등록한다
                        new PrefStore(getApplicationContext()).putString("PREF_TOKEN_VALUE", "");
                        return;
                }
                AppUtils.log(AppUtils.LogLevel.WARN , "Success :"+contentString);
        }
	}
	
	/**
	 * Five on/off notification settings, held as plain public fields.
	 */
	public static class NotificationOptions {
		public boolean soundEnabled;
		public boolean vibrateEnabled;
		public boolean ledEnabled;
		public boolean badgeEnabled;
		public boolean screenWakeEnabled;
	}
}
