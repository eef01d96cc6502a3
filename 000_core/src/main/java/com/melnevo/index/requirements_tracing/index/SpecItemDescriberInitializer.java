package com.melnevo.index.requirements_tracing.index;

import com.melnevo.core.index.IndexLayer;

import java.nio.charset.StandardCharsets;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Sets up how spec items (requirements) are described in findings and the UI. */
public class SpecItemDescriberInitializer {

	/** Global store of the describer's settings. */
	private static final String STORE = "SpecItemDescriber";

	/** Key of the description template; {@code {id}} and {@code {title}} are replaced by the spec item's. */
	private static final String TEMPLATE_KEY = "template";

	/** Stores the default description template unless one is set. */
	public static void initializeDescriber(IndexLayer indexLayer) throws StorageException {
		IStorageSystem storageSystem = indexLayer.openRawGlobalStorageSystem();
		if (storageSystem.get(STORE, TEMPLATE_KEY) == null) {
			storageSystem.put(STORE, TEMPLATE_KEY, "{id}: {title}".getBytes(StandardCharsets.UTF_8));
		}
	}
}
