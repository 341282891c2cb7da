/*
 * Performs form-encoded GET or POST requests through HttpURLConnection and returns the response
 * body as UTF-8 text. Every public entry point funnels into request(), which returns null only
 * when an exception is thrown; the callers then turn that null into "". The multi-URL send works
 * on a new thread for each call. It tries the URLs in order until one produces any body, including
 * the body of an error status, and then calls the listener on that worker thread rather than the
 * UI thread.
 */
package com.elvano.bcore.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http请求：send 在子线程请求并回调，sendSync 在当前线程请求；无应答时结果为""
 */
public class BCoreHttp {

    public enum BCoreHttpMethod {
        GET, POST
    }

    public interface BCoreHttpListener {
        void onResult(String result);
    }

    public void send(BCoreHttpMethod method, String url, Map<String, String> params, BCoreHttpListener listener) {
        // Wraps the single URL in a one-element array and passes null headers.
        send(method, new String[]{url}, null, params, listener);
    }

    public void send(BCoreHttpMethod method, String[] urls, Map<String, String> params, BCoreHttpListener listener) {
        send(method, urls, null, params, listener);
    }

    public void send(final BCoreHttpMethod method, final String[] urls, final Map<String, String> head,
                     final Map<String, String> params, final BCoreHttpListener listener) {
        // A new thread is started for each call, with no pool, so the calling thread returns at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If urls is empty the loop never runs, and the listener receives "". This happens
                // when BCoreUrls finds no base URLs in the configuration.
                String result = "";
                // 按顺序尝试，取第一个应答
                for (String url : urls) {
                    result = request(method, url, head, params);
                    // A 4xx or 5xx reply still has a non-null body and ends the loop. Only thrown
                    // failures, such as a refused connection or a timeout, move on to the next
                    // URL.
                    if (result != null) {
                        break;
                    }
                }
                // The listener must be non-null, or the worker thread throws. Any UI work it does
                // must be posted to the main thread.
                listener.onResult(result != null ? result : "");
            }
        }).start();
    }

    /**
     * Blocks the calling thread for up to the connect and read timeouts and never falls back to
     * another URL.
     */
    public String sendSync(BCoreHttpMethod method, String url, Map<String, String> params) {
        String result = request(method, url, null, params);
        return result != null ? result : "";
    }

    // 返回应答内容，无应答时返回null
    private String request(BCoreHttpMethod method, String url, Map<String, String> head, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // The same encoded string serves as the GET query or the POST body.
            String query = encode(params);
            if (method == BCoreHttpMethod.GET && !query.isEmpty()) {
                // Appends with "&" when the URL already has a query. For example, "/a?x=1" with
                // "k=v" becomes "/a?x=1&k=v".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each attempt can wait up to 10 s to connect plus 10 s for each read, so trying
            // several dead URLs adds up.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.name());
            // Caller headers are set before the POST Content-Type, so for POST the later
            // setRequestProperty replaces a caller's Content-Type.
            if (head != null) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (method == BCoreHttpMethod.POST) {
                // setDoOutput must come before getOutputStream, or HttpURLConnection refuses to
                // write a body.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Error statuses are read from the error stream, so their bodies come back as normal
            // results. getErrorStream may return null when there is no body, which leaves the
            // result as "".
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream. Because the buffer is never empty, the > 0
                // test only stops there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            BCoreLog.d("http " + method + " " + url + " -> " + conn.getResponseCode());
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            BCoreLog.w("http " + method + " " + url + " 请求失败: " + e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released in every case, including after an exception.
                conn.disconnect();
            }
        }
    }

    /**
     * Builds "k1=v1&k2=v2", URL-encoding keys and values as UTF-8. Null params give "". The pair
     * order follows the map's iteration order.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty value. For example, {a=null} encodes as "a=".
                String value = entry.getValue() != null ? entry.getValue() : "";
                // The "&" is added only before the second and later pairs, so there is never a
                // leading or trailing separator.
                query.append(query.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return query.toString();
    }
}
