/*
 * Provides a static encode and decode pair that round-trips a string through the entry format
 * described in the class comment, plus a main method that prints one round trip.
 */
package com.veldania.utils;

/**
 * Simple string obfuscation using XOR and hexadecimal.
 * For each character:
 * 1. Pick a random integer between 1 and 9.
 * 2. XOR the character with that number and convert the result to hexadecimal.
 * 3. Store the random number followed by the hexadecimal value.
 * 4. Separate the entries with a dash (-).
 */
public class SimpleStringEncryption {

    public static String encrypt(String key) {
        String codeword = "";
        for (int i = 0; i < key.length(); i++) {
            // Math.round(1 + 8 * r) for r in [0,1) yields 1 to 9, with 1 and 9 each about half as
            // likely as 2 to 8.
            int randomNumber = Math.round(1 + 8 * (float) Math.random());
            codeword += randomNumber + Integer.toHexString(randomNumber ^ key.charAt(i)) + "-";

        }
        // Removes the final dash. For an empty key, lastIndexOf returns -1, Math.max turns it into
        // 0, and the result is "".
        return codeword.substring(0, Math.max(0, codeword.lastIndexOf("-")));
    }

    public static String decrypt(String encryptedKey) {
        String plainString = "";
        encryptedKey = encryptedKey.replace("-", "");
        // After dashes are removed, each entry is read as exactly three characters. For example,
        // 'A' (0x41) with digit 3 encodes as "342", and 0x42 ^ 3 restores 0x41. This holds only
        // when every XOR result has exactly two hex digits.
        for (int i = 0; i < encryptedKey.length(); i = i + 3) {
            plainString += (char) (Integer.parseInt(encryptedKey.substring(i + 1, i + 3), 16) ^ Integer
                    .parseInt(String.valueOf(encryptedKey.charAt(i))));
        }
        return plainString;
    }

public static void main(String args[]){
    String enc =  encrypt("some text to encrypt");
    System.out.println(enc);
    System.out.println(decrypt(enc));
}

}
