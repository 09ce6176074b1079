/*
 * Scrambles a string into dash-joined tokens, each a random key digit followed by the hex of the
 * character XOR that key, so repeated calls on the same input differ.
 */
package com.veldania.utils;

public class RandomHexEncoder {

    public static String encode(String userString) {
        String hashcode;
        StringBuilder sb = new StringBuilder();
        int length = userString.length();
        int randomNumber;

        /*
         * Each character is written as a random digit (1 to 9) followed by
         * the character XOR that digit in hex; the pairs are joined by "-".
         */
        for (int i = 0; i < length; i++) {

            // Rounding keeps the key between 1 and 9, a single digit; 'A' with key 3 gives "342".
            randomNumber = Math.round((float) Math.random() * 8 + 1);

            sb.append(randomNumber);

            sb.append(Integer.toHexString(randomNumber ^ userString.charAt(i)));

            sb.append("-");
        }
        // drop the trailing separator
        hashcode = sb.substring(0, Math.max(0, sb.lastIndexOf("-")));
        return hashcode;
    }

}
