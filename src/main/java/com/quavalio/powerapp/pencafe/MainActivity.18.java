/*
 * A single activity holds several nested helpers that share its fields. An alarm-popup state enum
 * parses stored names, and one background task finds a download's file name while another saves an
 * image into the Download folder and media-scans it. A Handler acts on numeric message codes by
 * opening the push history screen or storing a future popup date. A WebChromeClient shows web
 * video fullscreen over the window's decor view. It also answers page geolocation prompts by
 * storing the origin and callback on the activity and launching the permission request, so
 * permissionLauncher must be set before any page asks for location.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.MediaScanner;
import app.util.PopupHelper;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	private static Context appContext;
	/**
	 * Requests several permissions in one call; the geolocation prompt launches it with fine and
	 * coarse location, so it must be non-null by the time a page asks.
	 */
	ActivityResultLauncher<String[]> permissionLauncher;
	private String mCameraPhotoPath, returnUrl;
	/**
	 * Origin and callback from the latest geolocation prompt, held here until the permission
	 * request returns; a newer prompt overwrites both.
	 */
	String geoOrigin;
	GeolocationPermissions.Callback geoCallback;

	public enum AlarmPopupState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		// Falls back to DEFAULT for unknown names
		public static AlarmPopupState fromName(String name) {
			try {
				// valueOf throws for an unknown name and for null, and both land in the catch, so
				// "ALIM_ON_MAINTAIN" gives that constant while "foo" or null gives DEFAULT.
				return valueOf(name);
			} catch (Exception e) {
				e.printStackTrace();
				return DEFAULT;
			}
		}
	}

	static class FileNameResolveTask extends AsyncTask<String,String,String>{
		/**
		 * Returns the name from the final response's Content-Disposition, or null when the header
		 * is absent, has no filename= part, or any step throws.
		 */
		protected String resolveFileName(String... strings) {
			HttpURLConnection conn = null;
			String fName = null;
			try{
				URL url = new URL(strings[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				conn.setInstanceFollowRedirects(false);
				int cnt = 0;
				// Follow up to 100 redirects by hand; a failing hop keeps the last connection
				while(cnt<100){
					try {
						// Each hop reads the Location header of the current response; a response
						// without one ends the loop and becomes the final response.
						String strRed = conn.getHeaderField("Location");
						if(strRed == null) break;
						url = new URL(strRed);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						conn.setInstanceFollowRedirects(false);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					cnt++;
				}
				String disposition = conn.getHeaderField("Content-Disposition");
				if(disposition != null){
					// Example: `attachment; filename="report.pdf"` splits on ";" into two parts,
					// and the second, once trimmed, starts with filename= and yields report.pdf; a
					// part such as filename*= does not match this prefix test.
					String[] dispositionarr = disposition.split(";") ;
					for(int i = 0 ; i<dispositionarr.length; i++){
						String dispositionfileName = dispositionarr[i] ;
						if(dispositionfileName.trim().startsWith("filename=")) {
							// The case-insensitive pattern keeps the text after filename= and
							// drops optional surrounding quotes.
							String fileNamefind =  dispositionfileName.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
							fName = fileNamefind.trim();
							break;
						}
					}
				}
			} catch (MalformedURLException e) { e.printStackTrace();
			} catch (ProtocolException e) { e.printStackTrace();
			} catch (FileNotFoundException e) { e.printStackTrace();
			} catch (IOException e) { e.printStackTrace();
			} catch (Exception e) { e.printStackTrace();
			} finally {if (conn != null) { conn.disconnect();}}
			return fName;
		}
		/**
		 * Hands the name to the base onPostExecute, so a caller needing the name has to override
		 * this or onPostExecute.
		 */
		protected void postResult(String result){
			super.onPostExecute(result);
		}
		@Override protected String doInBackground(String... strings) {
			return resolveFileName(strings);
		}
		@Override protected void onPostExecute(String result) {
			postResult(result);
		}
		@Override protected void onPreExecute(){
			super.onPreExecute();
		}
	}
	// 이미지 다운로드
	private class ImageDownloadTask extends AsyncTask<String,Void,Void> {
		/**
		 * Appended to the external storage root, so files go to <root>/Download.
		 */
		private final String downloadDir = "/Download";
		String filePath;
		String fileName;
		protected Void downloadImage(String... strings) {
			String localFilePath = Environment.getExternalStorageDirectory().toString() + downloadDir ;
			File dir = new File(localFilePath);// 새로운 디렉토리 생성
			if (!dir.exists()) { dir.mkdirs(); }
			// 파일이름의 포맷 정의, 현재시간을 이름으로 하여 겹치지 않도록
			SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
			Date now = new Date();
			// The yyyyMMdd_HHmmss pattern gives a 15-character name, and ".jpeg" is added for
			// filePath below.
			fileName = String.valueOf(simpl.format(now));
			String url = strings[0];
			File f = new File(localFilePath + "/"+fileName);
			f.exists();
			filePath = localFilePath + "/" + fileName + ".jpeg";
			InputStream input = null;
			File file;
			FileOutputStream output = null;
			try {
				URL downloadURL = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) downloadURL.openConnection();
				// Copies in 8 KB chunks until read reports end of stream.
				byte[] byteArray = new byte[8192];
				input = urlConn.getInputStream();
				int i = 0;
				file = new File(filePath);
				output = new FileOutputStream(file);
				while((i = input.read(byteArray)) > 0) { output.write(byteArray,0,i); }
				input.close(); output.close(); urlConn.disconnect();
			} catch(Exception e) {e.printStackTrace();}
			return null;
		}
		/**
		 * Runs on the UI thread after the copy finishes; scanning filePath lets the gallery list
		 * the new image.
		 */
		protected void onDownloadFinished(Void result) {
			super.onPostExecute(result);
			MediaScanner.getInstance(MainActivity.this).scanFile(filePath);
			Toast.makeText(MainActivity.this, AppUtils.getString(getAppContext(), R.string.toast_success), Toast.LENGTH_LONG).show();
		}
		@Override protected Void doInBackground(String... strings) {
			return downloadImage(strings);
		}
		@Override protected void onPostExecute(Void result) {
			onDownloadFinished(result);
		}
	}

	public class MessageHandler extends Handler {
		@Override public void handleMessage(Message msg) {
			// A fresh PrefStore is built for each message from the application context.
			PrefStore prefStore = new PrefStore(getAppContext());
			Intent i;
			switch (msg.what) {
				case 1000:
					// Code 1000 opens the push history screen with request code 1000 so its result
					// returns under that code.
					applyFlag(MainActivity.this, true);
					i = new Intent (MainActivity.this, PushHistoryActivity.class);
					startActivityForResult(i, 1000);
				break;
				case 2000:
					// Code 2000 reads a day offset and an hour from AppConfig.settings; both must
					// be numeric strings, since Integer.parseInt throws on null or non-numeric
					// text.
					String period = (String) AppConfig.settings.get(AppConfig.pendingAnimation);
					String time = (String) AppConfig.settings.get(AppConfig.pendingMessageB);
					// The default Calendar is lenient, so a date past month end rolls over; with
					// period "3" and time "9" the stored value is three days ahead at 09:00:00 in
					// yyyy-MM-dd HH:mm:ss form.
					Calendar calendar = Calendar.getInstance(); calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + Integer.parseInt(period));
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time)); calendar.set(Calendar.MINUTE, 0); calendar.set(Calendar.SECOND, 0);
					SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					prefStore.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", sdfNow.format(calendar.getTime()));
					saveAlertState(AlarmPopupState.ALIM_ON_MAINTAIN);
				break;
			}
		}
	}// MessageHandler

	/**
	 * Subclasses supply the activity whose window hosts the fullscreen view; any call to
	 * onShowCustomView before this runs would fail on a null activity.
	 */
	public abstract  class FullscreenChromeClient extends WebChromeClient{
			private Activity activity;
			private final FrameLayout.LayoutParams containerParams;
			private View customView;
			private int originalOrientation;
			private WebChromeClient.CustomViewCallback customViewCallback;
			/**
			 * Consumes every touch so taps on the overlay never reach the page underneath.
			 */
			private class FullscreenContainer extends FrameLayout {
				public FullscreenContainer(Context context) { super(context); }
				@Override public boolean onTouchEvent(MotionEvent evt) { return true; }
			}
			private FrameLayout fullscreenContainer;
			public FullscreenChromeClient (Activity a) {
				activity = null;
				containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				activity = a;
			}

			@Override public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				// Only one custom view may be shown; a second request is dismissed at once through
				// its own callback.
				if(customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// Saved so onHideCustomView can restore the orientation the video may have
				// changed.
				originalOrientation = activity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();

				fullscreenContainer = new FullscreenContainer(activity);
				fullscreenContainer.addView(view, containerParams);
				// Opaque black backdrop behind the video.
				fullscreenContainer.setBackgroundColor(0xff000000);
				decor.addView(fullscreenContainer, containerParams);
				customView = view;
				setFullscreen(true);
				customViewCallback = callback;
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
				// The requested orientation is ignored, and both overloads share one path.
				onShowCustomView(view, callback);
			}

			private void setFullscreen(boolean enabled) {
				Window win = activity.getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				// Only the FLAG_FULLSCREEN bit is set or cleared, and other window flags are left
				// as they were.
				final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				if (enabled) { winParams.flags |= bits;
				}
				else { winParams.flags &= ~bits;
					// Relies on customView still being set, which is why onHideCustomView calls
					// this before clearing it.
					if (customView != null) {  customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);  }
				}
				win.setAttributes(winParams);
			}

		// Asks for location only when the manifest declares fine location (or the lookup failed)
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			try {
				String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
				// When no permissions are declared, or fine location is missing, the method
				// returns without calling the callback, so the page gets no answer.
				if (permissions == null) {
					return;
				}
				boolean isLocationPermissionDeclared = false;
				for (String permission : permissions) {
					if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
						isLocationPermissionDeclared = true;
						break;
					}
				}
				if (!isLocationPermissionDeclared) {
					return;
				}
			} catch (PackageManager.NameNotFoundException e) { e.printStackTrace();}
			MainActivity activity = MainActivity.this;
			// Stored on the activity so the result of the request can answer this origin's
			// callback.
			activity.geoOrigin = origin;
			activity.geoCallback = callback;
			activity.permissionLauncher.launch(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION });
		}

			@Override public void onHideCustomView() {
				if(customView == null) { return;
				}
				// Must run before customView is nulled so its system UI visibility is restored.
				setFullscreen(false);
				FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
				decor.removeView(fullscreenContainer);
				fullscreenContainer = null;
				customView = null;
				// Tells the WebView the fullscreen view is gone.
				customViewCallback.onCustomViewHidden();
				activity.setRequestedOrientation(originalOrientation);
			}

	}// FullscreenChromeClient

	private String alimValue,alimInfoValue2;
	private PopupHelper dialogHelper;
	private TextView alimTitle,titleText,subtitleView;
	private ImageView iconView;
	private boolean historyShown;
	private View.OnClickListener clickListener;
	private AppState loginManager;

	private boolean alarmEnabled;
	private Animation slideAnimation;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;

	private LinearLayout badgeContainer;

	private TimePickerDialog.OnTimeSetListener timeSetListener;

}
