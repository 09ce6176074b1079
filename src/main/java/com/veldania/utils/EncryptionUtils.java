/*
 * Gives the hex text of a string's AES-encrypted bytes, using a new AesCipher on each call.
 */
package com.veldania.utils;

/**
 * Encrypts a value for the server with the app's AES cipher and gives it as hex text, as the
 * Truecaller sign-in sends the phone number (tc_encrypt_string).
 */
public class EncryptionUtils {

    public String encrypt(String value) throws Exception {
        return AesCipher.toHex(new AesCipher().encrypt(value));
    }
}
