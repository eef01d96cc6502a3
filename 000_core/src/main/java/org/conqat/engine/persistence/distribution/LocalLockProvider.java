/*
 * Keeps one reentrant lock per name in a concurrent map, so callers asking with equal names share
 * it.
 */
package org.conqat.engine.persistence.distribution;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Named locks within this process. */
public class LocalLockProvider implements ILockProvider {

	private final Map<String, Lock> locks = new ConcurrentHashMap<>();

	@Override
	public Lock getLock(String name) {
		// computeIfAbsent gives concurrent first requests the same lock; entries are never
		// removed.
		return locks.computeIfAbsent(name, key -> new ReentrantLock());
	}
}
