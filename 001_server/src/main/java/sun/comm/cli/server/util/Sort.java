package sun.comm.cli.server.util;

import java.util.Vector;

public class Sort {

private static final String sccs_id =
	"@(#)Sort.java 1.11 97/04/20 SMI";

	/**
	 * For sorting in an ascending order.
	 */
	public static int SORT_ORDER_ASCENDING = 0;

	/**
	 * For sorting in a descending order.
	 */
	public static int SORT_ORDER_DESCENDING = 1;

	/** 
	 * The constructor is declared private to prevent instance creation.
	 */
	private Sort() {
	}

	/**
	 * Uses quick-sort to sort the elements in ascending order (a[0] is the 
	 * smallest).
	 * @param array an array of comparable objects.
	 */
	public static void quickSort(Object [] array) {
		// An empty array gives r = -1, which the r > l test in the worker treats as nothing to
		// sort.
		quickSort(array, 0, array.length - 1);
		return;
	}

	/**
	 * Uses quick-sort to sort the elements in ascending order (a[0] is the 
	 * smallest).
	 * @param array an array of comparable objects.
	 * @param size the no. of objects to sort. This can be less than the size 
	 *		of the array.
	 */
	public static void quickSort(Object[] array, int size) {
		// Only the first size elements are ordered; the rest keep their places.
		quickSort(array, 0, size - 1);
		return;
	}
	
	/**
	 * Uses quick-sort to sort the elements in ascending order (a[0] is the 
	 * smallest).
	 * @param vector vector of attributes to sort.
	 */
	public static void quickSort(Vector vector) {
		quickSort(vector, 0, vector.size() - 1, SORT_ORDER_ASCENDING);
		return;
	}

	/**
	 * Uses quick-sort to sort the elements. Direction of sort must be specified as 
	 * the last argument. Its value can be one of SORT_ORDER_ASCENDING or 
	 * SORT_ORDER_DESCENDING.
	 * @param vector vector of attributes to sort.
	 * @param order sort order. See constants defined in this class.
	 */
	public static void quickSort(Vector vector, int order) {
		quickSort(vector, 0, vector.size() - 1, order);
		return;
	}

	/**
	 * Uses quick-sort to sort the elements in ascending order (a[0] is the 
	 * smallest).
	 * @param a an array of comparable objects.
	 * @param l left end of array (usual value is zero)
	 * @param r right end of the array (usual value is array length - 1).
	 */
	private static void quickSort(Object[] a, int l, int r) {
	int i;
	int j;
	Object v;
	Object t;

		// One element or fewer needs no sorting and ends the recursion.
		if (r > l) {
			// The last element of the range is the pivot. The scan from the left always stops at
			// the pivot, because it compares equal to itself.
			v = a[r];
			i = l - 1;
			j = r;
			for(;;) {
				do {
					i++;
				} while ((i < a.length) && (compare(a[i], v) < 0));
				// This scan is bounded only by 0, not by l, so it can run below the range before i
				// >= j ends the pass.
				while ((--j >= 0) && (compare(a[j], v) > 0)) {;}
				if(i >= j) {
					break;
				}
				t = a[i];
				a[i] = a[j];
				a[j] = t;
			}
			// Moves the pivot to its final place i; everything left of i sorts at or before it and
			// everything right at or after.
			t = a[i];
			a[i] = a[r];
			a[r] = t;
			quickSort(a, l, i-1);
			quickSort(a, i+1, r);
		}

		return;
	}

	/**
	 * Uses quick-sort to sort the elements. Direction of sort
	 * (ascending/descending) must be specified as the last argument. Its value 
	 * can be one of SORT_ORDER_ASCENDING or SORT_ORDER_DESCENDING.
	 * @param a a vector of attributes to sort.
	 * @param l left end of vector (usual value is zero)
	 * @param r right end of the vector (usual value is vector size - 1).
	 * @param order order of sort. See constants defined in this class.
	 */
	private static void quickSort(Vector a, int l, int r, int order) {
	int i;
	int j;
	Object v;
	Object t;

		if (r > l) {
			v = a.elementAt(r);
			i = l - 1;
			j = r;
			for(;;) {
				// Descending order uses the same partitioning with the comparison signs reversed,
				// so larger elements collect on the left.
				if (order == SORT_ORDER_DESCENDING) {
					do {
						i++;
					} while ((i < a.size()) && (compare(a.elementAt(i), v) > 0));
					while ((--j >= 0) && (compare(a.elementAt(j), v) < 0)) {;}
				}
				else {
					do {
						i++;
					} while ((i < a.size()) && (compare(a.elementAt(i), v) < 0));
					while ((--j >= 0) && (compare(a.elementAt(j), v) > 0)) {;}
				}
				// Swapping stops once the scans meet or cross, and the pivot then goes to slot i.
				if(i >= j) {break;}
				t = a.elementAt(i);
				a.setElementAt(a.elementAt(j), i);
				a.setElementAt(t, j);
			}
			t = a.elementAt(i);
			a.setElementAt(a.elementAt(r), i);
			a.setElementAt(t, r);
			quickSort(a, l, i-1, order);
			quickSort(a, i+1, r, order);
		}

		return;
	}

	/**
	 * Uses quick-sort to sort the elements based on an attribute whose index in
	 * the Attributes vector is specified.
	 * @param a a vector of attributes to sort.
	 * @param l left end of vector (usual value is zero)
	 * @param r right end of the vector (usual value is array length - 1).
	 * @param index index of the attribute, to sort by.
	 * @param order order of sort. See constants defined in this class.
	 */
	private static void quickSort(Vector[] a, int l, int r, int index, int order) {
	// Rows are ordered by the element at position index in each Vector; every row must have that
	// position, otherwise elementAt throws.
	int i;
	int j;
	Vector v;
	Vector t;

		if (r > l) {
			v = a[r];
			i = l - 1;
			j = r;
			for(;;) {
				if ( order == SORT_ORDER_DESCENDING) {
					do {
						i++;
					} while ((i < a.length) && (compare(a[i], v, index) > 0));
					while((--j >= 0) && (compare(a[j], v, index) < 0)) {;}
				}
				else {
					do {
						i++;
					} while ((i < a.length) && (compare(a[i], v, index) < 0));
					while ((--j >= 0) && (compare(a[j], v, index) > 0)) {;}
				}
				if(i >= j) { 
					break;
				}
				t = a[i];
				a[i] = a[j];
				a[j] = t;
			}
			t = a[i];
			a[i] = a[r];
			a[r] = t;
			quickSort(a, l, i-1, index, order);
			quickSort(a, i+1, r, index, order);
		}

		return;
	}

	/**
	 * Compares two rows by the column at index, using the same rules as the plain element
	 * comparison.
	 */
	private static int compare(Vector v1, Vector v2, int index) {
	Object e1 = v1.elementAt(index);
	Object e2 = v2.elementAt(index);

		return compare(e1, e2);
	}

	private static int compare(Object o1, Object o2) {
	int comp = 0;
	long _long1;
	long _long2;
	int _int1;
	int _int2;
	float _float1;
	float _float2;
	double _double1;
	double _double2;
	char _char1;
	char _char2;
	
		// Only pairs of the same listed type are ordered. Mixed types, nulls and other classes
		// compare as equal (0), so their relative order is left to the partitioning.
		if ((o1 instanceof String) && (o2 instanceof String)) {
			// Strings use compareTo, which is case-sensitive, so "B" sorts before "a".
			comp = ((String)o1).compareTo((String)o2);
		}
		else if ((o1 instanceof Integer) && (o2 instanceof Integer)) {
			_int1 = ((Integer)o1).intValue();
			_int2 = ((Integer)o2).intValue();
			comp = (_int1 > _int2) ? 1 : (_int1 < _int2) ? -1 : 0;
		}
		else if ((o1 instanceof Long) && (o2 instanceof Long)) {
			_long1 = ((Long)o1).longValue();
			_long2 = ((Long)o2).longValue();
			comp = (_long1 > _long2) ? 1 : (_long1 < _long2) ? -1 : 0;
		}
		else if ((o1 instanceof Float) && (o2 instanceof Float)) {
			_float1 = ((Float)o1).floatValue();
			_float2 = ((Float)o2).floatValue();
			// The explicit tests make NaN equal to every float; the same holds for doubles below.
			comp = (_float1 > _float2) ? 1 : (_float1 < _float2) ? -1 : 0;
		}
		else if ((o1 instanceof Double) && (o2 instanceof Double)) {
			_double1 = ((Double)o1).doubleValue();
			_double2 = ((Double)o2).doubleValue();
			comp = (_double1 > _double2) ? 1 : (_double1 < _double2) ? -1 : 0;
		}
		else if ((o1 instanceof Character) && (o2 instanceof Character)) {
			_char1 = ((Character)o1).charValue();
			_char2 = ((Character)o2).charValue();
			comp = (_char1 > _char2) ? 1 : (_char1 < _char2) ? -1 : 0;
		}

		return comp;
	}

	public String getClassVersion() {
		return sccs_id;
	}
}
