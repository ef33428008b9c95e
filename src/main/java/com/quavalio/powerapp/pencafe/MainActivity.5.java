/*
 * Runs the app's main WebView screen and holds its state. JavaScript alert and confirm prompts
 * appear as custom dialogs that complete a pending JsResult. A registration-alarm popup is gated
 * by a stored date and an AlarmPopupState kept in preferences. A coupon or event URL saved by that
 * flow becomes a stored message and a system notification. Many package-private static accessors
 * read or write private fields so other classes in the package can reach this activity's state.
 * The static appContext must be assigned before saveAlertState, showPushNotification or the dialog
 * builders run, because they use it instead of the instance.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import util.AppUtils;
import app.util.AppWebView;
import app.util.LoadingDialog;
import util.NetworkChecker;
import app.util.PopupHelper;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	String geoOrigin;
	GeolocationPermissions.Callback geoCallback;

	androidx.activity.result.b_2 permissionLauncher;


	private String currentUrl;

	private String alimInfoValue;
	private String alimInfoValue2;
	private String alarmValue;
	private String managerValue;
	private final long startTime;
	/**
	 * These are static so the anonymous listener in showAlertDialog, and other classes, reach the
	 * current alert through the class; only one such alert is tracked across all instances.
	 */
	public static String dialogMessage;
	public static JsResult pendingJsResult2;
	public static Dialog dialog2;
	public static View.OnClickListener dialogClickListener;
	public static boolean dialogShowing = false;
	private PopupHelper dialogHelper;
	private Dialog alertDialog;
	private String confirmMessage;
	private JsResult pendingJsResult;
	private boolean isConfirmShowing = false;
	private View.OnClickListener confirmClickListener;

	private String deepLink;
	/**
	 * Shared by static and instance code (saveAlertState, showPushNotification, the dialog
	 * builders); it must be assigned before any of them runs.
	 */
	private static Context appContext;
	private final int requestCode;
	private int currentPage = 0;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;

	private View.OnClickListener clickListener;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	private TimePickerDialog.OnTimeSetListener endTimeListener;


	private String localeCode;
	private boolean isFullscreen;
	private boolean hasError = false;
	private boolean bottomMarginMode;


	private ArrayList paramList;

	private int retryCount = 0;
	private boolean isLoadingError = false;
	private WebView webView2;

	private boolean isPaused;
	private boolean isNotifying;
	private boolean autoLogin;
	private boolean hideFlag;
	private boolean alertEnabled;
	private boolean alarmEnabled;
	private boolean fromJoin;
	private boolean historyShown;
	private String mode;


	private LoadingDialog loadingDialog;
	private NetworkChecker loginManager;

	private ArrayList historyItems;
	private TextView badgeText;
	private TextView titleText;
	private TextView subtitleView;
	private TextView badgeView;
	private TextView linkText;
	private TextView alarmTextView;
	private TextView cancelText;
	private LinearLayout badgeContainer;
	private String currentUrl2;
	private String pendingValue;
	private LinearLayout bottomBarLayout;
	private LinearLayout leftLayout;
	private LinearLayout codeContainer;
	private LinearLayout footerLayout2;
	private LinearLayout categoryLayout;
	private LinearLayout alimLayout;
	private LinearLayout headerLayoutInner;
	private LinearLayout contentLayout;
	private LinearLayout managerLayout;
	private LinearLayout bottomLayout;
	private ImageView badgeIcon;
	private ImageView alarmIcon;


	private float touchStartX;
	private float touchStartY;

	/**
	 * Stored by constant name under ALIM_ON_ALERTPOPUP_STATE, so renaming a constant makes values
	 * saved earlier parse back as DEFAULT.
	 */
	public enum AlarmPopupState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		/**
		 * valueOf throws for a null or unknown name; both cases are caught and mapped to DEFAULT,
		 * so a missing or stale preference never escapes as an exception.
		 */
		public static AlarmPopupState parse(String value) {
			try {
				return AlarmPopupState.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return DEFAULT;
		}
	}

	/**
	 * The static accessors below take the activity as a parameter and read or write its private
	 * fields for other classes; some names differ from the field they touch, so check the body
	 * before relying on the name.
	 */
	static boolean getHasError(MainActivity activity) {
		return activity.hasError;
	}

	static JsResult getJsResult(MainActivity activity) {
		return activity.pendingJsResult;
	}

	static void setParamList(MainActivity activity, ArrayList items) {
		activity.paramList = items;
	}

	/**
	 * Returns true when no valid-day preference exists, or when that day is today and the state is
	 * ALIM_ON_NEVER_SHOW; every other stored date returns false.
	 */
	private boolean shouldShowAlarmPopup() {
		Calendar now = Calendar.getInstance();
		PrefStore prefs = new PrefStore(this);
		String validDate = prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);

		if (validDate != null) {
			// Expects the stored value to start with a year-month-day token before the first
			// space. Only that token is split on "-", so any time part is ignored. Calendar.MONTH
			// is zero-based, which is why the month test adds 1.
			String[] dateParts = validDate.split(" ")[0].split("-");

			// 1. 날짜가 오늘이고 다시 보지 않기 상태인 경우
			if (Integer.valueOf(dateParts[0]) == now.get(Calendar.YEAR) &&
					Integer.valueOf(dateParts[1]) == now.get(Calendar.MONTH) + 1 &&
					Integer.valueOf(dateParts[2]) == now.get(Calendar.DAY_OF_MONTH) &&
					getAlimOnState() == AlarmPopupState.ALIM_ON_NEVER_SHOW) {

				// Resetting the state first makes the result one-shot. Trace: the stored day is
				// today and the state is NEVER_SHOW, so this returns true. A second call the same
				// day finds the state DEFAULT, fails the first test and the second (the day is
				// equal, not greater), and returns false.
				saveAlertState(AlarmPopupState.DEFAULT);

				return true;
			}

			// 2. 같은 달의 이후 날짜인 경우 상태 초기화
			if (Integer.valueOf(dateParts[0]) == now.get(Calendar.YEAR) &&
					Integer.valueOf(dateParts[1]) == now.get(Calendar.MONTH) + 1 &&
					Integer.valueOf(dateParts[2]) > now.get(Calendar.DAY_OF_MONTH)) {

				// A later day in the current month clears the state but still falls through to
				// return false.
				saveAlertState(AlarmPopupState.DEFAULT);
			}

			return false;
		}

		// With no stored date, the popup is always allowed.
		return true;
	}

	static boolean isAlarmEnabled(MainActivity activity) {
		return activity.alarmEnabled;
	}

	static int getCurrentPage(MainActivity activity) {
		return activity.currentPage;
	}

	static void setRetryCount(MainActivity activity, int value) {
		activity.retryCount = value;
	}

	/**
	 * Runs three checks in order and skips the rest once one succeeds: start "su", look for a
	 * test-keys build tag, then look for known su binaries and packages.
	 */
	private boolean isDeviceRooted() {
		boolean rooted = false;

		try {
			// exec throws when the command cannot be started. A successful start alone counts as
			// rooted, and the spawned process is never inspected.
			Runtime.getRuntime().exec("su");
			rooted = true;
		} catch (Exception e) {
		}

		if (!rooted) {
			String tags = Build.TAGS;
			if (tags != null && tags.contains("test-keys")) {
				rooted = true;
			}
		}

		if (!rooted) {
			// Concatenating with "" gives the directory's path string; each candidate path is
			// checked both as-is and with this prefix.
			String externalStorage = "" + Environment.getExternalStorageDirectory();
			String[] paths = new String[] { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
					"/data/local/bin/su", "/data/data/com.noshufou.android.su", "/system/sd/xbin/su",
					"/system/bin/failsafe/su", "/data/local/su", "/system/app/SuperUser.apk", "/data/app/com.android.rooting.apk" };

			for (String path : paths) {
				if ((new File(path)).exists() || (new File(externalStorage + path)).exists()) {
					rooted = true;
					break;
				}
			}
		}
		return rooted;
	}

	static boolean isWebErrorShown(MainActivity activity) {
		return activity.isLoadingError;
	}

	static ImageView getAlarmIcon(MainActivity activity) {
		return activity.alarmIcon;
	}

	static void setPendingItems(MainActivity activity, ArrayList items) {
		activity.historyItems = items;
	}

	/**
	 * The first permission granted opens the location dialog and ends the method. If none is
	 * granted, or the map is empty, the loop finishes and only the toast is shown.
	 */
	private void onPermissionResult(Map<String, Boolean> results) {
		for (String permission : results.keySet()) {
			if (!results.get(permission)) {
				continue;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("위치사용을 허용 하시겠습니까?");
			builder.setPositiveButton("허용", new ConfirmClickListener(this));
			builder.setNegativeButton("거부", new DeclineClickListener(this));
			builder.show();
			return; // 허용된 경우 처리 끝
		}

		// 모두 거부된 경우
		AppUtils.showToast(this, "설정>위치 권한을 직접 허용해 주세요.");
	}

	static boolean isHideFlag(MainActivity activity) {
		return activity.hideFlag;
	}

	static LinearLayout getLeftLayout(MainActivity activity) {
		return activity.leftLayout;
	}

	/**
	 * Writes alimInfoValue, which getEventPageUrl reads back.
	 */
	static void setEventPageUrl(MainActivity activity, String value) {
		activity.alimInfoValue = value;
	}

	/**
	 * Places the given image inside parent, and parent inside a weighted FrameLayout. A badge
	 * layer holding the new_alarm image is stacked over it, initialised with visibility 8.
	 */
	private FrameLayout wrapWithBadge(LinearLayout parent, ImageView imageView) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.weight = 1.0F;
		FrameLayout wrapper = new FrameLayout(this);
		wrapper.setLayoutParams(params);
		parent.addView(imageView);
		wrapper.addView(parent);

		// The field is replaced on every call, so only the badge from the most recent wrapper
		// stays reachable through badgeContainer.
		this.badgeContainer = new LinearLayout(this);
		LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-1, -1);
		badgeParams.weight = 1.0F;
		badgeContainer.setGravity(53);
		badgeContainer.setLayoutParams(badgeParams);
		badgeContainer.setVisibility(8);

		ImageView badgeImageView = new ImageView(this);
		badgeImageView.setImageResource(R.drawable.new_alarm);
		badgeImageView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		badgeContainer.addView(badgeImageView);
		wrapper.addView(badgeContainer);
		long time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(time));
		cal.setTimeInMillis(time);
		return wrapper;
	}

	static boolean isAutoLogin(MainActivity activity) {
		return activity.autoLogin;
	}

	static String getMode(MainActivity activity) {
		return activity.mode;
	}

	/**
	 * Stores into localeCode despite the method name.
	 */
	static void setPreviousUrl(MainActivity activity, String value) {
		activity.localeCode = value;
	}

	/**
	 * Keeps the WebView and sets isLoadingError before leaving, so code running after the error
	 * screen can find the stopped view. Request code 400 is what the result handling must match.
	 */
	private void showNetworkError(WebView webView) {
		this.webView2 = webView;
		webView.stopLoading();
		this.isLoadingError = true;

		Intent networkErrorIntent = new Intent(this, NetworkErrorActivity.class);
		startActivityForResult(networkErrorIntent, 400);
	}

	static boolean getIsNotifying(MainActivity activity) {
		return activity.isNotifying;
	}

	static ArrayList getParamList(MainActivity activity) {
		return activity.paramList;
	}

	/**
	 * Stores into currentUrl; getLastPushKey reads the same field.
	 */
	static void setLastPushKey(MainActivity activity, String value) {
		activity.currentUrl = value;
	}

	/**
	 * Acts only when a non-empty coupon or event URL is stored. The message is saved and the state
	 * set to ALIM_ON_EVENT_COMPLETE before the noSound check, so a silent call still records the
	 * event and shows nothing.
	 */
	private void showPushNotification(boolean noSound) {
		PrefStore store = new PrefStore(appContext);
		String coupon = store.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
		String eventUrl = store.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);

		if ((coupon != null && !coupon.isEmpty()) || (eventUrl != null && !eventUrl.isEmpty())) {
			String title = AppUtils.getResString(appContext, R.string.app_name);
			String message = AppUtils.getResString(appContext, R.string.alarmpopup_alert_register_message);

			// The endsWith test keeps the suffix from being appended twice when the stored coupon
			// already carries it.
			if (coupon != null && !coupon.endsWith("|makepowerapp")) {
				coupon = coupon + "|makepowerapp";
			}

			GCMIntentService.saveMessage(appContext, message, "", title, coupon, eventUrl, "Y", "Y", "N");
			saveAlertState(AlarmPopupState.ALIM_ON_EVENT_COMPLETE);

			// noSound skips only the system notification; the saved message and state change above
			// still happen.
			if (noSound) return;

			// 푸시 알림 옵션
			GCMIntentService.NotificationOptions options = new GCMIntentService.NotificationOptions();
			options.ledEnabled = store.getBoolean("PREF_LED_VALUE", true);
			options.vibrateEnabled = store.getBoolean("PREF_VIBRATION_VALUE", true);
			options.soundEnabled = store.getBoolean("PREF_SOUND_VALUE", true);
			options.screenWakeEnabled = store.getBoolean("PREF_SCREEN_VALUE", true);

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// 💡 Intent 세팅
			Intent intent = new Intent(appContext, NotificationReceiveActivity.class);
			intent.setAction(AppConfig.useCommonNotiAction ? "com.quavalio.powerapp.noti.RECEIVED" : AppConfig.notiReceiveAction);
			intent.putExtra("push_key", coupon);

			// ✅ PendingIntent 구성 (Android 12 이상 대응)
			PendingIntent pending;
			// From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
			// added. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier intent built
			// here.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				pending = PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pending = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}

			// ✅ 채널 ID 구성
			int channelIndex = 1;
			String channel_name = getString(2131623984);
			String channel_id = getString(2131623984) + "_" + channelIndex;
			String channel_descr = getString(2131623984);

			// ✅ 알림 채널 등록
			NotificationChannel channel;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A channel is created only once. Android fixes a channel's vibration settings after
			// creation, so a later change to PREF_VIBRATION_VALUE does not affect an existing
			// channel.
			if (notificationManager.getNotificationChannel(channel_id) == null) {
				channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
				if (options.vibrateEnabled) {
					channel.enableVibration(true);
					channel.setVibrationPattern(new long[]{100, 1000});
				} else {
					channel.enableVibration(false);
				}
				channel.setDescription(channel_descr);
				notificationManager.createNotificationChannel(channel);
			}

			// ✅ Notification 생성 및 설정
			androidx.core.app.l_2.e_2 builder = new androidx.core.app.l_2.e_2(this, channel_id);

			if (options.ledEnabled) {
				builder.r(0xFFFF4500, 2000, 5000);
			}

			if (options.screenWakeEnabled) {
				PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
				// The wake lock is taken only when the screen is off. The 3000 ms timeout releases
				// it with no explicit release call.
				if (!pm.isInteractive()) {
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "powerapp:notificationLock");
					wl.acquire(3000);
				}
			}

			builder.k(title)
					.u(2131230974)
					.j(message)
					.f(true)
					.i(pending)
					.x(message)
					.y(new long[]{100, 1000});

			builder.u(2131230974);
			builder.q(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noti_new_icon));
			builder.h(Color.parseColor("#7A7A7A"));

			// ✅ 최종 Notification 발송
			notificationManager.notify(100, builder.b());
		}
	}

	static boolean getIsFullscreen(MainActivity activity) {
		return activity.isFullscreen;
	}

	static int getRetryCount(MainActivity activity) {
		return activity.retryCount;
	}

	static void setTouchStartY(MainActivity activity, float value) {
		activity.touchStartY = value;
	}

	/**
	 * Builds the alert through AppUtils with the static dialogMessage and shows it. The static
	 * pendingJsResult2 must be set beforehand, or the button closes the dialog without completing
	 * any JavaScript result.
	 */
	private void showAlertDialog() {
		dialogShowing = true;
		dialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the view with this id is handled; clicks on other views leave the dialog
				// open and dialogShowing true.
				if (v.getId() == 2131296451) {
					JsResult result = MainActivity.pendingJsResult2;
					if (result != null) {
						result.confirm();
					}
					AppUtils.dismissAlertDialog();
					MainActivity.dialogShowing = false;
				}
			}
		};
		dialog2 = AppUtils.createAlertDialog(appContext, dialogMessage, dialogClickListener, alertEnabled);
		dialogShowing = true;
		dialog2.show();
	}

	static boolean isBottomMarginMode(MainActivity activity) {
		return activity.bottomMarginMode;
	}

	static ArrayList getPendingItems(MainActivity activity) {
		return activity.historyItems;
	}

	static void setTouchStartX(MainActivity activity, float value) {
		activity.touchStartX = value;
	}

	/**
	 * Confirms or cancels the pending JavaScript result depending on the button pressed. Both
	 * paths close the dialog through AppUtils and call setNotificationsChecked with false.
	 */
	private void showConfirmDialog() {
		isConfirmShowing = true;
		confirmClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Cancel leads to JsResult.cancel and OK to confirm; any other id does nothing, so
				// the page stays blocked until one of the two is pressed.
				if (id != R.id.btnCancel) {
					if (id == R.id.btnOk) {
						if (getJsResult(MainActivity.this) != null) {
							getJsResult(MainActivity.this).confirm();
						}
						AppUtils.dismissConfirmDialog();
						setNotificationsChecked(MainActivity.this, false);
					}
				} else {
					if (getJsResult(MainActivity.this) != null) {
						getJsResult(MainActivity.this).cancel();
					}
					AppUtils.dismissConfirmDialog();
					setNotificationsChecked(MainActivity.this, false);
				}
			}
		};
		alertDialog = AppUtils.createConfirmDialog(appContext, confirmMessage, confirmClickListener, alertEnabled);
		isConfirmShowing = true;
		alertDialog.show();
	}

	static LinearLayout getBottomBarLayout(MainActivity activity) {
		return activity.bottomBarLayout;
	}

	static String getEventPageUrl(MainActivity activity) {
		return activity.alimInfoValue;
	}

	/**
	 * Calls showSideMenuDialog.
	 */
	static void refreshPopup(MainActivity activity) {
		activity.showSideMenuDialog();
	}

	/**
	 * Resolves PrefStore from the static appContext, so it works without an instance but requires
	 * that context to be set; parse reads the stored name back.
	 */
	public static void saveAlertState(AlarmPopupState state) {
		PrefStore store = new PrefStore(appContext);
		store.putString("ALIM_ON_ALERTPOPUP_STATE", state.toString());
	}

	static String getAlarmValue(MainActivity activity) {
		return activity.alarmValue;
	}

	static String getLastPushKey(MainActivity activity) {
		return activity.currentUrl;
	}

	/**
	 * Forwards the flag to setFolderVisible.
	 */
	static void applyState(MainActivity activity, boolean value) {
		activity.setFolderVisible(value);
	}

	static String getManagerValue(MainActivity activity) {
		return activity.managerValue;
	}

	static float getTouchStartY(MainActivity activity) {
		return activity.touchStartY;
	}

	static boolean checkNotLoginUrl(MainActivity activity) {
		return activity.isNotLoginUrl();
	}

	/**
	 * Appends the Facebook pixel id, the app key and a fixed build marker to the existing user
	 * agent. Ending with that marker means the agent was already extended, which keeps repeated
	 * calls from stacking the suffix.
	 */
	private void appendUserAgent(AppWebView webView) {
		String currentUserAgent = webView.getSettings().getUserAgentString();

		String fbPixelId = "FBPixel_" + AppConfig.fbPixelId;
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());

		String versionInfo = ";powerapp_build_20160615; makeshopapp";

		// Any other suffix, including one added by the page or another wrapper, defeats this check
		// and leads to a second append.
		if (currentUserAgent.endsWith(versionInfo)) {
			AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
			return;
		}

		// The result takes the form original;FBPixel_<id>;<appKey> followed by the marker, which
		// itself begins with ";".
		String customUserAgent = currentUserAgent + ";" + fbPixelId + ";" + getAppKey() + versionInfo;

		webView.getSettings().setUserAgentString(customUserAgent);
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
	}

	static LinearLayout getCategoryLayout(MainActivity activity) {
		return activity.categoryLayout;
	}

	static float getTouchStartX(MainActivity activity) {
		return activity.touchStartX;
	}

	/**
	 * Passes the value to updateAlarmIcons; nothing is displayed directly here.
	 */
	static void showMessage(MainActivity activity, String value) {
		activity.updateAlarmIcons(value);
	}

}
