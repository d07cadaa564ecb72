package app.license;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the licensing library's AES obfuscator (Google's licensing library is not served
 * here). It hides the stored licence policy values: AES/CBC with the key and the IV both derived
 * from the salt, the package name and the device id. A value stored under another key or by
 * another device does not read back.
 */
public final class LicenseRequestParams {
	private static final String HEADER = "policy.";
	private final Cipher encryptor;
	private final Cipher decryptor;

	public LicenseRequestParams(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 32 derived bytes: the first 16 are the AES key, the last 16 the IV.
			byte[] derived = factory.generateSecret(new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256)).getEncoded();
			SecretKeySpec secret = new SecretKeySpec(derived, 0, 16, "AES");
			IvParameterSpec iv = new IvParameterSpec(derived, 16, 16);
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, secret, iv);
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor.init(Cipher.DECRYPT_MODE, secret, iv);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("No AES cipher for the licence policy", e);
		}
	}

	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			return Base64.encodeToString(encryptor.doFinal((HEADER + key + original).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Licence policy value " + key + " not hidden", e);
		}
	}

	/** Returns the stored value, or throws when it was not stored for this key and device. */
	public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
		if (obfuscated == null) {
			return null;
		}
		String result;
		try {
			result = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			throw new GeneralSecurityException("Licence policy value " + key + " is not base64 text", e);
		}
		if (!result.startsWith(HEADER + key)) {
			throw new GeneralSecurityException("Licence policy value " + key + " was stored for another key or device");
		}
		return result.substring(HEADER.length() + key.length());
	}
}
