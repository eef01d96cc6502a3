/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.collections;

import java.util.HashMap;
import java.util.Map;

/** Counts occurrences of elements. */
public class CounterSet<E> {

	/** The counts. */
	private final Map<E, Integer> counts = new HashMap<>();

	/** Increments the count of the element by one. */
	public void inc(E element) {
		counts.merge(element, 1, Integer::sum);
	}

	/** Returns the count of the element, 0 if it was never counted. */
	public int getValue(E element) {
		return counts.getOrDefault(element, 0);
	}

	/** Removes all counts. */
	public void clear() {
		counts.clear();
	}
}
