package unnamed;

public interface ItemListener {
	void hideItem(Component item);
	void removeItem(Component item, boolean repaint);
}
