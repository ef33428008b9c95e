package com.quavalio.powerapp.pencafe;

import util.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

class ChildWebViewClient extends WebViewClient
{
    /**
     * Supplies the activity used for every launch, toast and MainActivity accessor in this client.
     */
    final ChildWindowChromeClient parent;

    ChildWebViewClient(ChildWindowChromeClient parent){
        this.parent = parent;
    }

    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        // URI_INTENT_SCHEME parses intent: URIs with their #Intent;...;end fragment. Clearing the
        // component and selector and adding the browsable category means the intent resolves only
        // through browsable intent filters, never to an explicit component named in the URL.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private void startActivityOrToast(Intent intent) {
        try {
            // A missing handler becomes a long "no application" toast; other exceptions propagate
            // to the caller.
            parent.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        // The script runs in the side-menu view, which need not be the view that just finished. It
        // changes every anchor whose href is exactly javascript:popup_close(); into a call to
        // window.android.closeWindow(), and leaves pages without such links unchanged.
        AppUtils.evaluateScript(MainActivity.getSideMenu(parent.activity), "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.android.closeWindow();\"}}", MainActivity.getValueCallback(parent.activity));
        //hide loading
        if (MainActivity.getProgressBar(parent.activity) != null) {
            // Hides the progress bar that onPageStarted showed, if the activity has one.
            MainActivity.getProgressBar(parent.activity).setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {

        // While the error screen is up, page starts are ignored completely, including the routing
        // below and super.onPageStarted.
        if (MainActivity.isWebErrorShown(parent.activity)) return;
        //네트워크 체크부터 하고

        if(!AppUtils.isNetworkConnected(parent.activity)) {
            // The failing URL is kept on the activity alongside the error screen. This path skips
            // the routing, the progress bar and the super call.
            MainActivity.setCurrentUrl(parent.activity, url);
            MainActivity.callShowNetworkError(parent.activity, view);
        }
        else {
            Intent intent = null;
            if(url.startsWith("intent://addshortcut")&&url.contains("naversearchapp")){
                MainActivity.getSideMenu(parent.activity).stopLoading();
                MainActivity.getSideMenu(parent.activity).reset();
                try {
                    intent = parseBrowsableIntent(url);
                    parent.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;
            }
            if(url.startsWith("naversearchapp://addshortcut")){
                MainActivity.getSideMenu(parent.activity).stopLoading();
                MainActivity.getSideMenu(parent.activity).reset();
                try {
                    intent = parseBrowsableIntent(url);
                    parent.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;
            }
            // URLs matching one of these app-link substrings, or any store details link, are
            // handled inside this branch. They never reach the progress bar or super.onPageStarted
            // at the end of the else branch.
            if(url.contains("com.kakao.story") || url.contains("kakaolink://send") || url.contains("intent://plusfriend") || url.contains("storylink://posting") || url.contains("kakaostory://") || url.startsWith("market://details?id=")){
                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤

                if(url.startsWith("market://details?id=")){ //마켓 페이지 실행
                    Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(url));
                    startActivityOrToast(marketIntent);
                }else{
                    // Two link forms get dedicated browsable launches with a toast when the app is
                    // missing. Everything else in this group goes through the package lookup
                    // below.
                    if(url.startsWith("intent:kakaolink://send")){ 		//카카오톡 실행
                        try {
                            intent = parseBrowsableIntent(url);
                            parent.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if(url.startsWith("intent:storylink://posting")){ 	//카카오스토리 실행
                        try {
                            intent = parseBrowsableIntent(url);
                            parent.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    String pkgId = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        pkgId = intent.getPackage();
                        // The app is launched only when the package named in the URI has a launch
                        // intent on this device. The launch reuses parseBrowsableIntent rather
                        // than the intent parsed just above.
                        if(pkgId != null && parent.activity.getPackageManager().getLaunchIntentForPackage(pkgId) != null){
                            parent.activity.startActivity(parseBrowsableIntent(url));
                        }
                        else{
                            intent = new Intent(Intent.ACTION_VIEW);
                            // When no app is installed the fallback is a store page for the
                            // package. If pkgId is null this intent is never started and a toast
                            // shows instead.
                            intent.setData(Uri.parse("market://details?id=" + pkgId));
                            if(pkgId == null){
                                MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                                Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                            }
                            else{
                                // For the four listed package ids the store page is skipped and
                                // only the toast appears.
                                if(pkgId.equals("com.kakao.talk") ||
                                        pkgId.equals("com.kakao.story") ||
                                        pkgId.equals("jp.naver.line.android") ||
                                        pkgId.equals("com.nhn.android.band")){
                                    MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                                    Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                                }
                                else{
                                    parent.activity.startActivity(intent);
                                }
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }catch(ActivityNotFoundException e){
                        e.printStackTrace();
                        // When a start in the try block fails for lack of a handler and the URI
                        // named no package, the id is cut out of the raw URL text.
                        if(pkgId == null){
                            int start  = url.indexOf("package=");
                            int end 	 = url.length();
                            pkgId = start < 0 ? "" : url.substring( start+8, end);
                            start = pkgId.indexOf(";");
                            pkgId = start < 0 ? pkgId : pkgId.substring(0, start);
                            // An empty id, or one of the four listed ids, ends with a toast; any
                            // other id continues to its store page below.
                            if(pkgId.isEmpty() || pkgId.equals("com.kakao.talk") ||
                                    pkgId.equals("com.kakao.story") ||
                                    pkgId.equals("jp.naver.line.android") ||
                                    pkgId.equals("com.nhn.android.band")){
                                MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                                Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // With a known pkgId the catch comes straight here, so a failed app or
                        // store launch from the try block ends by opening, or retrying, the store
                        // page through startActivityOrToast.
                        Intent goMarket = new Intent(Intent.ACTION_VIEW);
                        goMarket.setData(Uri.parse("market://details?id="+pkgId));
                        startActivityOrToast(goMarket);
                    }
                }
            }
            else{
                // Any URL containing this host is opened in a fixed app package, with a toast if
                // that app is missing. The side-menu view is then reset, and execution still
                // continues to the progress bar and super.onPageStarted below.
                if(url.contains("youtube.com")){
                    MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                    youtubeIntent.setData(Uri.parse(url));
                    youtubeIntent.setPackage("com.google.android.youtube");
                    startActivityOrToast(youtubeIntent);
                    MainActivity.getSideMenu(parent.activity).reset();
                }else
                    if(url.startsWith("intent://")) {
                        MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                        try {
                            intent = parseBrowsableIntent(url);
                            parent.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            if (url.contains("com.hanaskcard.paycla")) { // 하나 used card
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                                startActivityOrToast(intent);
                            } else if (url.contains("com.skp.android.paypin")) { // PAYNOW

                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                                startActivityOrToast(intent);
                            } else if (url.indexOf("intent://citispayapp") > -1) { // CITI 카드

                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                                startActivityOrToast(intent);
                            } else {
                                try {
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                    // The four listed ids get a toast instead of a store page. Any
                                    // exception in this fallback, including a failed store launch,
                                    // also ends in the toast.
                                    if (intent.getPackage().equals("com.kakao.talk") ||
                                            intent.getPackage().equals("com.kakao.story") ||
                                            intent.getPackage().equals("jp.naver.line.android") ||
                                            intent.getPackage().equals("com.nhn.android.band")) {

                                        MainActivity.getSideMenu(parent.activity).stopLoading();	//페이지 로딩 멈춤
                                        Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    marketLaunch.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                                    parent.activity.startActivity(marketLaunch);

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    MainActivity.getSideMenu(parent.activity)
                                            .stopLoading();    // 페이지 로딩 멈춤
                                    Toast.makeText(parent.activity, AppUtils.getString(MainActivity.getAppContext(),R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                        // Phone and messaging schemes open through ACTION_VIEW. Loading is not
                        // stopped here, and flow continues to the progress bar and the super call.
                        Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityOrToast(phoneIntent);
                    }
                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                //show loading
                if (MainActivity.getProgressBar(parent.activity) != null) {
                    MainActivity.getProgressBar(parent.activity).setVisibility(View.VISIBLE);
                }
                // Only ordinary URLs, the fixed video host and the phone or messaging schemes
                // reach this point.
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The base handler runs first. The error screen appears only when none is already showing
        // and the device reports no network, so errors while online are left to WebView's default
        // handling.
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (MainActivity.isWebErrorShown(parent.activity)) return;

        if(!AppUtils.isNetworkConnected(parent.activity)){
            MainActivity.callShowNetworkError(parent.activity, view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ mChildWebView shouldOverrideUrlLoading url = " + url);
        if (url.startsWith("fb://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                parent.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {}
            return true;
        } else if (url.startsWith("intent:") && url.contains("kakao"))
        {
            Intent intent = null;
            try {
                // A successful browsable launch consumes the URL. A false return anywhere below
                // lets WebView try to load the URL itself.
                intent = parseBrowsableIntent(url);
                parent.activity.startActivity(intent);
                return true;
            }
            catch (ActivityNotFoundException e) {
                if (intent == null) {
                    return false;
                }
                String pkgId = intent.getPackage();
                if (pkgId != null) {
                    startActivityOrToast(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgId)));
                    return true;
                }
                else {
                    try {
                        // Without a package, the URI is parsed again. If its action contains the
                        // same keyword, the view navigates to the browser_fallback_url extra; any
                        // exception here returns false.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent.getAction().contains("kakao")) {
                            view.loadUrl(intent.getStringExtra("browser_fallback_url"));
                            return true;
                        }
                        else {
                            return false;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return false;
                }
            }
            catch (Exception e) {
                // Any exception other than a missing handler, including URISyntaxException from
                // parsing, is logged and the URL is left to WebView.
                e.printStackTrace();
                return false;
            }
        } else {
            // All other URLs get the base WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
