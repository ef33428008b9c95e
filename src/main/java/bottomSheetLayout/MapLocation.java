package bottomSheetLayout;

/**
 * 지도 페이지(map.html)에 넘기는 지점 위치와 이름.
 */
public class MapLocation {
    public double latitude;
    public double longitude;
    public String title;
}
