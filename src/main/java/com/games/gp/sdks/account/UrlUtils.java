/*
 * Adds device, app and user query parameters to request URLs. formatUrl appends a fixed list of
 * parameters and a login token, and starts a background fast login when no user is logged in.
 * getUrlConfig adds only those parameters of a smaller set that are not already in the URL. The
 * signature parameter is the serial number of the first signing certificate. One instance is
 * shared and keeps the context it was first created with.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class UrlUtils {
    private static UrlUtils instance = null;

    private UrlUtils(Context context) {
        this.context = context;
    }

    private String addParam(String url, String key, String value) {
        // Adds '&' only when the URL does not already end in '&' or '?', so "a?" becomes "a?k=v"
        // and "a?x=1" becomes "a?x=1&k=v"; values are appended as given.
        if (!url.endsWith("&") && !url.endsWith("?")) {
            url += "&";
        }
        url += key + "=" + value;
        return url;
    }

    public static UrlUtils getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new UrlUtils(context);
        }

        return instance;
    }

    private Context context = null;

    private String getSinging() {
        return getSingInfo(context);
    }

    public String formatUrl(String url) {

        if (!url.contains("?")) {
            url += "?";
        }
        url = addParam(url, "uuid", Utils.getUuid());
        url = addParam(url, "uid", GPSDK.getUid());
        url = addParam(url, "app_id", String.valueOf(GPSDK.getAppId()));
        url = addParam(url, "language", Locale.getDefault().getLanguage());
        url = addParam(url, "country", Locale.getDefault().getCountry());
        url = addParam(url, "channel_id", Utils.getChannelId(context));
        url = addParam(url, "version", Utils.getVersion(context));
        url = addParam(url, "versionCode", String.valueOf(Utils.getVersionCode(context)));
        url = addParam(url, "opName", Utils.getOpName());
        url = addParam(url, "regTime", Global.regTime + "");
        url = addParam(url, "singing", getSinging());
        String token = "";
        // The token comes from the current user, else from the last login record, else it stays
        // empty.
        User user = UserAPI.getCurrent();
        if (user != null) {
            token = user.token.value;
        } else {
            if (UserAPI.getLastLoginRecord(context) != null)
                token = UserAPI.getLastLoginRecord(context).token.value;
            // 未登录时后台快速登录
            new Thread() {
                @Override
                public void run() {
                    GPSDK.fastLogin();
                }
            }.start();

        }
        url = addParam(url, "token", token);


        return url;
    }

    public String getSingInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used, and any failure, including an empty array, yields
            // an empty string.
            return parseSignature(signatures[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getUrlConfig(String url) {
        String separator = "?";
        // Each parameter is added only if its name appears nowhere in the URL. The '&' is added
        // even right after '?', so a URL with no query becomes "...?&uid=...".
        if (!url.contains(separator)) {
            url += separator;
        }
        if (!url.contains("uid")) {
            url += "&uid=" + GPSDK.getUid();
        }
        if (!url.contains("channel_id")) {
            url += "&channel_id=" + GPSDK.getChannelId();
        }
        if (!url.contains("app_id")) {
            url += "&app_id=" + String.valueOf(GPSDK.getAppId());
        }
        if (!url.contains("token")) {
            url += "&token=" + GPSDK.getToken();
        }
        if (!url.contains("uuid")) {
            url += "&uuid=" + Utils.getUuid();
        }

        return url;
    }

    public String parseSignature(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            // The serial is returned in decimal, and a certificate that fails to parse gives an
            // empty string.
            String signNumber = cert.getSerialNumber().toString();
            System.out.println("signNumber:" + signNumber);
            return signNumber;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return "";
    }
}
