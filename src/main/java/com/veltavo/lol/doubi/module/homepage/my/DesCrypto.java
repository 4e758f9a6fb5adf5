package com.veltavo.lol.doubi.module.homepage.my;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the login fields before they are sent: DES/ECB/PKCS5Padding, UTF-8 text in, Base64 out.
 */
public class DesCrypto {

	private static final String KEY = "dbRiJi15";

	public static String encrypt(String text) {
		try {
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
