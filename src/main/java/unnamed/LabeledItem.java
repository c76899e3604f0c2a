package unnamed;

public final class LabeledItem extends ListItem {
	private String label2;

	public LabeledItem(String label, String text) {
		super(text, null);

		this.label2 = label;
	}

	public final String getLabel() {
		return this.label2;
	}
}
