/*
 * Plain mutable record for one row of the push list. Its caller fills it through setters and the
 * list code reads it back. No method checks, converts or derives a value, so each field holds
 * exactly what was last set, and is null, false or 0 until then. The text fields follow the
 * database row, while selected, checked, hasVariable, replaced and the image sizes are screen
 * state set separately.
 */
package data;

/**
 * 푸시 보관함 한 줄. PushDatabase "push" 테이블의 한 행에 화면 상태(선택, 혜택, 변수 치환, 이미지 크기)를 더한 것.
 */
public class PushItem {

    private int databaseId;         // _id
    private String rawKey;          // key 원본 ("123|makepowerapp")
    private String key;             // key 의 "|" 앞부분
    private String checkYn;         // check_yn: "Y" 이면 이미 확인(혜택 수령)
    private String title;
    private String message;
    private String imageUrl;
    private String linkUrl;         // loadurl
    private String regDate;
    private String ctp;
    private boolean checked;        // 혜택 있는 푸시 (GET_PUSH_BENEFIT_LIST)
    private boolean selected;       // 편집 모드 선택
    private boolean hasVariable;    // [NAME] 등 변수 포함
    private boolean replaced;       // 로그인 상태에서 변수 치환됨
    private int imageWidth;
    private int imageHeight;

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public void setRawKey(String rawKey) {
        this.rawKey = rawKey;
    }

    public String getKey() {
        return key;
    }

    /**
     * Stores the value unchanged. Nothing here splits rawKey at "|", so the caller passes the part
     * before it itself, and key and rawKey can disagree if only one of them is set.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getCheckYn() {
        return checkYn;
    }

    public void setCheckYn(String checkYn) {
        this.checkYn = checkYn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getCtp() {
        return ctp;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    /**
     * Reports the checked field set by setChecked and never looks at checkYn, so the benefit flag
     * and a check_yn of "Y" are kept apart.
     */
    public boolean hasBenefit() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasVariable() {
        return hasVariable;
    }

    public void setHasVariable(boolean hasVariable) {
        this.hasVariable = hasVariable;
    }

    /**
     * Kept apart from hasVariable: an item can contain a variable and still not be replaced.
     */
    public boolean isReplaced() {
        return replaced;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
