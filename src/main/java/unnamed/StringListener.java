package unnamed;

public interface StringListener {
	void onString(String s);
}
