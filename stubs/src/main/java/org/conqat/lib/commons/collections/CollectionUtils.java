/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** Helpers for collections. */
public class CollectionUtils {

	/** A predicate that may throw an exception. */
	@FunctionalInterface
	public interface IPredicateWithException<T, E extends Exception> {

		/** Tests the element. */
		boolean test(T element) throws E;
	}

	/** Maps every element of the collection into a new mutable list. */
	public static <S, T> List<T> map(Collection<S> collection, Function<? super S, ? extends T> mapper) {
		List<T> result = new ArrayList<>(collection.size());
		for (S element : collection) {
			result.add(mapper.apply(element));
		}
		return result;
	}

	/** Maps every element of the array into a new mutable list. */
	public static <S, T> List<T> map(S[] array, Function<? super S, ? extends T> mapper) {
		return map(Arrays.asList(array), mapper);
	}

	/** Returns a new sorted list of the elements. */
	public static <T extends Comparable<? super T>> List<T> sort(Collection<T> collection) {
		List<T> result = new ArrayList<>(collection);
		Collections.sort(result);
		return result;
	}

	/** Returns the elements that the predicate accepts. */
	public static <T, E extends Exception> List<T> filterWithException(Collection<T> collection,
			IPredicateWithException<? super T, E> predicate) throws E {
		List<T> result = new ArrayList<>();
		for (T element : collection) {
			if (predicate.test(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/** Maps the elements that the predicate accepts. */
	public static <S, T> List<T> filterAndMap(Collection<S> collection, Predicate<? super S> filter,
			Function<? super S, ? extends T> mapper) {
		return map(collection.stream().filter(filter).toList(), mapper);
	}

	/** Returns an unmodifiable empty list. */
	public static <T> List<T> emptyList() {
		return Collections.emptyList();
	}

	/** Returns a hash set of the elements. */
	@SafeVarargs
	public static <T> HashSet<T> asHashSet(T... elements) {
		return new HashSet<>(Arrays.asList(elements));
	}
}
