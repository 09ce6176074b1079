/*
 * Capitalizes the first character of each word in a string. capitalize uses whitespace as the word
 * break. It passes a null delimiter list to capitalizeWordsWith, which walks the string once and
 * asks isDelimiter about each character.
 */
package com.veldania.utils;

public class WordUtils {

    /**
     * Null and empty input are returned as they are.
     */
    public static String capitalize(String str){
        return capitalizeWordsWith(str, null);
    }

    /**
     * A null delimiter list means whitespace, and an empty list returns the input unchanged. Only
     * the first char of each word is changed, so "hELLO world" becomes "HELLO World".
     */
    private static String capitalizeWordsWith(String str, char[] delimiters) {
        int delimLen = (delimiters == null ? -1 : delimiters.length);
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        int strLen = str.length();
        StringBuffer buffer = new StringBuffer(strLen);
        // Starts true so that the first character is capitalized even without a leading delimiter.
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);

            // Delimiters are copied unchanged, so runs of spaces and leading spaces are kept
            // exactly as they were.
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Title case matches upper case for ordinary letters. It differs only for the few
                // digraph characters that have a separate title-case form.
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    private static boolean isDelimiter(char ch, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for(char delim: delimiters){
            if(ch==delim){
                return true;
            }
        }
        return false;
    }
}
