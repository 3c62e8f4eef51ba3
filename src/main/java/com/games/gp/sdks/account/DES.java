/*
 * Wraps single-key DES with Base64 text on both ends. encrypt turns a string's bytes into cipher
 * bytes and then Base64 text, and decrypt reverses those steps. The key comes from the constructor
 * string, and a new Cipher is built on each call.
 */
package com.games.gp.sdks.account;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    private byte[] desKey;

    public DES(String desKey) {
        super();
        // The key bytes use the platform default charset. DESKeySpec reads the first 8 bytes and
        // throws if fewer are given, which happens on each encrypt or decrypt.
        this.desKey = desKey.getBytes();
    }

    public static byte[] base64Decode(String param) throws IOException {
        if (param == null) {
            return null;
        }
        return Base64.decode(param, Base64.DEFAULT);
    }

    public static String base64Encode(byte[] param) {
        if (param == null) {
            return null;
        }
        // DEFAULT inserts line breaks into long output and ends it with a newline; base64Decode
        // accepts that form back.
        return new String(Base64.encode(param,Base64.DEFAULT));
    }

    public String decrypt(String data) throws Exception {
        // The plain bytes are turned back into text with the platform default charset, matching
        // encrypt's getBytes.
        return new String(desDecrypt(base64Decode(data)));
    }

    public byte[] desDecrypt(byte[] data) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(desKey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        // "DES" alone leaves mode and padding to the provider default, so both ends must use
        // providers with the same default.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        return cipher.doFinal(data);
    }

    public byte[] desEncrypt(byte[] data) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(desKey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        return cipher.doFinal(data);
    }

    public String encrypt(String data) throws Exception {
        return base64Encode(desEncrypt(data.getBytes()));
    }

}
