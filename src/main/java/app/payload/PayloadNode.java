package app.payload;

import org.json.JSONObject;

/**
 * One value of the payload. On an object node, child gives the value under a key as a node and
 * value gives it as text; both return null when the key is absent (or null), and on a node that
 * is not an object.
 */
public class PayloadNode {

    private Object value;

    PayloadNode(Object value) {
        this.value = value;
    }

    public PayloadNode child(String key) {
        if (!(value instanceof JSONObject) || ((JSONObject) value).isNull(key)) {
            return null;
        }
        return new PayloadNode(((JSONObject) value).opt(key));
    }

    public String value(String key) {
        if (!(value instanceof JSONObject) || ((JSONObject) value).isNull(key)) {
            return null;
        }
        return ((JSONObject) value).optString(key);
    }
}
