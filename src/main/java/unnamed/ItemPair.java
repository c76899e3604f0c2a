package unnamed;

public class ItemPair extends EmptyKey {
	private BigNumber first, second;

	public ItemPair(boolean diffieHellman, BigNumber first, BigNumber second) {
		super(false);
		this.first = first;
		this.second = second;
	}

	public final BigNumber getFirst() {
		return first;
	}

	public final BigNumber getSecond() {
		return second;
	}
}
