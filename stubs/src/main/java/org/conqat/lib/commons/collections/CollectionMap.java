/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.collections;

import java.util.Collection;
import java.util.HashMap;

/** A map from a key to a collection of values. */
public class CollectionMap<K, V> extends HashMap<K, Collection<V>> {

	private static final long serialVersionUID = 1L;
}
