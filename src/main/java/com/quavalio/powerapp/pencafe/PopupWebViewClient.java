package com.quavalio.powerapp.pencafe;

import util.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

/**
 * Navigation client for the child window; app-scheme and store links are sent to external apps
 * instead of loading in the WebView.
 */
class PopupWebViewClient extends WebViewClient {
    /**
     * Chrome client whose parent.parent.activity supplies the activity, the right menu view and
     * the progress bar used in every method below.
     */
    final ChildWebChromeClient parent;

    PopupWebViewClient(ChildWebChromeClient client) {
        parent = client;
    }

    /**
     * Clearing component and selector and adding BROWSABLE limits a parsed intent: URL to
     * activities that accept browser launches, not a named component.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        // Reads the intent: form (scheme, package and extras between #Intent; and end). Malformed
        // text throws URISyntaxException, which every caller catches.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * Starts the intent, and shows the str_60 message as a long toast instead of throwing when no
     * installed app can take it.
     */
    private void startActivityOrToast(Intent intent) {
        try {
            parent.parent.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After each load, rewrites every link in the right menu web view whose href is exactly
     * javascript:popup_close(); so it calls window.android.closeWindow() instead. It then hides
     * the progress bar if there is one.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        //팝업닫기메소드 위조
        AppUtils.loadJavascript(MainActivity.getRightMenu(parent.parent.activity), "javascript:aTagArr = document.getElementsByTagName(\"a\");"
                + "for(var i = 0; i < aTagArr.length; i++){"
                + "var hrefValue =aTagArr[i].href;"
                + "if(hrefValue==\"javascript:popup_close();\"){"
                + "aTagArr[i].href=\"javascript:window.android.closeWindow();\"" + "}}", MainActivity.getValueCallback(parent.parent.activity));

        // 로딩바 hide
        if (MainActivity.getProgressBar(parent.parent.activity) != null) {
            MainActivity.getProgressBar(parent.parent.activity).setVisibility(View.GONE);
        }

        super.onPageFinished(view, url);
    }

    /**
     * Branches that return stop or redirect the load and skip the progress bar and super call.
     * Only the YouTube, tel, sms and plain URL cases reach them.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // While a load error is set, page-start handling is skipped entirely.
        if (MainActivity.isWebErrorShown(parent.parent.activity)) {
            // Returning here also skips the progress bar and super.onPageStarted.
            return;
        }
        // Connectivity is checked once per start. An offline start goes to the final else branch
        // without looking at the URL.
        if (AppUtils.isNetworkConnected(parent.parent.activity)) {

            // The naversearchapp shortcut intent is launched externally and the child view reset,
            // so the page never loads.
            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                MainActivity.getRightMenu(parent.parent.activity).reset();
                try {
                    // add shortcut
                    Intent shortcut_app = parseBrowsableIntent(url);
                    parent.parent.activity.startActivity(shortcut_app);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    // A malformed shortcut URL is only logged; the view has already been stopped
                    // and reset.
                    e.printStackTrace();
                }
                return;
            } else if (url.startsWith("naversearchapp://addshortcut")) {
                MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                MainActivity.getRightMenu(parent.parent.activity).reset();
                try {
                    Intent parsing_intent = parseBrowsableIntent(url);
                    parent.parent.activity.startActivity(parsing_intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;
            } else if (url.contains("com.kakao.story")
                    || url.contains("kakaolink://send")
                    || url.contains("intent://plusfriend")
                    || url.contains("storylink://posting")
                    || url.contains("kakaostory://")
                    || url.startsWith("market://details?id=")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                // Opened as a plain view intent, so any installed store app can handle it.
                if (url.startsWith("market://details?id=")) {
                    Intent market_Intent = new Intent(Intent.ACTION_VIEW);
                    market_Intent.setData(Uri.parse(url));
                    startActivityOrToast(market_Intent);
                    return;
                } else if (url.startsWith("intent:kakaolink://send")) {
                    try {
                        Intent kakaoIntent = parseBrowsableIntent(url);
                        parent.parent.activity.startActivity(kakaoIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (url.startsWith("intent:storylink://posting")) {
                    try {
                        Intent storyIntent = parseBrowsableIntent(url);
                        parent.parent.activity.startActivity(storyIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Both are declared outside the try so the ActivityNotFoundException handler can
                // still read packagename.
                Intent intent = null;
                String packagename = null;
                try {
                    intent = parseBrowsableIntent(url);
                    // getPackage() can be null when the intent: URL names no package; the null
                    // checks below handle that before the launch lookup and any store link.
                    packagename = intent.getPackage();

                    // An installed target is launched; otherwise the user is sent to its store
                    // page, except for the listed messenger apps, which only get a message.
                    if (packagename != null && parent.parent.activity.getPackageManager().getLaunchIntentForPackage(packagename) != null) {
                        // A package with a launch entry counts as installed. If the parsed intent
                        // still matches no activity, ActivityNotFoundException is thrown and the
                        // catch below sends the user to the store page.
                        parent.parent.activity.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // Built before the checks below. It is only started when the package is
                        // known and is not one of the listed messenger apps.
                        marketIntent.setData(Uri.parse("market://details?id=" + packagename));

                        if (packagename == null) {
                            MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                            Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                            return;
                        } else if (packagename.equals("com.kakao.talk") || packagename.equals("com.kakao.story")
                                || packagename.equals("jp.naver.line.android")
                                || packagename.equals("com.nhn.android.band")) {
                            MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                            Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // If no store app handles this, the catch below runs with a non-null
                        // packagename. It retries the same store link through
                        // startActivityOrToast, which then shows str_60.
                        parent.parent.activity.startActivity(marketIntent);
                    }

                } catch (URISyntaxException e) {
                    // A malformed URL is only logged; loading was already stopped above, so
                    // nothing is shown.
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    if (packagename == null) {
                        int end = url.length();
                        // Fallback when parsing failed before a package was known: takes the text
                        // between "package=" and the next ';', so "...;package=com.x;end" yields
                        // "com.x"; a URL without "package=" yields "" and only gets the message.
                        String packageBack_url = url.indexOf("package=") < 0 ? "" : url.substring(url.indexOf("package=") + 8, end);
                        int theFirst = packageBack_url.indexOf(";");
                        packagename = theFirst < 0 ? packageBack_url : packageBack_url.substring(0, theFirst);

                        // An empty name also gets only the message, since there is no id to put in
                        // a store link.
                        if (packagename.isEmpty() || packagename.equals("com.kakao.talk") || packagename.equals("com.kakao.story")
                                || packagename.equals("jp.naver.line.android")
                                || packagename.equals("com.nhn.android.band")) {
                            MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                            Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Reached for any known package whose launch or store start failed.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + packagename));
                    startActivityOrToast(marketIntent);
                }
                // Returns on every outcome, so no URL in this group ever loads in the child view.
                return;
            } else {
                // Any URL containing youtube.com is handed to the YouTube app and the child view
                // reset.
                if (url.contains("youtube.com")) { // 유투브앱으로 동영상 시청
                    // setPackage limits the view intent to the YouTube app. If that app is
                    // missing, startActivityOrToast shows str_60 rather than opening another app.
                    MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                    youtubeIntent.setData(Uri.parse(url));
                    youtubeIntent.setPackage("com.google.android.youtube");
                    startActivityOrToast(youtubeIntent);
                    // This branch does not return, so the tel and sms checks, the log, the
                    // progress bar and the super call below still run for YouTube URLs.
                    MainActivity.getRightMenu(parent.parent.activity).reset();
                } else if (url.startsWith("intent://")) {
                    // for common scheme
                    MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                    try {
                        Intent baseIntent = parseBrowsableIntent(url);
                        parent.parent.activity.startActivity(baseIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the intent, known payment apps get a fixed
                        // store page; other targets use the intent's package.
                        if (url.contains("com.hanaskcard.paycla")) {
                            // Each known payment app is matched by text anywhere in the URL and
                            // mapped to a fixed store id. The citispayapp scheme maps to the
                            // com.citibank.cardapp package.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.hanaskcard.paycla"));
                            startActivityOrToast(marketIntent);
                        } else if (url.contains("com.skp.android.paypin")) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.skp.android.paypin"));
                            startActivityOrToast(marketIntent);
                        } else if (url.indexOf("intent://citispayapp") > -1) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.citibank.cardapp"));
                            startActivityOrToast(marketIntent);
                        } else {
                            try {
                                // Parsed again, this time without the BROWSABLE and component
                                // changes, only to read the package for the store link.
                                Intent parsingIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                // 카카오톡, 카카오스토리, 라인, 밴드는 설치페이지로 이동하지 않고 안내 메시지 표시
                                if (parsingIntent.getPackage().equals("com.kakao.talk") || parsingIntent.getPackage().equals("com.kakao.story")
                                        || parsingIntent.getPackage().equals("jp.naver.line.android")
                                        || parsingIntent.getPackage().equals("com.nhn.android.band")) {
                                    MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                                    Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    // Started directly. A missing store app throws
                                    // ActivityNotFoundException, which the catch below turns into
                                    // the str_60 message.
                                    marketIntent.setData(Uri.parse("market://details?id=" + parsingIntent.getPackage()));
                                    parent.parent.activity.startActivity(marketIntent);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                MainActivity.getRightMenu(parent.parent.activity).stopLoading();
                                Toast.makeText(parent.parent.activity, AppUtils.getString(MainActivity.getAppContext(), R.string.str_60), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Printed after whichever store attempt ran, for the original launch
                        // failure.
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // tel: and sms/mms links start an external app but still fall through to the
                // loading bar and super call below.
                if (url.startsWith("tel:")) {
                    Intent intent_Call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityOrToast(intent_Call);
                }

                if (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:")
                        || url.startsWith("mmsto:")) {
                    Intent intent_Send = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityOrToast(intent_Send);
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                // 로딩바 show
                if (MainActivity.getProgressBar(parent.parent.activity) != null) {
                    // Shown here and hidden again in onPageFinished.
                    MainActivity.getProgressBar(parent.parent.activity).setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
        } else {
            // Offline: the URL is stored and the WebView reconfigured, rather than letting the
            // page load.
            MainActivity.setCurrentUrl(parent.parent.activity, url);
            // setCurrentUrl runs first, so the URL is stored before the network-error view
            // appears.
            MainActivity.callShowNetworkError(parent.parent.activity, view);
        }
    }

    /**
     * Errors that happen while still connected get only the base handling.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The base handler runs first; the offline reconfiguration then applies only when no load
        // error is already flagged.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (MainActivity.isWebErrorShown(parent.parent.activity)) {
            return;
        }
        // Connectivity is rechecked here, so a failure while online never shows the network-error
        // view.
        if (!AppUtils.isNetworkConnected(parent.parent.activity)) {
            MainActivity.callShowNetworkError(parent.parent.activity, view);
        }
    }
}
