// Stand-in for the outside library's webconnect.com.webconnect.WebConnect: one asynchronous JSON call to the API,
// answered on the main thread through OnWebCallback.
package webconnect.com.webconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import webconnect.com.webconnect.listener.OnWebCallback;

public class WebConnect {
    private static final String TAG = "WebConnect";
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "WebConnect");
        t.setDaemon(true);
        return t;
    });

    private final String path;
    private String method = "GET";
    private int taskId;
    private Map<String, ?> queryParam, bodyParam, headerParam;
    private OnWebCallback callback;
    private Class<?> successClass, errorClass;

    private WebConnect(String path) {
        this.path = path;
    }

    /** A call to the configured base URL joined with path ("x" and "/x" give the same URL). */
    public static WebConnect with(Context context, String path) {
        return new WebConnect(path);
    }

    public WebConnect get() {
        method = "GET";
        return this;
    }

    public WebConnect post() {
        method = "POST";
        return this;
    }

    public WebConnect put() {
        method = "PUT";
        return this;
    }

    public WebConnect delete() {
        method = "DELETE";
        return this;
    }

    public WebConnect taskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    /** Sent URL-encoded as the query string. */
    public WebConnect queryParam(Map<String, ?> queryParam) {
        this.queryParam = queryParam;
        return this;
    }

    /** Sent as the JSON body (not with GET). */
    public WebConnect bodyParam(Map<String, ?> bodyParam) {
        this.bodyParam = bodyParam;
        return this;
    }

    public WebConnect headerParam(Map<String, ?> headerParam) {
        this.headerParam = headerParam;
        return this;
    }

    /** Without model classes the callback gets the response text. */
    public WebConnect callback(OnWebCallback callback) {
        return callback(callback, null, null);
    }

    /** A 2xx answer is parsed into successClass, any other into errorClass. */
    public WebConnect callback(OnWebCallback callback, Class<?> successClass, Class<?> errorClass) {
        this.callback = callback;
        this.successClass = successClass;
        this.errorClass = errorClass;
        return this;
    }

    /** Sends the call in the background (the parameters as they are now). */
    public void connect() {
        String url = url();
        String body = bodyParam != null && !method.equals("GET") ? GSON.toJson(bodyParam) : null;
        EXECUTOR.execute(() -> run(url, body));
    }

    private void run(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection && ApiConfiguration.sslSocketFactory != null)
                ((HttpsURLConnection) conn).setSSLSocketFactory(ApiConfiguration.sslSocketFactory);
            conn.setConnectTimeout(ApiConfiguration.connectTimeoutMs);
            conn.setReadTimeout(ApiConfiguration.readTimeoutMs);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (headerParam != null)
                for (Map.Entry<String, ?> e : headerParam.entrySet()) conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
            if (ApiConfiguration.debug) Log.d(TAG, method + " " + conn.getURL() + (body != null ? " " + body : ""));
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ApiConfiguration.debug) Log.d(TAG, code + " " + text);
            if (ok) {
                Object result = successClass == null ? text : GSON.fromJson(text, successClass);
                onMain(() -> callback.onSuccess(result, taskId));
            } else {
                Object error = errorClass == null ? text : GSON.fromJson(text, errorClass);
                String message = message(text, conn.getResponseMessage());
                onMain(() -> callback.onError(error, message, taskId));
            }
        } catch (Exception e) {
            if (ApiConfiguration.debug) Log.d(TAG, method + " " + path + " failed: " + e);
            onMain(() -> callback.onError(e, e.toString(), taskId));
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private String url() {
        String base = ApiConfiguration.baseUrl;
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base : base + "/").append(path.startsWith("/") ? path.substring(1) : path);
        if (queryParam != null && !queryParam.isEmpty()) {
            char sep = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, ?> e : queryParam.entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        return url.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The "message" of a JSON error body, else the HTTP status text. */
    private static String message(String body, String statusText) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("message") && !json.getAsJsonObject().get("message").isJsonNull())
                return json.getAsJsonObject().get("message").getAsString();
        } catch (RuntimeException ignored) {
        }
        return statusText;
    }
}
