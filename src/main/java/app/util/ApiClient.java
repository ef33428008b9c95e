package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP client for the shop's API pages.
 * It posts the pairs as an application/x-www-form-urlencoded body and returns the response body
 * as text, or null when there is no response. Callers run it off the UI thread.
 */
public class ApiClient {

    /** 요청 방식: 모든 호출부가 넘기는 2는 POST. */
    public static final int POST = 2;

    /**
     * The shop servers take form values in EUC-KR; a response that names no charset is read the
     * same way.
     */
    private static final String CHARSET = "EUC-KR";

    private static final int TIMEOUT = 10000;

    public String request(String url, int method, List<? extends NameValuePair> params) {
        return request(url, method, params, null);
    }

    /**
     * Same request with a Cookie header, so the server sees the session of the web view the
     * cookie string was taken from. A null cookie sends no header.
     */
    public String request(String url, int method, List<? extends NameValuePair> params, String cookie) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method == POST ? "POST" : "GET");
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }

            if (method == POST) {
                byte[] body = encode(params).getBytes(CHARSET);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            return readBody(conn);
        } catch (IOException e) {
            // 응답 없음: 호출부는 null을 실패로 처리한다.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // name=value&name=value, each part URL-encoded
    private String encode(List<? extends NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), CHARSET));
                sb.append('=');
                sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    // "text/html; charset=UTF-8" gives UTF-8; no charset gives CHARSET
    /** The answer's body as text, in the charset its Content-Type names (EUC-KR when none). */
    public static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toString(charsetOf(conn.getContentType()));
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
    }
}
