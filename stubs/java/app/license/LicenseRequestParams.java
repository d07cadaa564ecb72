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
 * here). It hides the stored licence policy values: AES/CBC with a key derived from the salt, the
 * package name and the device id. A value stored under another key or by another device does not
 * read back.
 */
public final class LicenseRequestParams {
	private static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};
	private static final String HEADER = "policy.";
	private final Cipher encryptor;
	private final Cipher decryptor;

	public LicenseRequestParams(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] key = factory.generateSecret(new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 128)).getEncoded();
			SecretKeySpec secret = new SecretKeySpec(key, "AES");
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			return Base64.encodeToString(encryptor.doFinal((HEADER + key + original).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Invalid environment", e);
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
			throw new GeneralSecurityException("Unable to read value", e);
		}
		if (!result.startsWith(HEADER + key)) {
			throw new GeneralSecurityException("Header not found (invalid data or key): " + obfuscated);
		}
		return result.substring(HEADER.length() + key.length());
	}
}
