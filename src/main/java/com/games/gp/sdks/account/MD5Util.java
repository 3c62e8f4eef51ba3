package com.games.gp.sdks.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** The lowercase hex MD5 of s, as Tools.MD5 gives it. */
    public static String getMD5String(String s) {
        return Tools.MD5(s);
    }

    /**
     * The lowercase hex MD5 of the file's bytes, or "" if MD5 is unavailable. A missing file or a
     * folder throws IOException.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuffer sb = new StringBuffer();
        for (byte b : digest.digest()) {
            int a = b & 0xFF;
            if (a < 16)
                sb.append('0');
            sb.append(Integer.toHexString(a));
        }
        return sb.toString();
    }
}
