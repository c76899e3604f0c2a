/*
 * Callbacks a list owner gets when a row gains or loses focus or is activated.
 */
package unnamed;

public interface ItemListener {
	void onItemFocused(ListRow item, boolean focused);
	void onItemActivated(ListRow item);
}
