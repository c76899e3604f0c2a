package unnamed;

public interface CommandListener2 {
	void commandAction(MenuItem c);
}
