/*
 * Orders two objects for Sorter.sort, where a positive result places the second before the first.
 */
package app.online;

interface Comparer {
	int compare(Object a, Object b);
}
