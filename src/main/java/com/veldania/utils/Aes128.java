/*
 * Encrypts strings to raw AES-CBC ciphertext and decrypts hex-encoded ciphertext back to bytes,
 * using one key and IV built in the constructor. encrypt runs the text through padString first,
 * because NoPadding mode rejects input that isn't block-aligned. decrypt turns hex into bytes with
 * hexToBytes. Pass encrypt's output through bytesToHex to get the form decrypt accepts.
 */
package com.veldania.utils;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class will encrypt and decrypt data with AES in CBC mode without
 * padding; input is padded with spaces to a multiple of 16 characters.
 * The IV string has to be 16 bytes long.
 */
public class Aes128 {

	private static String iv = "7438567890326756";
	
	private String Secret_key = "SECRET_KEY_PLACEHOLDER_32_CHARS_";
	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	/**
	 * Shared by both methods and re-initialised at the start of each call, so the mode of an
	 * earlier call never carries over; if getInstance failed, it stays null and both methods throw
	 * their wrapped exception.
	 */
	private Cipher cipher;
	
	public Aes128() {
		this.ivspec = new IvParameterSpec(iv.getBytes(Charset.forName("UTF-8")));
		this.keyspec = new SecretKeySpec(Secret_key.getBytes(Charset.forName("UTF-8")), "AES");
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/* Function: To encrypt the input string
	* Input : string to encrypt
	* Output : encrypted bytes
	*/
	public byte[] encrypt(String text)
			throws Exception {
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");

		try {
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			return  cipher.doFinal(padString(text).getBytes());

		} catch (Exception e) {			
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}
	
	/* Function: To decrypt the input Hexadecimal string 
	* Input : Hexadecimal String
	* Output : decrypted bytes
	*/
	public byte[] decrypt(String code)
			throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");

		try {
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			
			return cipher.doFinal(hexToBytes(code));
			
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}

	/* Function: To get the buffer Bytes from the input HexaDecimal String
	* Input : HexaDecimal String
	* Output : BytesArray
	*/
	public static byte[] hexToBytes(String str) {
		if (str == null) {
			return null;
		} else if (str.length() < 2) {
			return null;
		} else {
			int len = str.length() / 2;
			byte[] buffer = new byte[len];
			for (int i = 0; i < len; i++) {
			// Two characters make one byte, so an odd-length string drops its last character;
			// pairs above 7f wrap when cast, so "ff" becomes -1, and a non-hex pair throws
			// NumberFormatException.
			buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
			}
			return buffer;
		}
	}

	/* Function: To get HexaDecimal format from the input Bytes
	* Input : BytesArray
	* Output : String in Hexadecimal Format
	*/
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		} else {
			int len = data.length;
			String str = "";
			for (int i = 0; i < len; i++) {
				// Masking gives 0 to 255, and values under 16 get a leading zero so each byte is
				// two lowercase digits: 10 gives "0a", -1 gives "ff".
				if ((data[i] & 0xFF) < 16)
					str = str + "0"
							+ java.lang.Integer.toHexString(data[i] & 0xFF);
				else
					str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
			}
			return str;
		}
	}	

	private static String padString(String source) {
		char paddingChar = ' ';
		int size = 16;
		int x = source.length() % size;
		// At least one space is always added: length 20 gives x = 4 and 12 spaces, while length 16
		// gives x = 0 and a full block of 16, for 32 characters.
		int padLength = size - x;
		for (int i = 0; i < padLength; i++) {
			source += paddingChar;
		}
		return source;
	}
	
}
