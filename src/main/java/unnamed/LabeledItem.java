package unnamed;

public final class LabeledItem extends ListItem {
	private String key;

	public LabeledItem(String label, String text) {
		super(text, null);

		this.key = label;
	}

	public final String getLabel() {
		return this.key;
	}
}
