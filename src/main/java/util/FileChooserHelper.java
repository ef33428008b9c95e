package util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.ApiClient;

/**
 * 바로톡 사진 업로드 : sends a picked image as multipart/form-data to the shop's upload API
 * (<AppConfig.baseUrl>list/API/powerapp_upload.html), with the form fields set through setParam
 * (in the order they were set) and the JPEG bytes as the part "file". The upload runs on its own
 * thread; the response body (JSON {result, msg, file_name, fileobj_name}) is handed to the handler
 * as message what=1 with obj = the body, or null when the request failed.
 */
public class FileChooserHelper {

    private static final String BOUNDARY = "----PowerAppUploadBoundary";
    private static final String LINE_END = "\r\n";
    // 상점 서버는 EUC-KR (ApiClient 와 같음)
    private static final String CHARSET = "EUC-KR";

    private Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * The uploader is created by the activity that picked the image; it keeps no reference to it.
     */
    public FileChooserHelper(Context context) {
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public void upload(final byte[] data, final String fileName, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String response = post(data, new File(fileName).getName());
                AppUtils.log(AppUtils.LogLevel.ERROR, "upload response : " + response);

                Message message = new Message();
                message.what = 1;
                message.obj = response;
                handler.sendMessage(message);
            }
        }.start();
    }

    private String post(byte[] data, String fileName) {
        String url = AppConfig.baseUrl + "list/API/powerapp_upload.html";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // 텍스트 파라미터
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                out.writeBytes("--" + BOUNDARY + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                out.writeBytes("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                out.writeBytes(LINE_END);
                out.write(value.getBytes(CHARSET));
                out.writeBytes(LINE_END);
            }

            // 이미지 파일
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"");
            out.write(fileName.getBytes(CHARSET));
            out.writeBytes("\"" + LINE_END);
            out.writeBytes("Content-Type: image/jpeg" + LINE_END);
            out.writeBytes(LINE_END);
            out.write(data);
            out.writeBytes(LINE_END);
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.flush();
            out.close();

            return ApiClient.readBody(conn);
        } catch (IOException e) {
            // 응답 없음 (오류 응답 포함) : null
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
