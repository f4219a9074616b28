/*
 * Encrypts strings with DES in ECB mode using a key read from a serialized SecretKey resource, and
 * returns the result as Base64 text. A single lazily created instance loads the key and cipher
 * once in its constructor. encryptDES then reuses that one cipher, which is why it is
 * synchronized. Failures while loading or encrypting are passed to Utils.handleException, which
 * leaves the key, the cipher or the returned string null.
 */
package com.belmebex.christuniversity.settings;

import android.util.Base64;

import com.belmebex.christuniversity.custom.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class EncryptUtil {
	private SecretKey key = null;
	private static EncryptUtil instance;

	private Cipher desCipher = null;

	private EncryptUtil() {
		loadCipher();// Load Cipher
	}

	/**
	 * Load the Cipher and Key for Encryption.
	 * 
	 * @return Cipher
	 */
	private Cipher loadCipher() {
		try {
			 
			key = getKey("assets/key.dat");
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			Utils.handleException(e);
		} catch (NoSuchPaddingException e) {
			Utils.handleException(e);
		}
		return desCipher;
	}

	/**
	 * Get Key From The resourcePath as SecretKey
	 * 
	 * @param resourcePath
	 * @return SecretKey
	 */
	private SecretKey getKey(String resourcePath) {
		SecretKey securkey = null;
		try {
			// The resource is looked up on the class loader's path and deserialized directly as a
			// SecretKey object.
			ObjectInputStream in = new ObjectInputStream(getClass()
					.getClassLoader().getResourceAsStream(resourcePath));
			securkey = (SecretKey) in.readObject();
			in.close();
		} catch (IOException e) {
			Utils.handleException(e);
		} catch (ClassNotFoundException e) {
			Utils.handleException(e);
		}
		return securkey;
	}


	/*
	 * (non Javadoc) The method use to encryptDES
	 */
	public synchronized String encryptDES(String stringToEncrypt) {
		// getBytes uses the platform's default charset, so the same text can give different bytes
		// on platforms whose defaults differ.
		byte[] byteDataToEncrypt = stringToEncrypt.getBytes();
		String strCipherText = null;

		try {
			// Initialising before every call resets the shared cipher. With PKCS5 padding a
			// 10-byte string becomes 16 bytes of ciphertext, which Base64 turns into 24
			// characters, and Base64.DEFAULT may add line breaks.
			desCipher.init(Cipher.ENCRYPT_MODE, key);
			strCipherText = Base64.encodeToString(
					desCipher.doFinal(byteDataToEncrypt), Base64.DEFAULT);
		} catch (IllegalBlockSizeException e) {
			Utils.handleException(e);
		} catch (BadPaddingException e) {
			Utils.handleException(e);
		} catch (InvalidKeyException e) {
			Utils.handleException(e);
		}
		return strCipherText;
	}

	public static synchronized EncryptUtil getInstance() {
		if (instance == null) {
			instance = new EncryptUtil();
		}
		return instance;
	}
}
