package org.conqat.engine.persistence.cache;

/**
 * Synchronized access to the cache object of one class for one storage system. The object is created by its no-arg
 * constructor on first access and again after a reset.
 */
public class SynchronizedCacheAccess<T> {

	/** A function on the cache object that may throw. */
	@FunctionalInterface
	public interface ICacheFunction<T, R, E extends Exception> {

		/** Applies the function. */
		R apply(T cache) throws E;
	}

	private final Class<T> cacheClass;

	private T cache;

	/** Constructor. */
	SynchronizedCacheAccess(Class<T> cacheClass) {
		this.cacheClass = cacheClass;
	}

	/** Runs the function on the cache object while holding its lock. */
	public synchronized <R, E extends Exception> R access(ICacheFunction<T, R, E> function) throws E {
		if (cache == null) {
			try {
				cache = cacheClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create cache " + cacheClass.getName(), e);
			}
		}
		return function.apply(cache);
	}

	/** Drops the cache object; the next access creates a new one. */
	synchronized void reset() {
		cache = null;
	}
}
