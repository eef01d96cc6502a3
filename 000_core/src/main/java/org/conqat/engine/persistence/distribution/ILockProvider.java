package org.conqat.engine.persistence.distribution;

import java.util.concurrent.locks.Lock;

/** Hands out named locks that are shared by every part of the cluster (or the process, when running locally). */
public interface ILockProvider {

	/** Returns the lock with the given name; the same name always denotes the same lock. */
	Lock getLock(String name);
}
