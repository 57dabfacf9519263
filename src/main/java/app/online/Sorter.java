package app.online;

final class Sorter {
	/** Sorts the array in place, ascending (insertion sort: the arrays are short). */
	static void sort(Object[] items, Comparer comparer) {
		for (int i = 1; i < items.length; i++) {
			Object item = items[i];
			int j = i - 1;
			while (j >= 0 && comparer.compare(items[j], item) > 0) {
				items[j + 1] = items[j];
				j--;
			}
			items[j + 1] = item;
		}
	}
}
