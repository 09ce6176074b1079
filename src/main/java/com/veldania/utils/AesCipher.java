/*
 * Encrypts strings with AES in CBC mode using a key and IV fixed in the constructor. encrypt
 * space-pads the text to a 16-character multiple, because the cipher adds no padding itself, and
 * returns raw bytes; toHex renders bytes as lowercase hex. One Cipher object is shared by all
 * calls on an instance, so calls on the same instance must not overlap.
 */
package com.veldania.utils;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;

    public AesCipher() {

        // The key and IV never change after construction, so the same input always encrypts to the
        // same bytes.
        this.ivSpec = new IvParameterSpec("7438567890326756".getBytes(Charset.forName("UTF-8")));
        this.keySpec = new SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes(Charset.forName("UTF-8")), "AES");
        try {
            // If getInstance fails, the exception is only printed and cipher stays null; encrypt
            // then fails inside init and reports it as an "[encrypt]" exception.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }
        StringBuilder result = new StringBuilder("");

        int end = buf.length;
        int unsignedVal;
        for (int i = 0; i < end; ++i) {
            // Negative bytes are masked to 0-255, so -1 becomes 0xFF and renders as "ff" rather
            // than a sign-extended value.
            if (buf[i] < 0) unsignedVal = buf[i] & 0xFF;
            else unsignedVal = buf[i];

            // If only one HEX character is returned pre-pend a zero to
            // 'fill' the
            // left-most nibble.
            if (unsignedVal < 0x10) {
                result.append("0" + Integer.toHexString(unsignedVal));
            } else {
                result.append(Integer.toHexString(unsignedVal));
            }

        }
        return result.toString();
    }

    private static String padToBlock(String input) {
        // This always adds 1 to 16 spaces: 5 characters get 11 (total 16), and exactly 16
        // characters get a full extra 16 (total 32).
        int padding = 16 - input.length() % 16;

        StringBuilder result = new StringBuilder(input);
        for (int i = 0; i < padding; ++i) {
            result.append(' ');
        }
        return result.toString();
    }

    public byte[] encrypt(String input) throws Exception {

        if (input == null || input.length() == 0) {
            throw new Exception("Empty string");
        }
        byte[] encrypted = null;

        try {
            // init runs again on every call, which resets the CBC chain to the fixed IV before
            // each message.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encrypted = cipher.doFinal(padToBlock(input).getBytes());

        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;
    }

}
