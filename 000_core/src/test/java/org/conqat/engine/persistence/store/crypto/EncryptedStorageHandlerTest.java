/*
 * Tests key rotation. Data encrypted with the default key must still decrypt after a key read from
 * a passphrase file becomes primary and the default key is added as an alternative. New data
 * encrypted with the primary key must differ from the plaintext and decrypt back to it. decrypt
 * takes no key argument, so it must find a matching key among those registered.
 */
package org.conqat.engine.persistence.store.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests {@link EncryptedStorageHandler}. */
class EncryptedStorageHandlerTest {

	@Test
	void keyFromFileIsUsedBesideDefaultKey(@TempDir File directory) throws Exception {
		byte[] data = "secret".getBytes(StandardCharsets.UTF_8);
		SecretKeySpec defaultKey = EncryptedStorageHandler.getDefaultKey();
		byte[] oldData = EncryptedStorageHandler.encrypt(data, defaultKey);

		File keyFile = new File(directory, "melnevo.key");
		Files.writeString(keyFile.toPath(), "my own passphrase\n");
		EncryptedStorageHandler.setPrimaryKey(EncryptedStorageHandler.createKey(keyFile));
		// The final assertion depends on this registration to decrypt oldData, which was written
		// under the default key.
		EncryptedStorageHandler.addAlternativeKey(defaultKey);
		byte[] newData = EncryptedStorageHandler.encrypt(data, EncryptedStorageHandler.getPrimaryKey());

		assertFalse(Arrays.equals(data, newData));
		assertArrayEquals(data, EncryptedStorageHandler.decrypt(newData));
		assertArrayEquals(data, EncryptedStorageHandler.decrypt(oldData));
	}
}
