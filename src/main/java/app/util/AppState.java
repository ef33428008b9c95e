/*
 * Holds process-wide app state in one singleton created at class load. It keeps the current page
 * type, the WebView and activity, handlers from MainActivity, feature flags, codes and page
 * details. Callers reach it through getInstance and read or write fields with plain accessors,
 * with no synchronization. The delivery and coupon getters turn null or empty values into an empty
 * string, and getBookmarkDialog, setBookmarkDialog and isLoggedIn are aliases of other accessors.
 */
package app.util;

import android.app.Activity;
import android.webkit.WebView;

import com.quavalio.powerapp.pencafe.MainActivity;

import java.util.Map;
import util.AppUtils;

public class AppState {

    /**
     * Created when the class loads, so getInstance returns this one object without any locking.
     */
    private static AppState instance = new AppState();

    /**
     * The page the app is on or is headed to; setPageType stores it, and getPageType or
     * getBookmarkDialog reads it back.
     */
    public enum PageType {
        MAIN,
        DELIVERY,
        PUSH,
        INVITE,
        MORE,
        NONE,
        QNA,
        REVIEW
    }
    private PageType pageType;
    private WebView webView;
    private Activity activity;
    private MainActivity.UiUpdateHandler listener;
    private MainActivity.SessionEventHandler callback;
    /**
     * Read by both isInitialized and isLoggedIn, and written only through setInitialized.
     */
    private boolean initialized;
    private boolean pushEnabled;
    private boolean inviteEnabled;
    private String deliveryCode;
    private String couponCode;
    private String pageUrl;
    private String pageTitle;
    private String currentMemberLoginURL;
    private String currentGuestLoginURL;

    /**
     * A raw Map, stored and returned by reference as given to setParams.
     */
    private Map params;

    private AppState() {

    }

    public static AppState getInstance() {

        return instance;
    }

    public PageType getPageType() {
        return pageType;
    }

    /**
     * Same as getPageType: the page the user asked for before the login check.
     */
    public PageType getBookmarkDialog() {
        return pageType;
    }

    public String getDeliveryCode() {
        // Null and empty both come back as "", so callers never get null from this getter.
        return deliveryCode == null || deliveryCode.length() == 0 ? "" : deliveryCode;
    }

    public Map getParams() {
        return params;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Same flag as isInitialized, which the login and logout paths set.
     */
    public boolean isLoggedIn() {
        return initialized;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public String getCouponCode() {
        // Same rule as getDeliveryCode: null or empty gives "".
        return couponCode == null || couponCode.length() == 0 ? "" : couponCode;
    }

    public MainActivity.UiUpdateHandler getListener() {
        return listener;
    }

    public MainActivity.SessionEventHandler getCallback() {
        return callback;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPageType(PageType pageType) {
        // Logs every page type change at ERROR level through AppUtils before storing it; a null
        // pageType is logged as "null" through string concatenation.
        AppUtils.log(AppUtils.LogLevel.ERROR, "" + pageType);
        this.pageType = pageType;
    }

    /**
     * Same as setPageType.
     */
    public void setBookmarkDialog(PageType pageType) {
        setPageType(pageType);
    }

    public void setCurrentMemberLoginURL(String currentMemberLoginURL) {
        this.currentMemberLoginURL = currentMemberLoginURL;
    }

    public void setCurrentGuestLoginURL(String currentGuestLoginURL) {
        this.currentGuestLoginURL = currentGuestLoginURL;
    }

    public void setDeliveryCode(String deliveryCode) {
        this.deliveryCode = deliveryCode;
    }

    /**
     * Keeps the caller's map itself, so later changes by the caller show through getParams.
     */
    public void setParams(Map params) {
        this.params = params;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setListener(MainActivity.UiUpdateHandler listener) {
        this.listener = listener;
    }

    public void setCallback(MainActivity.SessionEventHandler callback) {
        this.callback = callback;
    }

    /**
     * Stores the reference in this static singleton, which keeps the WebView reachable until it is
     * replaced or set to null.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
