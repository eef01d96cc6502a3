package com.melnevo.core.index;

import java.util.HashMap;
import java.util.Map;

import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.index.schema.IndexSchema;

/** Knows the indices of the global storage system and their versions. */
public final class GlobalSchemaRegistry {

	private static final GlobalSchemaRegistry INSTANCE = new GlobalSchemaRegistry();

	/** Global index class to its version; add new global indices here. */
	private static final Map<Class<?>, Integer> GLOBAL_INDICES = Map.of(MetaIndex.class, 1,
			CriticalSystemStateIndex.class, 1);

	private GlobalSchemaRegistry() {
	}

	/** Returns the single instance. */
	public static GlobalSchemaRegistry getInstance() {
		return INSTANCE;
	}

	/** Returns the schema of the global indices. */
	public IndexSchema getSchema() {
		Map<String, Integer> versions = new HashMap<>();
		GLOBAL_INDICES.forEach((indexClass, version) -> versions.put(indexClass.getSimpleName(), version));
		return new IndexSchema(versions);
	}
}
