/*
 * Orders NameValue pairs by key, and by value when the keys compare equal, using each one's
 * compareTo.
 */
package app.online;

final class SortKeyComparator implements Comparer {
	public int compare(Object a, Object b) {
		int ta = ((NameValue) a).getKey().compareTo(((NameValue) b).getKey());
		if (ta == 0) {
			return ((NameValue) a).getValue().compareTo(
					((NameValue) b).getValue());
		}
		return ta;
	}
}
