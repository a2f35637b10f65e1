package unnamed;

/**
 * Implemented by objects that PriorityComparator orders by their priority value.
 */
public interface Prioritized {
	/**
	 * Returns the priority for the object.
	 * 
	 * @return the priority for the object.
	 */
	public int getPriority();
}
