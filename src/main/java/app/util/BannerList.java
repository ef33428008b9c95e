package app.util;

/**
 * Process-wide list of the ten custom menu slots. IntroTask fills
 * a slot from the BANNER_* settings, ImageDownloadTask saves each slot's image as its menu icon,
 * and MainActivity builds and opens the custom_1..custom_10 cells from the slots. A slot that was
 * never set stays null.
 */
public class BannerList {

    private static BannerList instance = new BannerList();

    private BannerItem[] items = new BannerItem[10];

    public static class BannerItem {
        // BANNER_IMAGE_n: image URL of the menu icon (powerapp_*.png)
        public String url;
        // BANNER_URL_TYPE_n: page opened under /m/ when the cell is tapped
        public String link;
        // BANNER_VIEWER_n: where the page is shown, e.g. "barotalk"
        public String target;
    }

    private BannerList() {

    }

    public static BannerList getInstance() {
        return instance;
    }

    public BannerItem createItem() {
        return new BannerItem();
    }

    public BannerItem getItem(int index) {
        return items[index];
    }

    public void setItem(int index, BannerItem item) {
        items[index] = item;
    }
}
