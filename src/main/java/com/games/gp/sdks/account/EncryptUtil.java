/*
 * Helpers for encrypting strings with DES and for the passport token scheme, which builds on
 * Base64 and the MD5 string from MD5Util.
 */
package com.games.gp.sdks.account;

import android.util.Base64;

/**
 * 加密工具类
 */
public class EncryptUtil {

    /** 加密算法 */
    public static String encrypt(String content) {
        DES des = new DES("DES_KEY_PLACEHOLDER");//自定义密钥
        String body = null;
        try {
            body = des.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null when encryption throws, so callers must handle null.
        return body;
    }

    /**
     * passport access_token 解码算法
     */
    public static String passport_decrypt(String string, String key) {
        String auth = new String(Base64.decode(string, Base64.DEFAULT));
        // replaceAll treats the MD5 string as a regular expression and removes every match from
        // the decoded text.
        return auth.replaceAll(MD5Util.getMD5String(key), "");
    }

    /**
     * passport 算法：将数据与盐的MD5逐字符异或，并拼接各结果的十进制值
     */
    public static String passport_key(String data, String salt) {
        String s_key = MD5Util.getMD5String(salt);

        String new_string_all = "";
        for (int i = 0, k = 0; i < data.length(); i++, k++) {
            // Resets k so the MD5 string repeats across data longer than it.
            if (k == s_key.length()) {
                k = 0;
            }
            char data_s = data.charAt(i);
            char key_s = s_key.charAt(k);
            // The int XOR result is appended in decimal with no separator: 'a' (97) against '0'
            // (48) gives "81".
            new_string_all += data_s ^ key_s;
        }
        return new_string_all;
    }
}
