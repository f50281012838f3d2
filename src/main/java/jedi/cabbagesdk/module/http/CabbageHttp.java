/*
 * Each sendGet starts its own thread and builds the URL as server base, path, "?" and the encoded
 * parameters. It makes up to tryTimes tries and stops at the first reply that parses as JSON.
 * Non-200 statuses, network errors and unparsable bodies all count as failed tries, and only the
 * last failure's text is reported. The callback runs on that worker thread, so callers must post
 * any UI work to the main thread themselves.
 */
package jedi.cabbagesdk.module.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET requests to the SDK server on a worker thread. The callback, also on that thread, gets
 * HTTP_REQUEST_SUCCESS with the reply's JSON, or HTTP_REQUEST_FAIL with {"code":-1,"msg":reason}.
 */
public class CabbageHttp {

    public static final String HTTP_REQUEST_SUCCESS = "HTTP_REQUEST_SUCCESS";
    public static final String HTTP_REQUEST_FAIL = "HTTP_REQUEST_FAIL";

    private static final int TIMEOUT = 10 * 1000;

    public void sendGet(final String path, final Map<String, String> params, final int tryTimes, final CabbageSDKCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reason = "";
                // Math.max makes 0 or a negative count still try once, while 2 tries twice.
                for (int i = 0; i < Math.max(tryTimes, 1); i++) {
                    try {
                        // The URL is rebuilt on each try, reading the server URL again.
                        JSONObject reply = new JSONObject(get(CabbageConf.getServerUrl() + path + "?" + query(params)));
                        // Returning here keeps the failure callback below from also being sent.
                        callback.onResult(HTTP_REQUEST_SUCCESS, reply);
                        return;
                    } catch (Exception e) {
                        reason = e.toString();
                        CabbageLog.debug("request " + path + " failed: " + reason);
                    }
                }
                JSONObject fail = new JSONObject();
                try {
                    fail.put("code", -1);
                    fail.put("msg", reason);
                } catch (JSONException ignored) {
                }
                callback.onResult(HTTP_REQUEST_FAIL, fail);
            }
        }).start();
    }

    private static String query(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // URLEncoder uses form encoding, so "a b" becomes "a+b"; a null value is sent as
            // empty.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String get(String url) throws Exception {
        CabbageLog.debug("GET " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, throws and counts as a failed
            // try.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // The connection is disconnected on every path, including after a bad status or a read
            // error.
            connection.disconnect();
        }
    }
}
