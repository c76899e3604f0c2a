package unnamed;

/**
 * A MenuItem subclass that includes a reference to its parent item.
 */
public final class SubItem extends MenuItem {
	ContactEntry source;
	MenuItem parentItem;

	/**
	 * Class constructor.
	 *
	 * @param parent	The parent container for the SubItem.
	 * @param entry	The ContactEntry for this SubItem.
	 * @param item	The parent item for this SubItem.
	 */
	public SubItem(Widget parent, ContactEntry entry, MenuItem item) {
		// Call super:
		super(parent, entry.nickname);

		// Save parent menu item:
		this.source = entry;
		this.parentItem = item;
	}
}
