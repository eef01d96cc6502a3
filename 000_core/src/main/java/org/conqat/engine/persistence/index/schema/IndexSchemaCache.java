package org.conqat.engine.persistence.index.schema;

/** Cache of the {@link IndexSchema} last saved to a storage system. */
public class IndexSchemaCache {

	/** The cached schema, or null. */
	IndexSchema schema;
}
