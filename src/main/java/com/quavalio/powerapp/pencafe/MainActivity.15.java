package com.quavalio.powerapp.pencafe;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.ActivityState;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import app.util.CryptoUtil;
import app.util.ParamList;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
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
public class MainActivity extends AppCompatActivity implements View.OnClickListener , View.OnTouchListener{
	public static WebView webView;
	private ValueCallback fileUploadCallback;
	public static Dialog dialog2;
	public static boolean dialogShowing;
	public static View.OnClickListener dialogClickListener;
	public static String dialogMessage;

	private String managerValue;
	private boolean autoLogin;
	private String currentUrl3;
	private AppState loginManager;
    private ArrayList paramList;

	private boolean bottomMarginMode;
	private String mKey;
	private boolean fromJoin;
	private String alimInfoValue2;
	private ActivityState chromeClient;

	private NetworkReceiver networkReceiver;

	private ImageView iconView;
	private TextView titleText;
	private TextView badgeText;
	private LinearLayout menuLayout;
	private LinearLayout alarmLayout;
	private LinearLayout leftLayout;
	private ImageView rightIcon;

	private int iconSizePx;
	private TextView barcodeText;
	private boolean historyShown;
	private String localeCode;

	private static Context appContext;

	private float touchStartX;

	private View.OnClickListener clickListener;

	private class UrlOverrideClient extends WebViewClient{

		private Intent parseBrowsableIntent(String uri) throws URISyntaxException {
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			return intent;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			final String url = request.getUrl().toString();

			if (isLoadingError(MainActivity.this)) {
				return false;
			}

			if(!AppUtils.isNetworkConnected(MainActivity.this)){
				setCurrentUrl(MainActivity.this, url);
				configureWebView(MainActivity.this, view);
				return false;
			}

			setNeedsReload(MainActivity.this, false);

			AppUtils.log(AppUtils.LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

			if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) { //시작 하는 주소가 "intent://addshortcut"이고 내용 중에 "naversearchapp"가 있을 때 (네이버랑 연동)
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext() , 2131624110), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("naversearchapp://addshortcut")) { //naver nsa 링크
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent:bandapp")) {
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), 2131624110), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("about:blank")) {
				return false;
			}
            if (url.contains("app.html")) {
                Toast.makeText(
						MainActivity.this,
						AppUtils.getLocalizedString(getAppContext(), 2131623979),
						Toast.LENGTH_LONG).show();
                return true;
            }
			if (url.contains("facebook.com/dialog/oauth")) {
				// Custom Tabs 서비스에 연결되면 해당 브라우저로 로그인 페이지를 연다.
				final CustomTabsServiceConnection tabsConnection = new CustomTabsServiceConnection() {
					@Override
					public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setDefaultColorSchemeParams(
								new CustomTabColorSchemeParams.Builder().c(-16777216).b(-16777216).build());
						builder.d(1);
						CustomTabsIntent customTabsIntent = builder.build();
						String packageName = findCustomTabsPackage(MainActivity.this, url);
						AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
						if (packageName == null) {
							view.loadUrl(url);
						} else {
							customTabsIntent.intent.setPackage(packageName);
							Bundle headers = new Bundle();
							headers.putString("app", "powerapp");
							customTabsIntent.intent.putExtra("com.android.browser.headers", headers);
							client.warmup(0L);
							customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};

				CustomTabsClient.bindCustomTabsService(getAppContext(),
						findCustomTabsPackage(MainActivity.this, url), tabsConnection);

				return true;

			} else if (url.contains("powerapp://powerappReg")) {
				if (AppConfig.values.get(AppConfig.primaryValue).equals("false")) {

					dialogClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_btn_ok: //예, 확인
								AppUtils.dismissDialog();
								dialogShowing = false;
								break;
							}
						}
					};

					dialogMessage = MainActivity.this.getString(2131624083);

					dialog2 = AppUtils.showDialog(getAppContext(), dialogMessage, dialogClickListener, true);

					dialogShowing = true;
					dialog2.show();

				} else {
					if (AppConfig.values.get(AppConfig.callbackText).equals("YES")) {

						AppState.getInstance().setActivity(MainActivity.this);

						String joinUrl = AppConfig.baseUrl + "m/powerapp_join.html";
						Intent newPowerappReg;
						newPowerappReg = new Intent(MainActivity.this,
								CommonWebView.class);
						newPowerappReg.putExtra("isAd", false);
						newPowerappReg.putExtra("mUrl", joinUrl);
						newPowerappReg.putExtra("isJoin", true);

						newPowerappReg.putExtra(
								"mTitle",
								MainActivity.this.getString(2131623995));
						MainActivity.this.startActivity(newPowerappReg);
						webView.goBack();
					} else {
						webView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
					}
				}
				return true;
			} else if (url.contains("powerapp://login")) {
                final PrefStore store = new PrefStore(MainActivity.this);

                Uri params = Uri.parse(url);

                setPendingUrl2(MainActivity.this, params.getQueryParameter("msecure_key"));
				setPendingLoginUrl(MainActivity.this, params.getQueryParameter("mkey"));

                String sns_login_type = params.getQueryParameter("sns_login_type");

                final String comeFrom = params.getQueryParameter("returnurl");
                String userNameParam = params.getQueryParameter("user_name"); // 사용자 이름

                String decryptMsg_uid = null;
                String decryptMsg_uname = null;
                try {

                    String encryptMsg_uid = params.getQueryParameter("u_id");
                    decryptMsg_uid=CryptoUtil.decrypt(encryptMsg_uid,
                            "YOUR_DECRYPTION_KEY");

                    String encryptMsg_uname = params.getQueryParameter("u_name");
                    decryptMsg_uname=CryptoUtil.decrypt(encryptMsg_uname,
                            "YOUR_DECRYPTION_KEY");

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

                String userKey = url;

                String[] parameter = userKey.split("&");
                if (parameter != null && parameter.length != 0) {
                    String paramValue = null;
                    for (int i = 0; i < parameter.length; i++) {
                        if (parameter[i].contains("user_id")) {
                            paramValue = parameter[i].replace("user_id=", "");
                        }

					}

                    if (paramValue == null) {
                        return false;
                    }

                    String decodedUserName1 = "";
                    if(userNameParam != null){
                        if(userNameParam.length()!=0){
                            decodedUserName1 = userNameParam;
                        }
                    }

                    String decodedUserName2 = "";
                    String decodedUserId = null;
                    try {
                        decodedUserName2 = URLDecoder.decode(decodedUserName1, "EUC-KR");
                        decodedUserId = URLDecoder.decode(paramValue, "EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : "
                            + decodedUserName2);
                    if (decodedUserId != null) {
                        store.putString("PREF_USER_ID", decodedUserId);
                        store.putString("PREF_USER_NAME", decodedUserName2);

                        // 타이틀에 사용자 이름과 아이디 표시
                        if(AppConfig.values.get(AppConfig.flagC).equals("Y")){
                            getTitleView(MainActivity.this).setText(""+store.getString("PREF_USER_NAME", ""));
                            getSearchView(MainActivity.this).setText("("+store.getString("PREF_USER_ID", "")+")");
                        }

                        if ( decryptMsg_uid != null) {
                            // 이곳의 주소의 아이디와 EncryptedId이 틀리다
                            if(!decodedUserId.equals(decryptMsg_uid)) {
                                // EncryptedId를 저장한다.

                                store.putString("PREF_USER_ID", decryptMsg_uid);
                            }
                        }

                        if (decryptMsg_uname != null) {
                            // 이곳의 주소의 이름과 EncryptedName이 틀리다
                            if(!decodedUserName2.equals(decryptMsg_uname)){
                                // EncryptedName를 저장한다.
                                store.putString("PREF_USER_NAME", decryptMsg_uname);
                            }
                        }

                        store.putString("PREF_AUTOLOGIN_VALUE", "Y");

                        String alimValue = store.getString(
                                "PREF_ALIM_VALUE", "N");
                        String alimInfoValue = store.getString(
                                "PREF_ALIM_INFO_VALUE", "N");

                        if (AppState.getInstance().isInitialized()) {

                            View alarmProgress = MainActivity.this.findViewById(R.id.alaram_menu_progress);
                            AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, alarmProgress);
                            try {
                                alarmSettingSyncTask.execute(new String[] {
                                        alimValue, alimInfoValue }).get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                        }


                        new AlarmSyncTask(MainActivity.this, alimValue)
                                .execute();

                        // 캐시 지우기
                        if(sns_login_type==null || sns_login_type.length()==0){
                            webView.clearCache(true);
                            runFlushCookies(MainActivity.this);
                        }

                        String mainUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key="
                                + getSecureKey(MainActivity.this)
                                + "&mkey="
                                + getHomeUrl(MainActivity.this)
                                + "&auto_login="
                                + "Y" + "&returnurl="+comeFrom;


                        mainUrl = (sns_login_type ==null || sns_login_type.length()==0) ? mainUrl : mainUrl+"&sns_login_type="+sns_login_type;

                        final String finalMainUrl = mainUrl;
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("PowerApp", "PowerApp");


                        // 로그인 완료 후 페이지 리로드
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        webView.loadUrl(finalMainUrl, extraHeaders);
                                    }

                                }, 500);

                        android.webkit.CookieManager.getInstance().flush();
                        return true;

					} else {
						return false;
					}
				} else {
					return false;
				}

			} else if (url.contains("powerapp://modify")) {
				final PrefStore store = new PrefStore(MainActivity.this);

				Uri params = Uri.parse(url);

				final String comeFrom = params.getQueryParameter("returnurl");
				String userNameParam = params.getQueryParameter("user_name"); // 사용자 이름

				String decryptMsg_uid = null;
				String decryptMsg_uname = null;
				try {

					String encryptMsg_uid = params.getQueryParameter("u_id");
					decryptMsg_uid= CryptoUtil.decrypt(encryptMsg_uid,
							"YOUR_DECRYPTION_KEY");

					String encryptMsg_uname = params.getQueryParameter("u_name");
					decryptMsg_uname=CryptoUtil.decrypt(encryptMsg_uname,
							"YOUR_DECRYPTION_KEY");

				}  catch (InvalidKeyException e) {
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

                String decodedUserName1 = "";
                if(userNameParam != null){
                    if(userNameParam.length()!=0){
                        decodedUserName1 = userNameParam;
                    }
                }

                String decodedUserName2 = "";
                try {
                    decodedUserName2 = URLDecoder.decode(decodedUserName1, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : "
                        + decodedUserName2);

                store.putString("PREF_USER_NAME", decodedUserName2);

				String temp_userID=store.getString("PREF_USER_ID", "");

				if (temp_userID != null && temp_userID.length() != 0) {
					// EncryptedId가 틀리다면
					if(!temp_userID.equals(decryptMsg_uid)){
						// EncryptedId를 저장한다.
						store.putString("PREF_USER_ID", decryptMsg_uid);
					}
				}

				if (decryptMsg_uname != null) {
					// EncryptedName이 틀리다면
					if(!decodedUserName2.equals(decryptMsg_uname)){
						// EncryptedName를 저장한다.
						store.putString("PREF_USER_NAME", decryptMsg_uname);
					}
				}

				String alimValue = store.getString(
						"PREF_ALIM_VALUE", "N");
				String alimInfoValue = store.getString(
						"PREF_ALIM_INFO_VALUE", "N");


				if (AppState.getInstance().isInitialized()) {

					View alarmProgress = MainActivity.this.findViewById(R.id.alaram_menu_progress);
					AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, alarmProgress);
					try {
						alarmSettingSyncTask.execute(new String[] {
								alimValue, alimInfoValue }).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}

				}


				new AlarmSyncTask(MainActivity.this, alimValue)
						.execute();

				webView.loadUrl(AppConfig.baseUrl + comeFrom);

				return true;

			} else if (url.contains("m/product_detail.html")) {

				Intent i = new Intent(MainActivity.this, PopupWebview.class);
				i.putExtra("mTitle", AppUtils.getLocalizedString(getAppContext(), 2131624217));

				i.putExtra("mUrl", url);
				MainActivity.this.startActivity(i);

				return true;

			} else if (url.startsWith("powerapp://powerappUpload")) {

				Uri params = Uri.parse(url);

				setParams(MainActivity.this, new ParamList(MainActivity.this));

				for (int i = 0; i < getPopupView(MainActivity.this).size(); i++) {
					String temp = params.getQueryParameter(getPopupView(MainActivity.this).getName(i));
					getPopupView(MainActivity.this).put(getPopupView(MainActivity.this).getName(i), temp);
				}

				reloadContent(MainActivity.this);

				return true;

			} else if (url.startsWith("powerappad://powerappAD")) {

				// 광고 url 로딩
				Uri params = Uri.parse(url);
				String adouturl = params.getQueryParameter("load_url");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(adouturl));
				startActivity(browserIntent);

				return true;
			} else if (url.startsWith("lguthepay")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("ispmobile")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;

			} else if (url.startsWith("intent://")
					&& url.contains("lottecard")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String packageName = url.substring(
							url.lastIndexOf("package=") + 8, url.indexOf(";end"));
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("mpocket.online.ansimclick")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("vguardcheck://")
					|| url.startsWith("vguardstart://")
					| url.startsWith("vguardend://")
					| url.startsWith("ahnlabv3mobileplus")
					| url.startsWith("intent://mvaccine")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.startsWith("intent://mvaccine")) {

						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
					} else {
						e.printStackTrace();

					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.contains("shinhan-sr-ansimclick")
					|| url.contains("com.shcard.smartpay")) {
				Intent intent;
				try {
					runFlushCookies(MainActivity.this);
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("hdcardappcardansimclick://")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.startsWith("wallet")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent://")) {

				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);

				} catch (ActivityNotFoundException e) {

					if (url.contains("com.hanaskcard.paycla")) {
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(intent);
					} else if (url.contains("com.skp.android.paypin")) {
						// 결제 페이지 Intent 처리
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(intent);
					} else if (url.indexOf("intent://citispayapp") > -1) {
						// Citi 처리
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(intent);
					} else {
						try {
							Intent excepIntent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							Intent goMarket = new Intent(Intent.ACTION_VIEW);
							if (excepIntent.getPackage().equals("com.kakao.talk") || excepIntent.getPackage().equals("com.kakao.story")
									|| excepIntent.getPackage().equals("jp.naver.line.android") || excepIntent.getPackage().equals("com.nhn.android.band")) {
								//카카오톡, 카카오스토리, 네이버 라인, 네이버 밴드의 경우 여기서 끝냄.
								webView.stopLoading();
								Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), 2131624110), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
								return true;
							}
							goMarket.setData(Uri.parse("market://details?id="
									+ excepIntent.getPackage()));
							startActivity(goMarket);

						} catch (Exception e) {
							e.printStackTrace();
							//여기서도 문제 발생시 로그를 남기고 토스트를 보여준 뒤 끝냄.
							webView.stopLoading();
							Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), 2131624110), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
							return true;
						}

					}

					e.printStackTrace();


				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.startsWith("market://details?id=")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 마켓 앱이 없으면 무시한다.
				}
				return true;
			} else if (url.startsWith("intent:") && url.contains("kakao")) {
				Intent intent = null;
				try {

					intent = parseBrowsableIntent(url);
					startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {

					if (intent == null) {
						return false;
					}

					// 패키지가 있으면 마켓으로 보낸다.
					String packagename = intent.getPackage();
					if (packagename != null) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packagename));
						startActivity(myIntent);
						return true;
					}

					try {

						Intent customUrlIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						String customUrlScheme = customUrlIntent.getAction();

						if (customUrlScheme.contains("kakao")) {
							String fallbackUrl = customUrlIntent
									.getStringExtra("browser_fallback_url");
							view.loadUrl(fallbackUrl);

							return true;
						} else {
							return false;
						}

					} catch (Exception ee) {
						ee.printStackTrace();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;

			} else if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
				if (url.startsWith("intent:kakaolink://send")) {

					try {
						Intent kakao = parseBrowsableIntent(url);
						startActivity(kakao);
					} catch(android.content.ActivityNotFoundException anfe) {
						Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), 2131624110), Toast.LENGTH_LONG).show();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					return true;
				}else if (url.startsWith("intent:storylink://posting")) {
					try {
						Intent story = parseBrowsableIntent(url);
						startActivity(story);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), 2131624110), Toast.LENGTH_LONG).show();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					return true;
				}

				try {

					Intent etcIntent = parseBrowsableIntent(url);

					startActivity(etcIntent);

				} catch (ActivityNotFoundException e) {

					if (url.indexOf("paypin://") > -1) {
						// 결제 페이지 Intent 처리
						Intent goMarket = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(goMarket);
					} else {
						try {
							Intent appIntent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
							Intent marketIntent = new Intent( Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse("market://details?id="+ appIntent.getPackage()));
							startActivity(marketIntent);

						} catch (URISyntaxException ex) {
							ex.printStackTrace();

						}
					}
					e.printStackTrace();

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
