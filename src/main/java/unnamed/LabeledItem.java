/*
 * List item that also stores a key string, returned by getKey.
 */
package unnamed;

public final class LabeledItem extends ListItem {
	private String key;

	public LabeledItem(String key, String text) {
		super(text, null);

		this.key = key;
	}

	public final String getKey() {
		return this.key;
	}
}
