package util;

/**
 * 런타임 권한 처리에 쓰이는 도우미. IntroActivity는 권한 허용 후 실행할 동작을 Callback으로 넘긴다.
 */
public class PermissionHelper {

    /**
     * 필요한 권한이 모두 허용되었을 때 호출되는 콜백
     */
    public interface Callback {
        void onAllowed();
    }
}
