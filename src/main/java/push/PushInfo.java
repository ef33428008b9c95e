package push;

/**
 * 가장 최근에 받은 푸시의 정보 (AppUtils.getPushInfo): 알림을 누르면 열리는 푸시. 값은 PushDatabase "push" 행에서 온다:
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
