package org.conqat.engine.persistence.store.crypto;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.conqat.engine.persistence.store.StorageException;

/**
 * Encrypts stored secrets with AES-GCM. New data is encrypted with the primary key; decryption also tries the
 * alternative keys, so that data written with an earlier key stays readable.
 */
public final class EncryptedStorageHandler {

	/** Passphrase of the built-in default key. */
	private static final String DEFAULT_PASSPHRASE = "melnevo-default-storage-encryption-passphrase";

	/** Salt of the key derivation. */
	private static final byte[] SALT = "melnevo.storage.salt".getBytes(StandardCharsets.UTF_8);

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static volatile SecretKeySpec primaryKey;

	private static final List<SecretKeySpec> ALTERNATIVE_KEYS = new CopyOnWriteArrayList<>();

	private EncryptedStorageHandler() {
	}

	/** Returns the AES key derived from the built-in passphrase. */
	public static SecretKeySpec getDefaultKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		return deriveKey(DEFAULT_PASSPHRASE);
	}

	/** Returns the AES key derived from the content of the file. */
	public static SecretKeySpec createKey(File keyFile)
			throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		String content = Files.readString(keyFile.toPath()).trim();
		if (content.isEmpty()) {
			throw new IOException("Key file is empty: " + keyFile);
		}
		return deriveKey(content);
	}

	private static SecretKeySpec deriveKey(String passphrase) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), SALT, 65536, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	/** Sets the key used for encryption. */
	public static void setPrimaryKey(SecretKeySpec key) {
		primaryKey = key;
	}

	/** Returns the key used for encryption. */
	public static SecretKeySpec getPrimaryKey() {
		return primaryKey;
	}

	/** Adds a key that is tried when decrypting. */
	public static void addAlternativeKey(SecretKeySpec key) {
		ALTERNATIVE_KEYS.add(key);
	}

	/** Encrypts the data with the key; the result starts with the random IV. */
	public static byte[] encrypt(byte[] data, SecretKeySpec key) throws StorageException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] cipherText = cipher.doFinal(data);
			return ByteBuffer.allocate(IV_LENGTH + cipherText.length).put(iv).put(cipherText).array();
		} catch (GeneralSecurityException e) {
			throw new StorageException("Encryption failed: " + e.getMessage(), e);
		}
	}

	/** Decrypts data written by {@link #encrypt}, trying the primary key first, then the alternative keys. */
	public static byte[] decrypt(byte[] encrypted) throws StorageException {
		if (encrypted.length < IV_LENGTH) {
			throw new StorageException("Encrypted data is too short");
		}
		List<SecretKeySpec> keys = new ArrayList<>();
		if (primaryKey != null) {
			keys.add(primaryKey);
		}
		keys.addAll(ALTERNATIVE_KEYS);
		for (SecretKeySpec key : keys) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
				return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
			} catch (GeneralSecurityException e) {
				// wrong key: try the next one
			}
		}
		throw new StorageException("Decryption failed with all " + keys.size() + " keys");
	}
}
