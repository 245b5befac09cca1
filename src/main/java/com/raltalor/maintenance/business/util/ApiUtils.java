/*
 * Sends JSON POST requests through the shared request queue and turns the replies into objects of
 * a class the caller chooses. post serialises the data with Gson, reads the saved token from
 * preferences and passes everything to GsonRequest. GsonRequest supplies the body, content type
 * and token header, parses the reply, and hands a success to the listener on delivery. serverUrl
 * lets a system property send every post to another host.
 */
package com.raltalor.maintenance.business.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求: 数据以 JSON 提交, 带上保存的 token, 返回结果用 Gson 解析.
 * 系统属性 api.server (如 http://127.0.0.1:8089) 存在时替换地址的协议和主机.
 */
public class ApiUtils {

    private static final Gson GSON = new Gson();

    public static <T> void post(Context context, String url, Object data, Class<T> clazz,
                                Response.Listener<T> listener) {
        // Callers of this overload get no error callback.
        post(context, url, data, clazz, listener, null);
    }

    public static <T> void post(Context context, String url, Object data, Class<T> clazz,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // When no token has been saved, an empty one is still sent as the header value.
        String token = PreferenceUtils.getValue(context, "token", "");
        RequestManager.addRequest(new GsonRequest<T>(serverUrl(url), GSON.toJson(data), token, clazz,
                listener, errorListener), context);
    }

    static String serverUrl(String url) {
        String server = System.getProperty("api.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private static class GsonRequest<T> extends Request<T> {
        private final String               mBody;
        private final String               mToken;
        private final Class<T>             mClass;
        private final Response.Listener<T> mListener;

        GsonRequest(String url, String body, String token, Class<T> clazz, Response.Listener<T> listener,
                    Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            mBody = body;
            mToken = token;
            mClass = clazz;
            mListener = listener;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run.
                return mBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", mToken);
            return headers;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the response headers, with UTF-8 when none is declared.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(GSON.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, malformed JSON included, becomes a ParseError for the error
                // listener instead of an exception in the queue.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Gson returns null for an empty body, so listeners can receive null. checkResponse
            // handles that case.
            mListener.onResponse(response);
        }
    }
}
