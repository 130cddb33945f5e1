/*
 * Static helpers over Android's Base64 and the JDK MessageDigest. String inputs are turned into
 * UTF-8 bytes first and decoded output is read back as UTF-8, so text round-trips through encode
 * and decode.
 */
package com.mg.sdkplugin.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 for request signatures and Base64 for the saved-accounts format and the order data.
 */
public class EncryptUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte, so the result is always 32 characters; for example, byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String base64Encode(String data) {
        return base64Encode(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline, so it can be stored or
        // sent as a single value.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * "" for empty or undecodable input.
     */
    public static String base64Decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            // DEFAULT decoding also accepts line breaks, so output with or without wrapping
            // decodes.
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
