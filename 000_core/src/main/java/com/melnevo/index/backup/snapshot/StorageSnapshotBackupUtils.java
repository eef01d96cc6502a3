package com.melnevo.index.backup.snapshot;

import com.melnevo.core.index.IndexLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.SortedMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;

/**
 * The backup format: a zip with an entry {@code <storage system>/<store>} per store, holding the number of entries
 * and then each key (modified UTF-8) and value (length and bytes).
 */
public class StorageSnapshotBackupUtils {

	/** Writes every store of every storage system to the zip file. */
	public static void writeSnapshotBackup(File file, IndexLayer indexLayer) throws IOException, StorageException {
		IStorageSystemProvider provider = indexLayer.getRawStorageSystemProvider();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
				DataOutputStream out = new DataOutputStream(zip)) {
			for (String name : provider.listStorageSystems()) {
				IStorageSystem storageSystem = provider.openStorageSystem(name);
				for (String store : storageSystem.listStores()) {
					zip.putNextEntry(new ZipEntry(name + "/" + store));
					SortedMap<String, byte[]> entries = storageSystem.scan(store, "");
					out.writeInt(entries.size());
					for (String key : entries.keySet()) {
						out.writeUTF(key);
						out.writeInt(entries.get(key).length);
						out.write(entries.get(key));
					}
					out.flush();
				}
			}
		}
	}

	/** Restores the stores of the backup zip at the path. */
	public static void readSnapshotBackup(String path, IndexLayer indexLayer) throws IOException, StorageException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
				DataInputStream in = new DataInputStream(zip)) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				String[] names = entry.getName().split("/", 2);
				IStorageSystem storageSystem = indexLayer.getRawStorageSystemProvider().openStorageSystem(names[0]);
				for (int i = in.readInt(); i > 0; i--) {
					String key = in.readUTF();
					byte[] value = new byte[in.readInt()];
					in.readFully(value);
					storageSystem.put(names[1], key, value);
				}
				indexLayer.getMessageBroker().publish(StorageCacheRegistry.STORAGE_SYSTEM_CHANGED_TOPIC, names[0]);
			}
		}
	}
}
