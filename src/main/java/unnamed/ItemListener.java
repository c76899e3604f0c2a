package unnamed;

public interface ItemListener {
	void onItemFocused(Component item, boolean focused);
	void onItemActivated(Component item);
}
