package util;

import android.content.Context;

import util.AppUtils.LogLevel;

/**
 * 설치 리퍼러(install referrer) 저장 스레드.
 * IntroActivity가 Play 스토어 설치 리퍼러("powerapp_" 태그 제거 후, fromInstall = true) 또는
 * 딥링크 direct_link의 "referrer_" 값(fromInstall = false)을 넘기면 프리퍼런스에 저장한다.
 * 저장된 값은 AppUtils.getInstallReferrer로 읽어 주문서(m/order.html)의 powerapp_install_referrer 필드에 넣는다.
 */
public class ReferrerTask extends Thread {

    public static final String PREF_INSTALL_REFERRER = "PREF_INSTALL_REFERRER";

    private Context context;
    private String referrer;
    private boolean fromInstall;

    public ReferrerTask(Context context, String referrer, boolean fromInstall) {
        this.context = context.getApplicationContext();
        this.referrer = referrer;
        this.fromInstall = fromInstall;
    }

    @Override
    public void run() {
        // 가장 최근에 받은 리퍼러가 이전 값을 덮어쓴다
        PrefStore prefStore = new PrefStore(context);
        prefStore.putString(PREF_INSTALL_REFERRER, referrer);
        AppUtils.log(LogLevel.DEBUG, (fromInstall ? "install" : "deeplink") + " referrer saved : " + referrer);
    }
}
