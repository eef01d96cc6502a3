package org.conqat.engine.persistence.index.schema;

/** Cache of a storage system's {@link IndexSchema}, handed to its save; nothing reads a schema back from it. */
public class IndexSchemaCache {
}
