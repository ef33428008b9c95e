package push;

/**
 * 알림을 눌러 열린 푸시의 정보 (AppUtils.getPushInfo). 값은 PushDatabase "push" 행에서 온다:
 * deliveryKey = key, linkUrl = loadurl, pushId = _id, title, body = msg, checkYn = check_yn.
 */
public class PushInfo {

    public String deliveryKey;
    public String linkUrl;
    public int pushId;
    public String title;
    public String body;
    public String checkYn;

    /**
     * 아직 혜택을 받지 않은(확인되지 않은) 푸시인지.
     */
    public boolean isBenefit() {
        return !"Y".equals(checkYn);
    }
}
