package unnamed;

public interface CommandListener2 {
	void onCommand(MenuItem c);
}
