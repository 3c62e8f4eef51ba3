package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts form fields to the game server. Each request also carries the common fields of
 * BasicParams, unless the caller gave a field of the same name.
 */
public class HttpClientUtil {
    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 20000;

    /**
     * With the system property gp.server set (a base URL such as http://127.0.0.1:8765), returns
     * an http or https url with its scheme, host and port replaced by that base; path and query
     * stay. Without the property, or for another url, returns url unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("gp.server");
        if (server == null || server.equals("")) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int end = url.indexOf("://") + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    /** Posts the fields and parses the answer as a JSON object. */
    public static JSONObject postJSON(String url, List<BasicNameValuePair> params) throws Exception {
        return new JSONObject(postString(url, params));
    }

    /** Posts the fields and returns the body of the answer. */
    public static String postString(String url, List<BasicNameValuePair> params) throws Exception {
        String body = encode(withBasicParams(params));
        HttpURLConnection connection = (HttpURLConnection) new URL(rewriteUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Logger.d("post " + url + " : " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<BasicNameValuePair> withBasicParams(List<BasicNameValuePair> params) {
        List<BasicNameValuePair> all = new ArrayList<BasicNameValuePair>();
        Set<String> names = new HashSet<String>();
        for (BasicNameValuePair pair : params) {
            all.add(pair);
            names.add(pair.getName());
        }
        JSONObject basic = BasicParams.getBasicParams();
        Iterator<String> keys = basic.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!names.contains(key)) {
                all.add(new BasicNameValuePair(key, basic.optString(key)));
            }
        }
        return all;
    }

    private static String encode(List<BasicNameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            sb.append('=');
            // A null value is sent as an empty field.
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
