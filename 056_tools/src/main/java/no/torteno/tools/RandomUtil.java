package no.torteno.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import no.torteno.tools.range.FloatInterval;

/** Utility for picking random elements from lists and collections */

public class RandomUtil {
	private RandomUtil() {
	}

	/** Pick a random element from a non-empty List<>. */
	public static <T> T pick(Random random, List<T> elements) {
		if (elements.isEmpty()) {
			throw new IllegalArgumentException();
		}
		return elements.get(random.nextInt(elements.size()));
	}

	/** Pick a random element from an array. */
	public static <T> T pick(Random random, T[] elements) {
		// An empty array throws IllegalArgumentException through the list overload.
		return pick(random, Arrays.asList(elements));
	}

	/** Pick a random element from a non-empty Collection<>.
	 *
	 * The collection is first copied into a list.
	 */
	public static <T> T pick(Random random, Collection<T> elements) {
		return pick(random, new ArrayList<>(elements));
	}

	/** Generate a random non-empty sublist */
	public static <T> List<T> randomSubList(Random random, List<T> list) {
		// Lists of size 0 or 1 are returned as the same instance, so an empty list gives an empty
		// result.
		if (list.size() <= 1) {
			return list;
		}
		// start is in [0, size-2] and size + 1 is in [1, size-start], so the end stays within
		// bounds. Example: with 4 elements and start 2, the end is 3 or 4. The result is a view
		// backed by list.
		int start = random.nextInt(list.size() - 1);
		int size = random.nextInt(list.size() - start);
		return list.subList(start, start + size + 1);
	}

	/** Generate a new randomly selected subset of the given collection.
	 *
	 * @param random Source of randomness.
	 * @param original Elements to select from.
	 * @return New collection with randomly selected elements.
	 */
	public static <T> List<T> randomSubset(Random random, Collection<T> original) {
		ArrayList<T> selection = new ArrayList<>();
		addRandomly(random, original, selection);
		return selection;
	}

	/** Copy some elements from a collection to another collection, randomly selected.
	 *
	 * @param random Source of randomness.
	 * @param source Elements to select from.
	 * @param destination Where selected elements are added.
	 */
	public static <T> void addRandomly(Random random, Collection<? extends T> source, Collection<T> destination) {
		for (T element : source) {
			// Each element is chosen independently with probability 1/2, so the result may be
			// empty.
			if (random.nextBoolean()) {
				destination.add(element);
			}
		}
	}

	/** Select a subrange of the given range, evenly distributed.
	 *
	 * @param random Source of randomness.
	 * @param range  Range to select from.
	 */
	public static FloatInterval randomRange(Random random, FloatInterval range) {
		float length = range.width();
		float min = range.lo + length * random.nextFloat();
		float max = range.lo + length * random.nextFloat();
		// The two draws are independent, so min may exceed max. That is why they are passed
		// unordered.
		return FloatInterval.ofUnordered(min, max);
	}

	/** Randomly removes elements until the list is no longer than {@code maxSize} */
	public static <T> void shrinkTo(Random random, List<T> list, int maxSize) {
		// Filling the removed slot from the end keeps each removal cheap on array lists, but the
		// order changes. A negative maxSize empties the list and then nextInt(0) throws.
		while (list.size() > maxSize) {
			int remove = random.nextInt(list.size());
			int last = list.size() - 1;
			// When remove equals last, the set has no effect and the element is simply removed.
			list.set(remove, list.get(last));
			list.remove(last);
		}
	}
}
