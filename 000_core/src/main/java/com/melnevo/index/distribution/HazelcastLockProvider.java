package com.melnevo.index.distribution;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.conqat.engine.persistence.distribution.ILockProvider;

/**
 * Cluster-wide locks: each name is a key of one Hazelcast map, locked with the map's (reentrant, per thread) key
 * locks. The CP subsystem's FencedLock is an Enterprise feature in Hazelcast 5.5.
 */
public class HazelcastLockProvider implements ILockProvider {

	/** Name of the map whose keys are locked. */
	private static final String LOCK_MAP_NAME = "melnevo-locks";

	/** The map whose keys are locked. */
	private final IMap<String, Boolean> lockMap;

	/** Constructor. */
	public HazelcastLockProvider(HazelcastInstance hazelcastInstance) {
		lockMap = hazelcastInstance.getMap(LOCK_MAP_NAME);
	}

	/** {@inheritDoc} */
	@Override
	public Lock getLock(String name) {
		return new MapKeyLock(lockMap, name);
	}

	/** The lock on one key of the map. */
	private record MapKeyLock(IMap<String, Boolean> map, String key) implements Lock {

		/** {@inheritDoc} */
		@Override
		public void lock() {
			map.lock(key);
		}

		/** {@inheritDoc} */
		@Override
		public void lockInterruptibly() throws InterruptedException {
			while (!map.tryLock(key, 1, TimeUnit.SECONDS)) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean tryLock() {
			return map.tryLock(key);
		}

		/** {@inheritDoc} */
		@Override
		public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
			return map.tryLock(key, time, unit);
		}

		/** {@inheritDoc} */
		@Override
		public void unlock() {
			map.unlock(key);
		}

		/** {@inheritDoc} */
		@Override
		public Condition newCondition() {
			throw new UnsupportedOperationException("Conditions are not supported by cluster locks");
		}
	}
}
