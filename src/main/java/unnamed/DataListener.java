package unnamed;

public interface DataListener {
	void onEvent(Contact item);
}
