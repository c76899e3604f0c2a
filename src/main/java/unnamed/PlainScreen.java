package unnamed;

public final class PlainScreen extends ItemPair {
	PlainScreen() { super(true, null, null); }
}
