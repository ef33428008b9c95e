package app.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upload parameters that a powerapp://powerappUpload link carries. getKey(i) names the i-th
 * query parameter to read from the link, put stores the value read, and getItems holds the stored
 * values until the upload is done and they are cleared.
 */
public class ParamList {

    // 바로톡 사진 업로드 파라미터 (FileChooserHelper로 넘기는 이름과 같다)
    private static final String[] KEYS = {"host", "fileobj_name", "mode", "auth_code", "user_no", "no"};

    private Map<String, String> items = new LinkedHashMap<String, String>();

    /**
     * Created by the activity that opens the picker; it keeps no reference to it.
     */
    public ParamList(Context context) {
    }

    public int size() {
        return KEYS.length;
    }

    public String getKey(int index) {
        return KEYS[index];
    }

    public void put(String key, String value) {
        items.put(key, value);
    }

    public Map<String, String> getItems() {
        return items;
    }
}
