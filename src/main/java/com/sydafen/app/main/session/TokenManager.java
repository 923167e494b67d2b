/*
 * Holds the login token in memory and encrypts or decrypts the password kept on the device. One
 * shared instance is created lazily. encrypt and decrypt derive the same AES key from a fixed
 * string each time, so any text encrypt produces can be read back by decrypt.
 */
package com.sydafen.app.main.session;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录令牌，以及本地保存的密码的加密与解密。
 */
public class TokenManager {

    private static TokenManager instance;

    private static final String PASSWORD_KEY = "com.sydafen.app.userPwd";

    /**
     * Kept only in memory; reset sets it back to null on logout.
     */
    private String token;

    /**
     * synchronized so that two threads calling it at the same time cannot create two instances.
     */
    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 退出登录时清除令牌
     */
    public void reset() {
        token = null;
    }

    /**
     * 加密要保存到本地的密码（AES，结果为 Base64 文本）
     */
    public String encrypt(String plain) {
        try {
            // The text is encoded as UTF-8 before encrypting and as Base64 without line breaks
            // after it. Any failure is rethrown as IllegalStateException instead of returning a
            // value.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 还原本地保存的密码；无法解密时返回空字符串
     */
    public String decrypt(String cipherText) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 把本地保存的（加密的）密码变成提交给服务端的形式：服务端收的是原密码
     */
    public String encodePassword(String savedPassword) {
        return decrypt(savedPassword);
    }

    private Cipher cipher(int mode) throws Exception {
        // The key is the first 16 bytes of the SHA-256 of PASSWORD_KEY, which makes it AES-128.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A new Cipher is built on each call, so encrypt and decrypt share no cipher state.
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }
}
