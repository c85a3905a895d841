package com.selrefen.baw.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

	/**
	 * AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the key text, cut or zero-padded to 16
	 * bytes. The result is lower-case hex, so it can go into a URL as is; "" on failure.
	 */
	public static String encryptAES(String data, String key) {
		try {
			byte[] keyBytes = new byte[16];
			byte[] src = key.getBytes("UTF-8");
			System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 16));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return toHex(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 bytes.
	 */
	public static String getSHA1(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		return toHex(md.digest(data.getBytes("UTF-8")));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
