package unnamed;

public interface DataListener {
	void onEvent(NamedCode item);
}
