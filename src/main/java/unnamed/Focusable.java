package unnamed;

public interface Focusable {
	void scrollBy(int amount);
}
