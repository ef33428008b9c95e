package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON object that a page hands to basket_call (after its Base64 and URL decoding).
 * Text that is not a JSON object gives null.
 */
public class PayloadParser {

    public static ParsedPayload parse(String json) {
        try {
            return new ParsedPayload(new PayloadNode(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
