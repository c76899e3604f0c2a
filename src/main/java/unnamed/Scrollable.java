/*
 * Implemented by whatever can shift its visible content by a given amount.
 */
package unnamed;

public interface Scrollable {
	void scrollBy(int amount);
}
