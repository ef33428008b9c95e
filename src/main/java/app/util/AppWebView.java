package app.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView used for the main screen's side menu, right menu and overlay windows (the windows a
 * page opens with window.open). It keeps the WebChromeClient it was given, so that reset can close
 * the window the same way a page's window.close() does: through that client's onCloseWindow,
 * which detaches and destroys the view.
 */
public class AppWebView extends WebView {

    // setWebChromeClient 로 받은 클라이언트 (창 닫기에 사용)
    private WebChromeClient chromeClient;

    public AppWebView(Context context) {
        super(context);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
        super.setWebChromeClient(client);
    }

    /**
     * 자식 창 닫기 : closes this window through its WebChromeClient.onCloseWindow. Without a
     * client there is nobody to close the window, and nothing happens.
     */
    public void reset() {
        if (chromeClient != null) {
            chromeClient.onCloseWindow(this);
        }
    }
}
