package unnamed;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a key derived from a password and salt (PBKDF2), for the values the
 * app keeps or receives encrypted: the saved secret, device expiry dates, exported files. Text
 * goes out as Base64. A value that does not decrypt with this key gives "".
 */
public class CipherHelper {
	public final SecretKeySpec key;
	public final IvParameterSpec iv;

	public CipherHelper(SecretKeySpec key, IvParameterSpec iv) {
		this.key = key;
		this.iv = iv;
	}

	public static CipherHelper create(String password, String salt, byte[] iv) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// A null password or salt is treated as empty; 1000 PBKDF2 rounds yield a 128-bit AES
			// key.
			KeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(),
					(salt == null ? "" : salt).getBytes("UTF-8"), 1000, 128);
			// The IV must be 16 bytes for AES/CBC, or every encrypt and decrypt fails and returns
			// "".
			return new CipherHelper(new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES"), new IvParameterSpec(iv));
		} catch (Exception e) {
			// A setup failure becomes unchecked, so callers need no try, and no helper is created.
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// NO_WRAP keeps the Base64 on one line; decrypt reads it back with DEFAULT.
			return Base64.encodeToString(cipher.doFinal((text == null ? "" : text).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// An encryption failure gives "", the same as a value that decrypts to nothing.
			return "";
		}
	}

	public String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			// A wrong key, bad padding or bad Base64 all give "", which cannot be told apart from
			// an empty value.
			return "";
		}
	}
}
