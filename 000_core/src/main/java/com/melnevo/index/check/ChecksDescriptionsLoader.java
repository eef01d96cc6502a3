package com.melnevo.index.check;

import com.melnevo.core.index.IndexLayer;

import eu.cqse.check.framework.core.registry.CheckRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Stores the Markdown description of each registered check in the global store {@value #STORE}, by check name. */
public class ChecksDescriptionsLoader {

	private static final String STORE = "CheckDescriptions";

	/** Stores the description, as given by the reader, of each built-in check and each check in the folder. */
	public static void loadCheckDescriptions(Function<String, Optional<String>> descriptionReader,
			IndexLayer indexLayer, File customChecksDirectory) throws StorageException {
		CheckRegistry.getInstance().registerCheckDirectory(customChecksDirectory);
		IStorageSystem storageSystem = indexLayer.openRawGlobalStorageSystem();
		for (String checkName : CheckRegistry.getInstance().getCheckNames()) {
			Optional<String> description = descriptionReader.apply(checkName);
			if (description.isPresent()) {
				storageSystem.put(STORE, checkName, description.get().getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
