package com.quavalio.powerapp.pencafe;
import util.AppUtils;
import app.util.AppState;
import util.AppConfig;
import app.util.ParamList;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import util.PrefStore;
import app.util.CryptoUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener {

	public static View.OnClickListener dialogClickListener;

	private static Context appContext;

    public static WebView webView;
    public static boolean dialogShowing;
		public static Dialog dialog2;
    public static String dialogMessage;

	private ImageView rightIcon;
	private LinearLayout leftLayout;
	private LinearLayout menuLayout;
	private int iconSizePx;
	private float touchStartX;
	private LinearLayout alarmLayout;
	private ImageView iconView;
	private TextView titleText;
	private View.OnClickListener clickListener;

	private AppState loginManager;

	private String version_name;
	private TextView badgeText;
    private String mKey;
	private ArrayList paramList;
	private TextView barcodeText;
	private NetworkReceiver networkReceiver;
    private String localeCode;

	private String currentUrl3;

	private boolean historyShown;
	private boolean autoLogin;
	private boolean fromJoin;

	private boolean bottomMarginMode;

	private String alimInfoValue2;
	private ValueCallback valueCallback;

	private class UrlOverrideClient extends WebViewClient {

		private Intent parseBrowsableIntent(String url) throws URISyntaxException {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			return intent;
		}
    	
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
        	if(isLoadingError(MainActivity.this)) {
        		return false;
        	}
  
        	
        	if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
				setCurrentUrl(MainActivity.this, url);
				configureWebView(MainActivity.this, view);
				return false;
			}
			setNeedsReload(MainActivity.this, false);
			AppUtils.log(AppUtils.LogLevel.DEBUG,"shouldOverrideUrlLoading : "+url);

			if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {

				view.stopLoading();
				
				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}else if(url.startsWith("naversearchapp://addshortcut") ){
				Intent marketIntent2 = null;
				
				try {
					marketIntent2 = parseBrowsableIntent(url);
					startActivity(marketIntent2);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;
				
			}
			else if (url.startsWith("intent:bandapp")) {

				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {					
					e.printStackTrace();
					return true;
				}
				return true;

			}else if (url.contains("about:blank")) {		
					return false;
			}else if (url.contains("app.html")){
	        	Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.app_reregist), Toast.LENGTH_LONG).show();
	        	return true;
			}
			else if (url.contains("facebook.com/dialog/oauth")) {

                CustomTabsServiceConnection faceconn = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabColorSchemeParams defaultParam = new CustomTabColorSchemeParams.Builder()
                                .c(Color.BLACK)
                                .b(Color.BLACK)
                                .build();
                        builder.setDefaultColorSchemeParams(defaultParam);
                        builder.d(1);

                        CustomTabsIntent customTabsIntent = builder.build();
                        String packageName = findCustomTabsPackage(MainActivity.this, url);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
                        if (packageName == null) {
                            view.loadUrl(url);
                        } else {

                            customTabsIntent.intent.setPackage(packageName);

                            Bundle bd = new Bundle();
                            bd.putString("app", "powerapp");

                            customTabsIntent.intent.putExtra("com.android.browser.headers", bd);
                            client.warmup(0L);
                            customTabsIntent.launchUrl(MainActivity.this,  Uri.parse(url));
                        }

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                CustomTabsClient.bindCustomTabsService(getAppContext(), findCustomTabsPackage(MainActivity.this, url), faceconn);

                return true;

            } else if (url.contains("powerapp://powerappReg")) {

					if(AppConfig.configValues.get(AppConfig.primaryValue).equals("false")){

						dialogClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    case R.id.dialog_comfirm:
                                        AppUtils.dismissDialog();
                                        dialogShowing = false;
                                        break;
                                }
                            }
                        };

						dialogMessage = getString(R.string.regist_request);
						dialog2 = AppUtils.createDialog(
								getAppContext(), // 현재 화면의 제어권자
								dialogMessage, // 다이얼로그 메시지
								dialogClickListener, // 버튼 클릭시 반응
								true // 버튼이 한개인지 두개인지 여부
						);

						dialogShowing = true;
						dialog2.show();
					}else {

						if (AppConfig.configValues.get(AppConfig.callbackText).equals("YES")) {
							AppState.getInstance().setActivity(MainActivity.this);
							String loadUrl = AppConfig.baseUrl+ "m/powerapp_join.html";
							Intent intent = new Intent(MainActivity.this, CommonWebView.class);
							intent.putExtra("isAd", false);
							intent.putExtra("mUrl", loadUrl);
							intent.putExtra("isJoin", true);
							intent.putExtra("mTitle", getString(R.string.join_contract_agree));
							startActivity(intent);
							webView.goBack();
						}else{
							webView.loadUrl(AppConfig.baseUrl+ "m/join_contract.html");

						}
                }

                    return true;
            

			} else if (url.contains("powerapp://login")) {
				
				PrefStore prefStore = new PrefStore(MainActivity.this);

				String u_id;
				String u_name;
				String u_user_id = null;
				String u_user_name = null;

				Uri loginValue;
				loginValue = Uri.parse(url);
				
				final String secure = loginValue.getQueryParameter("msecure_key");
				setSecureKey(MainActivity.this, secure);
				
				final String main = loginValue.getQueryParameter("mkey");
				setHomeUrl(MainActivity.this, main);
			
				String sns_login_type = loginValue.getQueryParameter("sns_login_type");
				
				final String returnUrl = loginValue.getQueryParameter("returnurl");

				final String user_name = loginValue.getQueryParameter("user_name");


				u_id = loginValue.getQueryParameter("u_id");
				u_name = loginValue.getQueryParameter("u_name");
				
				
				String s_u_id = null; 
				String s_u_name = null;
				try {
					s_u_id = CryptoUtil.decrypt(u_id,"YOUR_USER_SECRET_KEY");
					s_u_name = CryptoUtil.decrypt(u_name,"YOUR_USER_SECRET_KEY");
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

				AppState.getInstance().setInitialized(true);
			
				final String[] urlSplit = url.split("&");

				if(urlSplit == null || urlSplit.length == 0){

					return false;
				} 
			
				// the last "user_id" entry wins
				for(int i=0;i<urlSplit.length;i++){
					
					if(urlSplit[i].contains("user_id")){
						
						u_user_id=urlSplit[i].replace("user_id=", "");
					}
				}
				
				if(u_user_id == null)
				{
					return false;
				}


				if ((user_name == null) || ( user_name.length() == 0 ))
					u_user_name = "";
				else
				    u_user_name = user_name;

				String decode_user_name = "";
				String decode_user_id = null;
				
				
				try {
					decode_user_name = URLDecoder.decode( u_user_name, "EUC-KR" );
					decode_user_id = URLDecoder.decode(u_user_id, "EUC-KR");
				} catch ( UnsupportedEncodingException e ) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decode_user_name);

				if (decode_user_id != null) {
					prefStore.putString("PREF_USER_ID", decode_user_id);
					prefStore.putString("PREF_USER_NAME", decode_user_name);

					if (AppConfig.configValues.get(AppConfig.flagC).equals("Y")) {
						getTitleView(MainActivity.this).setText(""+prefStore.getString("PREF_USER_NAME",""));
						getSearchView(MainActivity.this).setText("("+prefStore.getString("PREF_USER_ID","")+")");
					}

					if(s_u_id != null && !decode_user_id.equals(s_u_id)) {
						prefStore.putString("PREF_USER_ID", s_u_id);
					}
					
					if (s_u_name != null && !decode_user_name.equals(s_u_name)){
						prefStore.putString("PREF_USER_NAME", s_u_name);
					}

                    prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
				}else{
					return false;
				}


				String alimValue = prefStore.getString("PREF_ALIM_VALUE","N");
				String alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE","N");

				if (AppState.getInstance().isInitialized()){ 
							View alimView = findViewById(R.id.view_alarm_setting_anchor);
							try {
								new AlarmSettingSyncTask(MainActivity.this, false, alimView).execute(alimValue, alimInfoValue).get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
					
				}

				new AlarmSyncTask(MainActivity.this, alimValue).execute();


				if (sns_login_type == null || sns_login_type.length() == 0 ) {

					webView.clearCache(true);
					runFlushCookies(MainActivity.this);
				}


				String mValue1 = "";

				String url1;
				if (sns_login_type != null && sns_login_type.length() != 0) {
					mValue1 = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + getSecureKey(MainActivity.this) + "&mkey=" + getHomeUrl(MainActivity.this) + "&auto_login=Y";
					url1 = mValue1 +"&returnurl="+returnUrl+ "&sns_login_type="+sns_login_type;
				}else{
					mValue1 = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + getSecureKey(MainActivity.this) + "&mkey=" + getHomeUrl(MainActivity.this) + "&auto_login=Y";
					url1 = mValue1+"&returnurl="+returnUrl;

					
				}
				final String url1r = url1;
				Map<String, String> mapNoCache = null;
				mapNoCache = new HashMap<String, String>();
				mapNoCache.put("PowerApp", "PowerApp");
				
				final Map<String, String> extraHeaders = mapNoCache;
				
				new Handler().postDelayed(new Runnable() {

					public void run() {
					
					webView.loadUrl(url1r,extraHeaders);
					}
				},500);

				
				CookieManager.getInstance().flush();
				
				return true;
			}
		else if (url.contains("powerapp://modify")) {

                PrefStore prefStore = new PrefStore(MainActivity.this);

				String s_u_id = null; 
				String s_u_name = null;
				String u_id;
				String u_name;

				Uri modifyValue;
				modifyValue = Uri.parse(url);
				

				final String returnUrl = modifyValue.getQueryParameter("returnurl");
				

				final String user_name = modifyValue.getQueryParameter("user_name");

                u_id = modifyValue.getQueryParameter("u_id");
                u_name = modifyValue.getQueryParameter("u_name");

				try {
					s_u_id = CryptoUtil.decrypt(u_id,"YOUR_USER_SECRET_KEY");
					s_u_name = CryptoUtil.decrypt(u_name,"YOUR_USER_SECRET_KEY");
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

				String decode_user_name = "";

				if ((user_name == null) || ( user_name.length() == 0 ))
					decode_user_name = "";
				else
				    decode_user_name = user_name;		                


				try {
					decode_user_name = URLDecoder.decode( decode_user_name, "EUC-KR" );
				} catch ( UnsupportedEncodingException e ) {
				    e.printStackTrace();
				    decode_user_name = "";
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decode_user_name);
				prefStore.putString("PREF_USER_NAME", decode_user_name);

				String p_id = prefStore.getString("PREF_USER_ID","");
				
				if (p_id != null && p_id.length() != 0 && !p_id.equals(s_u_id)){
					prefStore.putString("PREF_USER_ID", s_u_id);
				}

				if(s_u_name != null && !decode_user_name.equals(s_u_name)){
					prefStore.putString("PREF_USER_NAME", s_u_name);
				}

				String alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
				String alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE","N");

				if (AppState.getInstance().isInitialized()){ 
					View alimView = findViewById(R.id.view_alarm_setting_anchor);
					try {
						new AlarmSettingSyncTask(MainActivity.this, false, alimView).execute(alimValue, alimInfoValue).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

				new AlarmSyncTask(MainActivity.this, alimValue).execute();
				webView.loadUrl(AppConfig.baseUrl + returnUrl);

			} else if (url.contains("m/product_detail.html")) {

				Intent popup = new Intent(MainActivity.this, PopupWebview.class);
				popup.putExtra("mTitle", AppUtils.getString(MainActivity.getAppContext(), R.string.product_detail));
				popup.putExtra("mUrl", url);
				startActivity(popup);
			}

			else if (url.startsWith("powerapp://powerappUpload")){

				Uri parsedUri = Uri.parse(url);
				initParamList(MainActivity.this,new ParamList(MainActivity.this));

				for(int i = 0; i < getPopupView(MainActivity.this).size();i++){
					String value = parsedUri.getQueryParameter(getPopupView(MainActivity.this).getKey(i));
					getPopupView(MainActivity.this).put(getPopupView(MainActivity.this).getKey(i), value);
				}
				reloadContent(MainActivity.this);

			}

			else if (url.startsWith("powerappad://powerappAD")){
				String newUrl = Uri.parse(url).getQueryParameter("load_url");
				
				Intent anIntent = new Intent( "android.intent.action.VIEW" );
				anIntent.setData( Uri.parse( newUrl ) );
				startActivity( anIntent );

				return true;
			}

			else if (url.startsWith("lguthepay")) {

				Intent intent = null;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;

			}
			else {
				return true;
			}



			if (url.contains("ispmobile")) {

				Intent intent = null;
				
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
						
				} catch (ActivityNotFoundException e) {

					intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
				return true;
			}

			if ((url.startsWith("intent://") && url.contains("lottecard"))) {

				Intent intent = null;

				try {
					// url 실행 Intent 선언
					intent = parseBrowsableIntent(url);
					// url 실행 Intent 실행
					startActivity(intent);
					
				} catch (ActivityNotFoundException e) {

					// packageName 선언
					String packageName = url.substring( url.lastIndexOf("package=") + 8, url.indexOf(";end") );
					// 구글 마켓의 packageName과 연결되는 Google Play Market Intent 선언
					final Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) );
					// Google Play Market Intent 실행
					startActivity(marketIntent);
					
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
				return true;
			}
			//삼성카드
			if(url.contains("mpocket.online.ansimclick")){
		    	
		    	Intent intent = null;
		    	
		    	try {
		    	intent = parseBrowsableIntent(url);
		    	startActivity(intent);
		    	} catch(ActivityNotFoundException e) {
					 intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					 startActivity(intent);
		    	} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}				
	            return true;
			}

			//ansim, vguard
			if(url.startsWith("vguardcheck://")||url.startsWith("vguardstart://")||url.startsWith("vguardend://")||url.startsWith("ahnlabv3mobileplus")||url.startsWith("intent://mvaccine")){

		    	Intent intent = null;
		    	try {
		    	intent = parseBrowsableIntent(url);
		    	startActivity(intent);
		    	} catch(ActivityNotFoundException e) {
		    		if(url.startsWith("intent://mvaccine")){
			    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
			    	}
		    		else e.printStackTrace();
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
	            return true;
			}

			if(url.contains("shinhan-sr-ansimclick")||url.contains("com.shcard.smartpay")){

				try {
					runFlushCookies(MainActivity.this);

					Intent intent = null;
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = null;

					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}
			//현대카드
			if(url.contains("hdcardappcardansimclick://")){
				try {

					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			if(url.startsWith("wallet")){
				try {

					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			if (url.startsWith("intent://")) {
				try {
					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

					if (url.contains("com.hanaskcard.paycla")) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(marketIntent);

					} else if (url.contains("com.skp.android.paypin")) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(marketIntent);

					} else if (url.indexOf("intent://citispayapp") > -1) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(marketIntent);


					}else {
						try {

							Intent parsedIntent = Intent.parseUri(url, 1);
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							
							if(parsedIntent.getPackage().equals("com.kakao.talk") || parsedIntent.getPackage().equals("com.kakao.story") || parsedIntent.getPackage().equals("jp.naver.line.android") || parsedIntent.getPackage().equals("com.nhn.android.band")) {
								
								webView.stopLoading();
								Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
									return true;
								}
								marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
								startActivity(marketIntent);
							} catch(Exception err) {
								 err.printStackTrace();
								 
								 webView.stopLoading();
									Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
									return true;
							}
					}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}

			else if (url.startsWith("market://details?id=")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {

				}
				return true;
			}
			//youtube
			else if (url.contains("youtube.com")){
				
				String packName = "com.google.android.youtube";
				Uri uri = Uri.parse(url);

				webView.stopLoading();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				intent.setPackage(packName);
				startActivity(intent);
				return true;

			}
			// 실제 웹브라우저
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return super.shouldOverrideUrlLoading(view, url);

			}
			else if(url.startsWith("intent:kakaolink://send")){

				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}
			else if(url.startsWith("intent:storylink://posting")){
				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}else{

				try{
					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				if (url.indexOf("paypin://")>-1) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
					startActivity(marketIntent);
				}else{
					try {
						Intent parsedIntent = Intent.parseUri(url, 1);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
						startActivity(marketIntent);
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}
        }
       
	}

}
