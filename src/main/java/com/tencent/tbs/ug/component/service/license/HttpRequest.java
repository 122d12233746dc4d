/*
 * Sends one HTTP request on a thread of its own and reports the outcome to an HttpListener:
 * onResponse with the status, header fields and body stream once a status is read, or onError when
 * opening, writing or reading the status throws. The connection is closed right after onResponse
 * returns, so the listener must read the stream inside that call.
 */
package com.tencent.tbs.ug.component.service.license;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

// 在后台线程发送请求, 回调也在该线程
public class HttpRequest {

    public interface HttpListener {
        void onResponse(int code, Map<String, List<String>> map, InputStream is);

        void onError(int code, String errorMessage);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final byte[] body;
    /**
     * Not final or volatile, so set it before send; Thread.start makes writes made before it
     * visible to the request thread.
     */
    private HttpListener listener;

    public HttpRequest(String url, String method, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "HttpRequest").start();
    }

    private void execute() {
        HttpURLConnection conn = null;
        InputStream is;
        // Stays -1, and reaches onError as -1, when the failure comes before a status was read.
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            // A 2xx status reads the normal stream and any other status reads the error stream,
            // which can be null when the server sent no body.
            code = conn.getResponseCode();
            is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            if (listener != null) {
                listener.onError(code, String.valueOf(e));
            }
            return;
        }
        try {
            if (listener != null) {
                listener.onResponse(code, conn.getHeaderFields(), is);
            }
        }
        finally {
            conn.disconnect();
        }
    }
}
