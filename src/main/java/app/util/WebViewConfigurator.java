package app.util;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies the settings the main WebView needs beyond MainActivity's own block: cookies (also
 * third-party ones, for the shop's login and payment pages) and web geolocation, whose permission
 * prompt MainActivity answers (onGeolocationPermissionsShowPrompt).
 */
public class WebViewConfigurator {

    private Activity activity;

    public WebViewConfigurator(Activity activity) {
        this.activity = activity;
    }

    public void configure(WebView webView) {
        // 쿠키 허용 (로그인 세션 유지, 결제 페이지의 제3자 쿠키 포함)
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // 웹 위치정보 사용
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(activity.getFilesDir().getPath());
    }
}
