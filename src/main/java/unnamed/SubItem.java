package unnamed;

/**
 * A MenuItem subclass that includes a reference to its parent item.
 */
public final class SubItem extends MenuItem {
	/**
	 * The Account this item was built from; its userId is the label passed to MenuItem.
	 */
	Account source;
	MenuItem parentItem;

	/**
	 * Class constructor.
	 *
	 * @param parent	The parent container for the SubItem.
	 * @param entry	The Account for this SubItem.
	 * @param item	The parent item for this SubItem.
	 */
	public SubItem(Widget parent, Account entry, MenuItem item) {
		// Call super:
		super(parent, entry.userId);

		// Save parent menu item:
		this.source = entry;
		this.parentItem = item;
	}
}
