/*
 * Holds one bookmark row as a plain mutable bean: the id, title, URL and image URL from the
 * bookmark table, plus a selected flag that lives only in memory.
 */
package bottomSheetLayout;

/**
 * 북마크 한 줄 (PushDatabase "bookmark" 테이블의 _id, bookmark_title, bookmark_url, bookmark_imgurl).
 */
public class BookmarkItem {

    /**
     * The table's _id, 0 until set; PushDatabase.updateFolder and delete match rows on this value.
     */
    private int id;
    private String title;
    private String url;
    private String imageUrl;
    /**
     * The bookmark table has no column for this, so it starts false on every new instance and is
     * never stored.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
