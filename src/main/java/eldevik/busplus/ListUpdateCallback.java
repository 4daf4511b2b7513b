package eldevik.busplus;

/**
 * A callback that can receive updates and apply them to a list.
 */
public interface ListUpdateCallback {
	/**
	 * Called when a range of items has been inserted.
	 *
	 * @param begin The start position of the new items.
	 * @param step    The number of new items.
	 */
	void onInserted(int begin, int step);

	/**
	 * Called when a range of items has been removed.
	 *
	 * @param begin The start position of the removed items.
	 * @param step    The number of removed items.
	 */
	void onRemoved(int begin, int step);

	/**
	 * Called when an item has been moved.
	 *
	 * @param from The previous position of the item before the move.
	 * @param to   The new position of the item.
	 */
	void onMoved(int from, int to);

	/**
	 * Called when range of items change.
	 *
	 * @param begin The start position of the change in the list.
	 * @param step    The number of items changed in the list.
	 */
	void onChanged(int begin, int step, Object object);
}
