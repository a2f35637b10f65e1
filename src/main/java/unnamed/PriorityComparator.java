package unnamed;

import java.util.Comparator;

/**
 * This comparator compares the priority of the objects.
 * 
 */
public class PriorityComparator implements Comparator
{

	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		// Throws ClassCastException if either argument is not Prioritized.
		return compareByPriority((Prioritized) o1, (Prioritized) o2);
	}

	/**
	 * Compares two objects for priority.
	 * 
	 * @param o1
	 *            Prioritized object
	 * @param o2
	 *            Prioritized object
	 * @return positive if o1 has the greater priority value, negative if o2
	 *         has the greater priority value, or 0 if equal
	 */
	public int compareByPriority(Prioritized o1, Prioritized o2)
	{
		int priority1 = o1.getPriority();
		int priority2 = o2.getPriority();
		// Compares explicitly instead of subtracting, so extreme values such as Integer.MIN_VALUE
		// cannot overflow and flip the sign.
		return priority1 > priority2 ? 1 : priority1 < priority2 ? -1 : 0;
	}
}
